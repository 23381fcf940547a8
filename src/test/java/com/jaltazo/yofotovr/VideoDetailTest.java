/*
 * Opens VideoDetailActivity the two ways the app does: with a whole Video extra, as a grid cell
 * does, or with only a videoId, as a banner does. It then checks favourites, download tasks,
 * playback, sharing and a failed lookup. Expected values come from the server's own find reply,
 * fetched by video(). Toasts are read from the app's custom toast view with waitForToast.
 */
package com.jaltazo.yofotovr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltazo.yofotovr.activity.VideoDetailActivity;
import com.jaltazo.yofotovr.bean.Video;
import com.jaltazo.yofotovr.beanjson.NormalJson;
import com.jaltazo.yofotovr.mdownloader.DownLoadService;
import com.jaltazo.yofotovr.mdownloader.MTD_Bean;
import com.jaltazo.yofotovr.util.VRUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class VideoDetailTest extends AppTestCase {

	@Test
	public void cellOpensDetailThatCollectsAndAddsOneDownload() throws Exception {
		Video v = video("v07");
		Activity d = detail(v);
		// The play count is fetched after the page opens, so it is waited for.
		waitFor("the play count", () -> texts(root(d)).contains(v.getPlayCount() + " plays"));
		assertTrue(texts(root(d)).containsAll(Arrays.asList("Ocean Whales Up Close", "8 min",
				VRUtils.getDataTime(v.getLastModify()), "Swim beside a family of humpback whales.")));
		d.findViewById(R.id.icon_collect_empty).performClick();
		waitForToast("Added to your favourites");
		// A second tap on the same video is refused with its own toast rather than a second save.
		d.findViewById(R.id.icon_collect_empty).performClick();
		waitForToast("This video is already in your favourites");
		d.findViewById(R.id.text_download).performClick();
		waitForToast(d.getString(R.string.task_add_Success));
		// The task is only recorded; the service is not run here. getNextStartedService also takes
		// the intent off the queue.
		assertEquals(DownLoadService.class.getName(), shadowOf(d).getNextStartedService().getComponent().getClassName());
		d.findViewById(R.id.text_download).performClick();
		// The same video cannot be added twice as a download task.
		waitForToast(d.getString(R.string.task_exists_failed));
	}

	@Test
	public void unknownVideoIdToastsServerMessageAndKeepsRunning() {
		Intent banner = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class);
		// No video on the server has this id, so the server's error message is toasted.
		banner.putExtra("videoId", "v99");
		Activity d = open(banner);
		waitForToast("No such video");
		// Download is tapped with no video loaded, and the activity must keep running.
		d.findViewById(R.id.text_download).performClick();
		// the next frame runs the preview's pre-draw listener on the empty reply
		root(d).invalidate();
		root(d).requestLayout();
		// Idling the main looper for a second runs the frame and anything posted during it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(d.isFinishing());
	}

	@Test
	public void playOpensPlayerWithTitleAndShowsNewCount() throws Exception {
		Video v = video("v03");
		Activity d = detail(v);
		waitFor("the play count", () -> texts(root(d)).contains(v.getPlayCount() + " plays"));
		// With null text, find returns the first ImageButton under the root, which is the play
		// button.
		find(root(d), ImageButton.class, null).performClick();
		Activity player = next(d);
		assertEquals(Arrays.asList("Mountain Sunrise"), texts(root(player)));
		assertEquals(v.getPlayUrl(), shadowOf((VideoView) player.findViewById(R.id.surface_view)).getVideoPath());
		// Playing counts as a view, and the detail page then shows the count plus one.
		waitFor("the new count", () -> texts(root(d)).contains((v.getPlayCount() + 1) + " plays"));
	}

	/** Opened by video id, as a banner opens it: play uses the fetched record. */
	@Test
	public void openedByIdPlaysTheFetchedVideo() throws Exception {
		Video v = video("v09");
		Intent banner = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class);
		banner.putExtra("videoId", "v09");
		Activity d = open(banner);
		// The content text appears only after the fetched record arrives, so play cannot be tapped
		// before then.
		waitFor("the fetched video", () -> texts(root(d)).contains(v.getContent()));
		find(root(d), ImageButton.class, null).performClick();
		Activity player = next(d);
		assertEquals(Arrays.asList(v.getLongTitle()), texts(root(player)));
		assertEquals(v.getPlayUrl(), shadowOf((VideoView) player.findViewById(R.id.surface_view)).getVideoPath());
	}

	@Test
	public void finishedDownloadPlaysTheSavedFile() throws Exception {
		Activity d = detail(video("v05"));
		d.findViewById(R.id.text_download).performClick();
		waitFor("the download service", () -> shadowOf(d).peekNextStartedService() != null);
		// Robolectric records started services instead of running them, so the test builds the
		// service from that intent and runs one command to carry out the download.
		Robolectric.buildService(DownLoadService.class, shadowOf(d).getNextStartedService()).create().startCommand(0, 1);
		// A download counts as finished once downloadedSize has reached a totalSize above 0; the
		// query goes through the activity's own database.
		waitFor("the finished download", () -> !((BaseActivity) d).db.findAllByWhere(MTD_Bean.class,
				"downloadedSize >= totalSize and totalSize > 0").isEmpty());
		find(root(d), ImageButton.class, null).performClick();
		Activity player = next(d);
		String path = shadowOf((VideoView) player.findViewById(R.id.surface_view)).getVideoPath();
		// With the file saved, play uses the local path, and the whole file is there.
		assertEquals(262144, new File(path).length());
	}

	@Test
	public void shareListsPlatformsAndSharesTheVideo() throws Exception {
		Video v = video("v11");
		Activity d = detail(v);
		d.findViewById(R.id.icon_share).performClick();
		Activity share = next(d);
		Intent in = share.getIntent();
		// The share screen receives the short title, content, big image and share URL as extras.
		assertEquals(Arrays.asList(v.getShortTitle(), v.getContent(), v.getbImg(), v.getShareUrl()), Arrays.asList(
				in.getStringExtra("title"), in.getStringExtra("content"), in.getStringExtra("photoUrl"), in.getStringExtra("shareUrl")));
		GridView grid = (GridView) share.findViewById(R.id.lvSharePlatformlist);
		assertEquals(Arrays.asList("Sina Weibo", "Tencent Weibo", "WeChat", "WeChat Moments"), texts(grid));
		// Index 2 is WeChat.
		shadowOf(grid).performItemClick(2);
		waitForToast(share.getString(R.string.share_sucess));
	}

	/** The detail page as a tap on a video cell opens it (OnCustomGridItemClikListener). */
	private static Activity detail(Video v) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class);
		i.putExtra("video", v);
		return open(i);
	}

	/** The video as the server's grids hand it to the cells. */
	private static Video video(String id) throws Exception {
		// Asks the server's find call for one id and takes the first video of its reply; an id the
		// server does not know leaves the list empty, and get(0) throws.
		try (InputStream in = new URL(server.baseUrl() + "?gr=vr&mr=video&ar=find&videoId=" + id).openStream()) {
			NormalJson<List<Video>> reply = new Gson().fromJson(new String(in.readAllBytes(), "UTF-8"),
					new TypeToken<NormalJson<List<Video>>>() {
					}.getType());
			return reply.getResult().get(0);
		}
	}

	/** ToastUtil shows its text on the custom toast view. */
	static void waitForToast(String text) {
		waitFor("the toast " + text, () -> {
			Toast t = ShadowToast.getLatestToast();
			// Only the latest toast is checked, so an earlier toast with the same text does not
			// satisfy the wait.
			return t != null && text.equals(((TextView) t.getView().findViewById(R.id.customdialog_msg)).getText().toString());
		});
	}
}
