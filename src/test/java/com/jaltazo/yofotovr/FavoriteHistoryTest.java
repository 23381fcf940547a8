/*
 * Drives the favourites and play-history screens through Robolectric against the server that
 * Urls.BASEURL points to. Each test seeds a user's list with direct HTTP posts, then checks both
 * what the screen shows and what the server still holds. The posts use the device UUID from
 * VRUtils as userNo, and the screens list those seeded rows. walk runs one script for both
 * screens, given the add and query action names, the toolbar id and the cleared toast. The view
 * helpers count only shown views, so a hidden mark or row never counts.
 */
package com.jaltazo.yofotovr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jaltazo.yofotovr.activity.FavoriteActivity;
import com.jaltazo.yofotovr.activity.PlayHistoryActivity;
import com.jaltazo.yofotovr.activity.VideoDetailActivity;
import com.jaltazo.yofotovr.bean.Video;
import com.jaltazo.yofotovr.conf.Urls;
import com.jaltazo.yofotovr.util.VRUtils;
import com.jaltazo.yofotovr.widget.WarnDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The favourites and play history screens against the content server stand-in. */
public class FavoriteHistoryTest extends AppTestCase {

	@Test
	public void favourites() throws Exception {
		walk(FavoriteActivity.class, Urls.AR_VIDEO_COLLECT, Urls.AR_VIDEO_COLLECT_QUERY, R.id.toolbar_favorite, "Favourites cleared");
	}

	@Test
	public void playHistory() throws Exception {
		walk(PlayHistoryActivity.class, Urls.AR_VIDEO_RECODER, Urls.AR_VIDEO_RECODER_QUERY, R.id.toolbar_history, "Play history cleared");
	}

	/** Select all, then untick one: only the ticked ones are deleted, one request each; a code 1 reply keeps its video. */
	@Test
	public void selectionAndDeleteReplies() throws Exception {
		// Lists come back newest first, so the screen shows v07, v05, v03, v01.
		String user = add(Urls.AR_VIDEO_COLLECT, "v01", "v03", "v05", "v07");
		Activity a = open(new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class));
		ViewGroup toolbar = editMode(a, R.id.toolbar_favorite, 4);
		toolbar.getChildAt(0).performClick();
		assertEquals("Deselect all", ((TextView) toolbar.getChildAt(0)).getText().toString());
		// Unticking the first row (v07) after select all leaves v05, v03 and v01 ticked, so the
		// toggle label falls back to Select all.
		views(root(a), R.id.iv_video_item).get(0).performClick();
		assertEquals("Select all", ((TextView) toolbar.getChildAt(0)).getText().toString());
		// Removing v05 on the server beforehand makes the app's own delete for it get a code 1
		// reply. v05 therefore stays on screen while v03 and v01 go, and the server keeps only
		// v07.
		post(Urls.AR_VIDEO_COLLECT_DEL, "userNo=" + user + "&videoId=v05");
		toolbar.getChildAt(1).performClick();
		// In this dialog the negative button goes ahead with the delete.
		dialog().findViewById(R.id.negativeButton).performClick();
		waitFor("the removals", () -> titles(a).size() == 2);
		assertEquals(Arrays.asList("Ocean Whales Up Close", "Forest Walk in Autumn"), titles(a));
		assertEquals(Arrays.asList("v07"), serverIds(Urls.AR_VIDEO_COLLECT_QUERY, user));
		// leaving edit mode hides the marks; a tap opens the video again
		a.findViewById(com.jaltazo.baseapplication.R.id.bt_tbar_right).performClick();
		// An empty list of delete marks means none is visible, because views skips hidden ones.
		waitFor("normal mode", () -> !toolbar.isShown() && views(root(a), R.id.iv_video_item_delete).isEmpty());
		// Index 1 is now v05, the row the failed delete kept.
		views(root(a), R.id.iv_video_item).get(1).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("v05", ((Video) detail.getSerializableExtra("video")).getVideoId());
	}

	private static final Class<?>[] SCREENS = { FavoriteActivity.class, PlayHistoryActivity.class };

	/** A load that fails, gets no reply it can read, or finds no network on a pull ends the refresh. */
	@Test
	public void failedLoadsEndTheRefresh() throws Exception {
		add(Urls.AR_VIDEO_COLLECT, "v01");
		add(Urls.AR_VIDEO_RECODER, "v01");
		String closed = closedBaseUrl();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		for (Class<?> screen : SCREENS) {
			// Each screen is opened three times: against the live server, against a closed port,
			// and against a static HTML page whose reply is not JSON. Every load must end with the
			// list at rest.
			for (String url : Arrays.asList(server.baseUrl(), closed, server.baseUrl().replace("index.php", "files/news.html"))) {
				Urls.BASEURL = url;
				Activity a = open(new Intent(RuntimeEnvironment.getApplication(), screen));
				PullToRefreshListView list = find(root(a), PullToRefreshListView.class, null);
				// scrollY 0 means the refresh header has slid back, not only that the refreshing
				// flag cleared.
				waitFor("the load to end", () -> !list.isRefreshing() && list.getScrollY() == 0);
				// The no-network pull runs only on the live-server pass, and the saved network
				// info is restored before the next open.
				if (url.equals(server.baseUrl())) {
					shadowOf(cm).setActiveNetworkInfo(null);
					// Resetting keeps an earlier toast from satisfying the wait.
					ShadowToast.reset();
					pull(root(a));
					waitFor("the pull to end", () -> "No network connection".equals(toast()) && !list.isRefreshing());
					shadowOf(cm).setActiveNetworkInfo(online);
				}
			}
		}
	}

	/** The toolbar's text size is in pixels already: on a dense screen it is not scaled again. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void toolbarTextIsNotScaledTwice() {
		int[] toolbars = { R.id.toolbar_favorite, R.id.toolbar_history };
		for (int i = 0; i < 2; i++) {
			Activity a = open(new Intent(RuntimeEnvironment.getApplication(), SCREENS[i]));
			// At xhdpi the density is 2, so a pixel size applied again as a scaled unit would read
			// about twice the dimension. The two values must match within half a pixel.
			assertEquals(a.getResources().getDimensionPixelOffset(R.dimen.favorite_toolbar_item_textsize),
					((TextView) ((ViewGroup) a.findViewById(toolbars[i])).getChildAt(0)).getTextSize(), 0.5f);
		}
	}

	/**
	 * Lists three videos, deletes the ticked one, then clears everything with select all. addAr
	 * and queryAr pick the server actions for adding and listing, so the same steps serve both
	 * screens.
	 */
	private void walk(Class<?> screen, String addAr, String queryAr, int toolbarId, String cleared) throws Exception {
		String user = add(addAr, "v01", "v03", "v07");
		Activity a = open(new Intent(RuntimeEnvironment.getApplication(), screen));
		waitFor("the list", () -> titles(a).size() == 3);
		assertEquals(Arrays.asList("Ocean Whales Up Close", "Mountain Sunrise", "Ocean Waves at Dawn"), titles(a));
		ViewGroup toolbar = editMode(a, toolbarId, 3);
		// delete with nothing ticked: nothing asked, nothing sent
		toolbar.getChildAt(1).performClick();
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof WarnDialog));
		views(root(a), R.id.iv_video_item).get(1).performClick();
		toolbar.getChildAt(1).performClick();
		dialog().findViewById(R.id.negativeButton).performClick();
		waitFor("the removal", () -> titles(a).size() == 2);
		assertEquals(Arrays.asList("Ocean Whales Up Close", "Ocean Waves at Dawn"), titles(a));
		// Index 1 was v03, so the server keeps v07 and v01 in newest-first order.
		assertEquals(Arrays.asList("v07", "v01"), serverIds(queryAr, user));
		toolbar.getChildAt(0).performClick();
		toolbar.getChildAt(1).performClick();
		dialog().findViewById(R.id.negativeButton).performClick();
		// Both the empty placeholder and the screen's own cleared toast must appear before the
		// server is checked.
		waitFor("the cleared list", () -> texts(root(a)).contains("No records yet") && cleared.equals(toast()));
		assertTrue(titles(a).isEmpty());
		assertFalse("edit mode left", toolbar.isShown());
		assertTrue(serverIds(queryAr, user).isEmpty());
	}

	/**
	 * Waits for exactly count rows, taps the title bar's right button, then waits until the
	 * toolbar and one delete mark per row are visible. The returned toolbar's child 0 toggles
	 * select all and child 1 deletes the ticked rows.
	 */
	private static ViewGroup editMode(Activity a, int toolbarId, int count) {
		waitFor("the list", () -> titles(a).size() == count);
		ViewGroup toolbar = (ViewGroup) a.findViewById(toolbarId);
		a.findViewById(com.jaltazo.baseapplication.R.id.bt_tbar_right).performClick();
		waitFor("edit mode", () -> toolbar.isShown() && views(root(a), R.id.iv_video_item_delete).size() == count);
		return toolbar;
	}

	/**
	 * Posts one add per id in the given order, all under the device UUID, and returns that UUID
	 * for later queries. The order fixes how the list is shown, since it comes back newest first.
	 */
	private static String add(String ar, String... ids) throws Exception {
		String user = VRUtils.getUUID(RuntimeEnvironment.getApplication());
		for (String id : ids) {
			post(ar, "userNo=" + user + "&videoId=" + id);
		}
		return user;
	}

	private static List<String> titles(Activity a) {
		List<String> titles = new ArrayList<String>();
		for (View v : views(root(a), R.id.tv_video_item_first)) {
			titles.add(((TextView) v).getText().toString());
		}
		return titles;
	}

	/**
	 * Reads the message from the app's custom toast view; null when no toast was shown since the
	 * last reset.
	 */
	private static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.customdialog_msg)).getText().toString();
	}

	/**
	 * Depth-first search from v that collects every view with the given id that isShown, which
	 * needs it and all its ancestors visible.
	 */
	private static List<View> views(View v, int id) {
		List<View> list = new ArrayList<View>();
		if (v.isShown() && v.getId() == id) {
			list.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			list.addAll(views(((ViewGroup) v).getChildAt(i), id));
		}
		return list;
	}

	/**
	 * Posts userNo to a query action and reads videoId from each entry of the result array, in
	 * server order.
	 */
	private static List<String> serverIds(String ar, String user) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (JsonElement v : JsonParser.parseString(post(ar, "userNo=" + user)).getAsJsonObject().getAsJsonArray("result")) {
			ids.add(v.getAsJsonObject().get("videoId").getAsString());
		}
		return ids;
	}

	/**
	 * Sends body to action ar at the current Urls.BASEURL, with GR and MR as the other query
	 * parameters, and returns the whole reply as UTF-8. setDoOutput makes it a POST. An HTTP error
	 * status makes getInputStream throw and fails the test.
	 */
	private static String post(String ar, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Urls.BASEURL + "?gr=" + Urls.GR + "&mr=" + Urls.MR + "&ar=" + ar).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
