/*
 * Drives SplashActivity under Robolectric against the shared test server and checks where each
 * launch leads. A launch fetches a token, then asks the server about updates, and the answer
 * decides whether the update dialog appears. The welcome pages' jump button stores a per-version
 * flag, which decides whether later launches go to the welcome pages or to JaltazoVRActivity.
 */
package com.jaltazo.yofotovr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.jaltazo.yofotovr.activity.SplashActivity;
import com.jaltazo.yofotovr.activity.WelcomePagesActivity;
import com.jaltazo.yofotovr.conf.Urls;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The splash's update check and the welcome pages. */
public class LaunchTest extends AppTestCase {

	private static Activity splash() {
		return Robolectric.setupActivity(SplashActivity.class);
	}

	@Test
	public void updateNowEnqueuesTheServersPackageAndTheFirstLaunchShowsTheWelcomePages() {
		Activity splash = splash();
		// With the package's own version name the server offers an update, so a dialog is showing.
		Dialog update = dialog();
		assertTrue(texts(update.getWindow().getDecorView()).contains("A new version is available. Update now?"));
		((Button) update.findViewById(R.id.negativeButton)).performClick();
		ShadowDownloadManager downloads = shadowOf((DownloadManager) splash.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		assertEquals(server.baseUrl().replace("index.php", "files/yofotovr-1.1.apk"),
				shadowOf(downloads.getRequest(0)).getUri().toString());
		assertTrue(next(splash) instanceof WelcomePagesActivity);
	}

	@Test
	public void theJumpButtonStoresTheFlagSoLaterLaunchesOpenTheMainScreen() {
		Context app = RuntimeEnvironment.getApplication();
		// Matching the installed version to the server's 1.1 keeps the update dialog away.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		Activity splash = splash();
		Activity welcome = next(splash); // code 7: no dialog
		assertTrue(welcome instanceof WelcomePagesActivity);
		ViewPager pages = (ViewPager) welcome.findViewById(R.id.guidePages);
		assertEquals(3, pages.getAdapter().getCount());
		// Index 2 is the last of the three pages; the button only exists once the pager has built
		// that page, hence the wait.
		pages.setCurrentItem(2);
		waitFor("the jump button", () -> find(pages, Button.class, "Start") != null);
		find(pages, Button.class, "Start").performClick();
		assertTrue(next(welcome) instanceof JaltazoVRActivity);
		// The flag is kept under the version name and defaults to true, so false here means the
		// welcome pages were seen for 1.1.
		assertEquals(false, VRApplication.sp.get("1.1", true));
		assertTrue(next(splash()) instanceof JaltazoVRActivity);
	}

	@Test
	public void aFailedCheckToastsAndMovesOnAndLaterMovesOnWithoutDownloading() throws Exception {
		// A base URL that accepts no connections makes the first request fail.
		Urls.BASEURL = closedBaseUrl();
		Activity splash = splash(); // no token yet: the token fetch is the request that fails
		assertTrue(next(splash) instanceof WelcomePagesActivity);
		assertEquals("Could not check for updates",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.customdialog_msg)).getText().toString());
		Urls.BASEURL = server.baseUrl();
		splash = splash();
		Dialog update = dialog();
		// Back leaves the dialog open, so the user must pick a button.
		update.onBackPressed();
		assertTrue(update.isShowing());
		((Button) update.findViewById(R.id.positiveButton)).performClick();
		assertTrue(next(splash) instanceof WelcomePagesActivity);
		assertEquals(0, shadowOf((DownloadManager) splash.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}

	@Test
	public void anotherCodeOrNoNetworkMovesOn() throws Exception {
		InetAddress local = InetAddress.getLoopbackAddress();
		HttpServer other = HttpServer.create(new InetSocketAddress(local, 0), 0);
		// Every path gets the same body, so the token request succeeds and the check sees code 1,
		// which is neither an update nor code 7.
		other.createContext("/", ex -> { // the token and then code 1 to the update check
			byte[] reply = "{\"errcode\":0,\"access_token\":\"t\",\"code\":1}".getBytes();
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		other.start();
		try {
			Urls.BASEURL = "http://" + local.getHostAddress() + ":" + other.getAddress().getPort() + "/index.php";
			assertTrue(next(splash()) instanceof WelcomePagesActivity);
		} finally {
			other.stop(0);
		}
		// With no active network the splash moves on without asking the server.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertTrue(next(splash()) instanceof WelcomePagesActivity);
	}
}
