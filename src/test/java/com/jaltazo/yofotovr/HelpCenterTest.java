/*
 * Exercises the help centre's rows, its update check and the share-platform binding screen through
 * Robolectric. helpCentreRows first seeds a token, a download record and a cached image, so that
 * clearing the cache can be checked on all three along with stopping DownLoadService. The
 * MainThreadWebView shadow makes the about page fail whenever its URL is loaded off the main
 * looper. openHelp starts the screen with a bare intent set to the class. updateDialog waits for
 * the update check's WarnDialog before returning the latest dialog.
 */
package com.jaltazo.yofotovr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltazo.yofotovr.activity.FeedbackActivity;
import com.jaltazo.yofotovr.activity.HelpCenterActivity;
import com.jaltazo.yofotovr.activity.WebViewActivity;
import com.jaltazo.yofotovr.mdownloader.DownLoadService;
import com.jaltazo.yofotovr.mdownloader.MTD_Bean;
import com.jaltazo.yofotovr.sharesdk.AuthorizeActivity;
import com.jaltazo.yofotovr.util.FileUtils;
import com.jaltazo.yofotovr.widget.WarnDialog;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Help centre (bottom bar 3) and binding share platforms (its first row).
 */
public class HelpCenterTest extends AppTestCase {

	/** As on a device, a WebView called off the main thread throws. */
	@Implements(WebView.class)
	public static class MainThreadWebView extends ShadowWebView {
		@Override
		@Implementation
		protected void loadUrl(String url) {
			// Any thread whose looper is not the main one throws, including a thread with no
			// looper.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				throw new IllegalStateException("A WebView method was called on thread " + Thread.currentThread().getName());
			}
			super.loadUrl(url);
		}
	}

	@Test
	@Config(shadows = MainThreadWebView.class)
	public void helpCentreRows() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Seeds one item of each kind that clear cache must remove: a preference, a download row
		// and a file under images in the cache path.
		VRApplication.sp.set("token", "stale");
		VRApplication.db.save(new MTD_Bean());
		File cached = new File(FileUtils.getCachePath(app), "images" + File.separator + "a.png");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());

		HelpCenterActivity help = openHelp();
		assertTrue(texts(root(help)).containsAll(Arrays.asList("Bind share platforms", "Feedback", "Check for updates",
				"Current version: 1.0", "Clear cache", "About us")));
		help.findViewById(R.id.morelist_bindshare).performClick();
		assertEquals(AuthorizeActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		help.findViewById(R.id.morelist_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());

		help.findViewById(R.id.morelist_aboutus).performClick();
		Activity about = next(help);
		assertTrue(about instanceof WebViewActivity);
		WebView page = (WebView) about.findViewById(R.id.wv_about);
		// Polled because the shadow throws before the URL is recorded, so a load off the main
		// thread would leave it unset.
		waitFor("the about page", () -> "http://help.example/aboutApp.aspx".equals(shadowOf(page).getLastLoadedUrl()));

		help.findViewById(R.id.morelist_update).performClick();
		Dialog update = updateDialog();
		assertTrue(texts(update.getWindow().getDecorView()).contains("A new version is available. Update now?"));
		// The positive button only dismisses; the negative one starts the download, as
		// updateCheckReplies shows.
		update.findViewById(R.id.positiveButton).performClick();
		assertFalse(update.isShowing());

		ShadowToast.reset();
		help.findViewById(R.id.morelist_cleancache).performClick();
		waitFor("the cleared message", () -> "Cache cleared".equals(toast()));
		// Clear cache must empty the Setting preferences, delete every download row and the cached
		// file, and stop the download service.
		assertTrue(app.getSharedPreferences("Setting", Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals(0, VRApplication.db.findAll(MTD_Bean.class).size());
		assertFalse(cached.exists());
		assertEquals(DownLoadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/** Code 5: "Update now" downloads the server's package; code 7: the server's message. */
	@Test
	public void updateCheckReplies() {
		Application app = RuntimeEnvironment.getApplication();
		HelpCenterActivity help = openHelp();
		help.findViewById(R.id.morelist_update).performClick();
		updateDialog().findViewById(R.id.negativeButton).performClick();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// The first enqueued download must point under the server's files path.
		String uri = shadowOf(shadowOf(dm).getRequest(0)).getUri().toString();
		assertTrue(uri, uri.startsWith(server.baseUrl().replace("index.php", "files/")));

		// Raising the installed version name from 1.0 to 1.1 changes the update reply from a new
		// package to the server's message.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		ShadowToast.reset();
		help.findViewById(R.id.morelist_update).performClick();
		waitFor("the server's message", () -> "You have the latest version".equals(toast()));
	}

	@Test
	public void bindSharePlatforms() {
		HelpCenterActivity help = openHelp();
		help.findViewById(R.id.morelist_bindshare).performClick();
		Activity bind = next(help);
		ListView plats = (ListView) bind.findViewById(R.id.lvPlats);
		// Both platforms start unbound; each tap on item 1 toggles its state, so the second tap
		// undoes the first.
		waitFor("the platforms", () -> texts(plats).equals(Arrays.asList("Sina Weibo (not bound)", "Tencent Weibo (not bound)")));
		shadowOf(plats).performItemClick(1);
		waitFor("bound", () -> texts(plats).equals(Arrays.asList("Sina Weibo (not bound)", "Tencent Weibo (bound)")));
		shadowOf(plats).performItemClick(1);
		waitFor("unbound", () -> texts(plats).equals(Arrays.asList("Sina Weibo (not bound)", "Tencent Weibo (not bound)")));
	}

	/** Opened as the main screen's bottom bar opens it. */
	private static HelpCenterActivity openHelp() {
		Intent i = new Intent();
		i.setClass(RuntimeEnvironment.getApplication(), HelpCenterActivity.class);
		return open(i);
	}

	private static Dialog updateDialog() {
		// The latest dialog changes only when one is shown, so this waits for the update check's
		// reply.
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof WarnDialog);
		return dialog();
	}

	/** The message of the app's last toast, or null. */
	private static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.customdialog_msg)).getText().toString();
	}
}
