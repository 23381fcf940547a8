/*
 * Runs the app's two download systems end to end against a local content server. The first is the
 * MTD tasks run by DownLoadService and shown in DownLoadActivity's two pages, in progress and
 * finished. The second is the Bean queue in MyDownloadActivity. Tasks are seeded into VR.db before
 * the service or screen starts, and waitFor polls the views or the database for the outcome. gated
 * routes a video through a local HTTP gate that sends half the file and then trickles, so a pause
 * lands mid-file. The gate records each Range header so resumed requests can be checked.
 */
package com.jaltazo.yofotovr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltazo.yofotovr.activity.DownLoadActivity;
import com.jaltazo.yofotovr.activity.MyDownloadActivity;
import com.jaltazo.yofotovr.adapter.DownLoadedAdapter;
import com.jaltazo.yofotovr.adapter.DownLoadingAdapter;
import com.jaltazo.yofotovr.bean.Video;
import com.jaltazo.yofotovr.beanjson.NormalJson;
import com.jaltazo.yofotovr.conf.Conf;
import com.jaltazo.yofotovr.conf.Urls;
import com.jaltazo.yofotovr.download.Bean;
import com.jaltazo.yofotovr.mdownloader.DownLoadService;
import com.jaltazo.yofotovr.mdownloader.MTD_Bean;
import com.jaltazo.yofotovr.mdownloader.MTD_DownLoader;
import com.jaltazo.yofotovr.mdownloader.MTD_Status;
import com.jaltazo.yofotovr.util.FileUtils;
import com.jaltazo.yofotovr.video.VideoPlayerActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTestCase {

	/**
	 * Tasks saved here are the ones the service and screens are expected to pick up.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final FinalDb db = FinalDb.create(app, "VR.db");

	@Test
	public void finishedItemPlaysFromDisk() throws Exception {
		Video v = video("v03");
		// Saved before the service starts, so it is queued from the start.
		db.save(new MTD_Bean(v));
		// Start flags 0, start id 1.
		Robolectric.buildService(DownLoadService.class, new Intent(app, DownLoadService.class)).create().startCommand(0, 1);
		DownLoadActivity centre = open(new Intent(app, DownLoadActivity.class));
		waitFor("the download", () -> finished().size() == 1);
		// Tab 1 is the finished page.
		tab(centre, 1);
		ListView done = list(centre, DownLoadedAdapter.class);
		waitFor("the finished item", () -> texts(done).contains("Mountain Sunrise"));
		// Index past the header views to reach the first item's row.
		done.getChildAt(done.getHeaderViewsCount()).findViewById(R.id.iv_video_item).performClick();
		VideoPlayerActivity player = next(centre);
		assertTrue(texts(root(player)).contains("Mountain Sunrise"));
		// The player gets the local file path, not the network URL.
		assertEquals(file("v03").getPath(), player.getIntent().getStringExtra("playUrl"));
		// The file on disk matches the server's bytes exactly.
		assertArrayEquals(get(v.getPlayUrl()), Files.readAllBytes(file("v03").toPath()));
	}

	@Test
	public void pauseResumeAndStartAllContinueWithRange() throws Exception {
		// Both tasks are gated, so neither can finish before the pause.
		db.save(new MTD_Bean(gated(video("v05"))));
		db.save(new MTD_Bean(gated(video("v06"))));
		Robolectric.buildService(DownLoadService.class, new Intent(app, DownLoadService.class)).create().startCommand(0, 1);
		DownLoadActivity centre = open(new Intent(app, DownLoadActivity.class));
		ListView loading = list(centre, DownLoadingAdapter.class);
		waitFor("half of the first file", () -> halfSent.contains("/files/video/v05.mp4"));
		waitFor("the first task shown", () -> label(loading, 0) != null);
		// Tapping the controller of a running task pauses it.
		cell(loading, 0).findViewById(R.id.download_tv_playcontroller).performClick();
		waitFor("the first paused", () -> paused(label(loading, 0)));
		// Pausing the first lets the second begin.
		waitFor("the second started next", () -> halfSent.contains("/files/video/v06.mp4"));
		tab(centre, 1);
		tab(centre, 0);
		// After the pages reload, the label comes from stored state, which shows the list's word
		// for paused.
		waitFor("the first still paused after a reload", () -> "暂停".equals(label(loading, 0)));

		find(root(centre), Button.class, "Pause all").performClick();
		waitFor("all paused", () -> paused(label(loading, 1)));
		// Resuming sends a Range from the saved size, and the gate answers a Range at once, so
		// this task finishes first.
		cell(loading, 0).findViewById(R.id.download_tv_playcontroller).performClick();
		waitFor("the first finished", () -> finished().size() == 1);
		assertEquals("v05", finished().get(0).getMtdId());
		find(root(centre), Button.class, "Start all").performClick();
		waitFor("both finished", () -> finished().size() == 2);
		for (String id : new String[] { "v05", "v06" }) {
			assertArrayEquals(get(video(id).getPlayUrl()), Files.readAllBytes(file(id).toPath()));
			// Each file was fetched at least once from a nonzero offset, for example
			// "bytes=131072-".
			assertTrue(ranges.toString(), ranges.stream().anyMatch(r -> r.matches(".*" + id + ".mp4 bytes=[1-9][0-9]*-")));
		}
	}

	@Test
	public void editModeDeletesSelectedThenAllWithTheirFiles() throws Exception {
		for (String id : new String[] { "v01", "v02", "v04" }) {
			db.save(new MTD_Bean(video(id)));
		}
		Robolectric.buildService(DownLoadService.class, new Intent(app, DownLoadService.class)).create().startCommand(0, 1);
		waitFor("three downloads", () -> finished().size() == 3);
		DownLoadActivity centre = open(new Intent(app, DownLoadActivity.class));
		tab(centre, 1);
		ListView done = list(centre, DownLoadedAdapter.class);
		waitFor("the finished list", () -> texts(done).contains("Ocean Cliffs Flight"));
		// The right title-bar button enters edit mode and shows the delete marks.
		centre.findViewById(R.id.bt_tbar_right).performClick();
		waitFor("edit mode", () -> cell(done, 0).findViewById(R.id.iv_video_item_delete).isShown());
		find(root(centre), Button.class, "Delete").performClick();
		// Delete with nothing selected opens no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		// In edit mode a tap selects the item instead of playing it.
		cell(done, 0).findViewById(R.id.iv_video_item).performClick();
		find(root(centre), Button.class, "Delete").performClick();
		find(dialog().getWindow().getDecorView(), Button.class, "OK").performClick();
		// Deleting removes both the list entry and the file on disk.
		waitFor("the first removed", () -> !texts(done).contains("Ocean Waves at Dawn") && !file("v01").exists());
		assertTrue(texts(done).contains("Deep Ocean Reef") && file("v02").exists());
		find(root(centre), Button.class, "Select all").performClick();
		find(root(centre), Button.class, "Delete").performClick();
		find(dialog().getWindow().getDecorView(), Button.class, "OK").performClick();
		// Select all then delete clears every task row and file.
		waitFor("all removed", () -> db.findAll(MTD_Bean.class).isEmpty() && !file("v02").exists() && !file("v04").exists());
		waitFor("the empty text", () -> texts(root(centre)).contains("No finished downloads"));
	}

	@Test
	public void brokenTasksFailAndGiveWayAndAMissingFileRestartsWhole() throws Exception {
		// A task with an empty link.
		Video empty = video("v07");
		empty.setPlayUrl("");
		db.save(new MTD_Bean(empty));
		db.save(new MTD_Bean(video("v08")));
		// A directory sits at the file's path.
		assertTrue(file("v08").mkdirs());// no file can be opened there
		// This task records 200000 of 262144 bytes but has no file. halfSent only records
		// from-zero requests, so seeing v12 there proves the download restarted from byte 0.
		MTD_Bean lost = new MTD_Bean(gated(video("v12")));
		lost.setTotalSize(262144);
		lost.setDownloadedSize(200000);// its file is gone
		db.save(lost);
		Robolectric.buildService(DownLoadService.class, new Intent(app, DownLoadService.class)).create().startCommand(0, 1);
		waitFor("the third task started", () -> halfSent.contains("/files/video/v12.mp4"));
		// Frees every trickle so v12 ends.
		released.set(Integer.MAX_VALUE);
		waitFor("the third finished", () -> finished().size() == 1);
		assertArrayEquals(get(video("v12").getPlayUrl()), Files.readAllBytes(file("v12").toPath()));
		// The empty link and the blocked path both end as FAIL, and they do not stop v12 from
		// running.
		assertEquals(2, db.findAll(MTD_Bean.class).stream().filter(b -> b.getStatus() == MTD_Status.FAIL).count());
	}

	@Test
	public void startAllGivesARunningTaskNoSecondThread() throws Exception {
		db.save(new MTD_Bean(gated(video("v13"))));
		MTD_Bean paused = new MTD_Bean(gated(video("v14")));
		paused.setStatus(MTD_Status.PAUSE);
		db.save(paused);
		// Used directly, without the service or a screen.
		MTD_DownLoader loader = new MTD_DownLoader(2, app, null);
		// init starts only the task not marked paused.
		loader.init();
		waitFor("the first started", () -> halfSent.contains("/files/video/v13.mp4"));
		// startAll must start the paused one and leave the running one alone.
		loader.startAll();
		waitFor("the second started", () -> halfSent.contains("/files/video/v14.mp4"));
		// A single request for v13 means startAll opened no second connection.
		assertEquals(1, ranges.stream().filter(r -> r.contains("v13")).count());
		// Cancels both so no download outlives the test.
		loader.cancleAll();
	}

	@Test
	public void editRowsShowTheirOwnItemsAfterAScroll() throws Exception {
		// 24 paused tasks, each 100 MiB, with i MiB done. For example i=3 gives 3<<20 = 3145728
		// bytes, shown as "3.0M".
		for (int i = 0; i < 24; i++) {
			Video v = new Video();
			v.setVideoId("e" + i);
			MTD_Bean bean = new MTD_Bean(v);
			bean.setStatus(MTD_Status.PAUSE);
			bean.setTotalSize(100 << 20);
			bean.setDownloadedSize(i << 20);
			db.save(bean);
		}
		DownLoadActivity centre = open(new Intent(app, DownLoadActivity.class));
		ListView loading = list(centre, DownLoadingAdapter.class);
		waitFor("the rows", () -> label(loading, 0) != null);
		centre.findViewById(R.id.bt_tbar_right).performClick();
		// Scrolling forces rows to be recycled.
		loading.setSelection(10);
		waitFor("the last rows", () -> loading.getFirstVisiblePosition() > 5 && !loading.isLayoutRequested());
		int shown = 0;
		for (int i = 0; i < 24; i++) {
			if (cell(loading, i) != null) {
				// Each visible cell must show its own item's size, not one left from a recycled
				// row.
				assertEquals(i + ".0M", ((TextView) cell(loading, i).findViewById(R.id.download_tv_downloadedsize)).getText().toString());
				shown++;
			}
		}
		assertTrue(shown > 0);
	}

	/** Rotation recreates the centre; a pager detaches and attaches a page it leaves and comes back to. */
	@Test
	public void centreWorksAfterRecreationAndAPageReattached() throws Exception {
		// recreate() rebuilds the activity as a rotation does.
		DownLoadActivity centre = Robolectric.buildActivity(DownLoadActivity.class, new Intent(app, DownLoadActivity.class)).setup().recreate().get();
		centre.findViewById(R.id.bt_tbar_right).performClick();
		assertNotNull(find(root(centre), Button.class, "Select all"));
		FragmentManager fm = centre.getSupportFragmentManager();
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>".
		Fragment page = fm.findFragmentByTag("android:switcher:" + R.id.viewpager_dl + ":0");
		fm.beginTransaction().detach(page).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(page).commit();
		fm.executePendingTransactions();
		// After detach and attach, one receiver for the download action remains, not two.
		assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
				.filter(w -> w.getIntentFilter().hasAction("com.jaltazo.yofotovr.DOWNLOADRECEIVER")).count());
	}

	@Test
	public void queuePauseResumeCancelAndDelete() throws Exception {
		String[] ids = { "v09", "v10", "v11" };
		for (String id : ids) {
			// v09 and v10 are gated so they stay running. v11 downloads at full speed once it
			// starts.
			Video v = id.equals("v11") ? video(id) : gated(video(id));
			// v11 was paused in an earlier run and its file is gone since
			Bean bean = new Bean(id, v.getPlayUrl(), id, 5, id.equals("v11") ? 100 : 0);
			// Set only for v11, the task paused in an earlier run.
			bean.setIsEnabled(id.equals("v11") ? 1 : 0);
			db.save(bean);
		}
		Intent intent = new Intent(app, MyDownloadActivity.class);
		assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
		MyDownloadActivity queue = open(intent);
		GridView grid = (GridView) queue.findViewById(R.id.gridview);
		// Two tasks run while v11 waits its turn.
		waitFor("two running, one waiting", () -> halfSent.size() >= 2 && shows(grid, "v11", "Waiting") && shows(grid, "v09", "Pause"));
		row(grid, "v09").findViewById(R.id.download_btn_pause).performClick();
		// Pausing writes the completed size, which must be past 0.
		waitFor("the pause saved", () -> queued("v09").getCompleteSize() > 0 && shows(grid, "v09", "Resume"));
		long saved = queued("v09").getCompleteSize();
		row(grid, "v09").findViewById(R.id.download_btn_resume).performClick();
		waitFor("the first and the waiting one completed", () -> shows(grid, "v09", "Completed") && shows(grid, "v11", "Completed"));
		assertEquals(1, queued("v11").getIsFinished());
		// Resume asks for the rest from exactly the saved size.
		assertTrue(ranges.toString(), ranges.contains("/files/video/v09.mp4 bytes=" + saved + "-"));
		// Queue files are saved in the save dir under the task's name, with no extension.
		assertArrayEquals(get(video("v09").getPlayUrl()), Files.readAllBytes(new File(Conf.getSaveDir(app), "v09").toPath()));

		row(grid, "v10").findViewById(R.id.download_btn_cancel).performClick();
		// Cancel removes both the row and the database entry.
		waitFor("the cancelled task gone", () -> row(grid, "v10") == null && queued("v10") == null);
		queue.findViewById(R.id.edit).performClick();
		queue.findViewById(R.id.delete).performClick();
		// Delete with no selection shows a toast and no dialog.
		assertEquals("Select a task first", ShadowToast.getTextOfLatestToast());
		queue.findViewById(R.id.selecteAll).performClick();
		queue.findViewById(R.id.delete).performClick();
		find(dialog().getWindow().getDecorView(), Button.class, "OK").performClick();
		// Select all and OK empties the grid and the table.
		waitFor("the list emptied", () -> grid.getChildCount() == 0);
		assertTrue(db.findAll(Bean.class).isEmpty());
	}

	@Test
	public void queueTaskThatCannotStartIsPaused() throws Exception {
		// a link with no scheme; a file in a folder that is not there
		db.save(new Bean("v12", "files/video/v12.mp4", "v12", 5, 0));
		// The name puts the file under a folder that does not exist.
		db.save(new Bean("v13", video("v13").getPlayUrl(), "none/v13", 5, 0));
		GridView grid = (GridView) open(new Intent(app, MyDownloadActivity.class)).findViewById(R.id.gridview);
		// A task that cannot start shows Resume, that is, paused, rather than failing.
		waitFor("both paused", () -> shows(grid, "v12", "Resume") && shows(grid, "none/v13", "Resume"));
	}

	/**
	 * Linear scan by guid. Returns null once the task is deleted.
	 */
	private Bean queued(String guid) {
		for (Bean bean : db.findAll(Bean.class)) {
			if (guid.equals(bean.getGuid())) {
				return bean;
			}
		}
		return null;
	}

	private static boolean shows(GridView grid, String title, String text) {
		View row = row(grid, title);
		return row != null && texts(row).contains(text);
	}

	/** The queue screen's row of the task with the title, or null. */
	private static View row(GridView grid, String title) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (title.equals(((TextView) grid.getChildAt(i).findViewById(R.id.download_title)).getText().toString())) {
				return grid.getChildAt(i);
			}
		}
		return null;
	}

	/** The label of a paused task: the list's, or the one the pause event sets. */
	private static boolean paused(String label) {
		return "暂停".equals(label) || "Paused".equals(label);
	}

	/**
	 * totalSize > 0 keeps tasks of unknown size out even when both sizes are 0.
	 */
	private List<MTD_Bean> finished() {
		return db.findAllByWhere(MTD_Bean.class, "downloadedSize >= totalSize and totalSize > 0");
	}

	/**
	 * Where the MTD downloader is expected to write each video.
	 */
	private File file(String id) {
		return new File(FileUtils.getCachePath(app) + "/videoCache/" + id + ".mp4");
	}

	/**
	 * Finds the tab by its label from mydownload_titles and waits until the pager reaches it.
	 */
	private static void tab(DownLoadActivity centre, int index) {
		find(root(centre), RadioButton.class, centre.getResources().getStringArray(R.array.mydownload_titles)[index]).performClick();
		waitFor("tab " + index, () -> ((ViewPager) centre.findViewById(R.id.viewpager_dl)).getCurrentItem() == index);
	}

	/** The list of the download centre's page whose adapter is of the type. */
	private static ListView list(DownLoadActivity centre, Class<?> adapter) {
		// Both pages must be attached before searching.
		ViewPager pager = (ViewPager) centre.findViewById(R.id.viewpager_dl);
		waitFor("the pages", () -> pager.getChildCount() == 2);
		for (int i = 0; i < 2; i++) {
			ListView list = find(pager.getChildAt(i), com.handmark.pulltorefresh.library.PullToRefreshListView.class, null).getRefreshableView();
			// Pull-to-refresh headers wrap the adapter, so its type is read from the wrapped
			// adapter.
			if (adapter.isInstance(((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())) {
				return list;
			}
		}
		throw new AssertionError("no page with " + adapter);
	}

	/** The cell of the item at the index: two items share a row. */
	private static View cell(ListView list, int index) {
		// Example: index 5 with one header and first visible 0 is child 2+1-0 = 3, and odd indexes
		// take the right cell.
		View row = list.getChildAt(index / 2 + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		return row == null ? null : row.findViewById(index % 2 == 0 ? R.id.custom_grid_item_0 : R.id.custom_grid_item_1);
	}

	private static String label(ListView list, int index) {
		View cell = cell(list, index);
		return cell == null ? null : ((TextView) cell.findViewById(R.id.download_tv_playcontroller)).getText().toString();
	}

	/** The video as the catalogue's find action gives it, as a grid cell holds it. */
	private static Video video(String id) throws Exception {
		// Asks the catalogue's find action for the id and keeps the first result, so its playUrl
		// points at the content server.
		String json = new String(get(Urls.BASEURL + "?gr=" + Urls.GR + "&mr=" + Urls.MR + "&ar=" + Urls.AR_FIND + "&videoId=" + id), "UTF-8");
		NormalJson<List<Video>> reply = new Gson().fromJson(json, new TypeToken<NormalJson<List<Video>>>() {
		}.getType());
		return reply.getResult().get(0);
	}

	private static byte[] get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The whole body is read. A non-2xx reply throws from getInputStream.
		try (InputStream in = conn.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Each gate request as "path Range-header", for example "/files/video/v05.mp4 bytes=131072-".
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<String>();
	/**
	 * Paths whose from-zero request got its first half.
	 */
	private final List<String> halfSent = new CopyOnWriteArrayList<String>();
	/**
	 * The k-th from-zero request keeps trickling until this is at least k.
	 */
	private final AtomicInteger released = new AtomicInteger();
	private HttpServer gate;

	/**
	 * The video with its file served through a gate in front of the stand-in: a request from
	 * byte 0 gets half the file, then a byte every 0.2 s until released, so a pause lands in the
	 * middle; a later Range request gets the rest at once. The Range headers are kept.
	 */
	private Video gated(Video video) throws Exception {
		// Created once per test instance and shared by every gated video.
		if (gate == null) {
			gate = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			gate.setExecutor(Executors.newCachedThreadPool());
			// Counts from-zero requests so each can be released in turn.
			AtomicInteger seq = new AtomicInteger();
			// Files are fetched from the server root, so the script name is stripped.
			String origin = server.baseUrl().replace("/index.php", "");
			gate.createContext("/", ex -> {
				String range = ex.getRequestHeaders().getFirst("Range");
				ranges.add(ex.getRequestURI().getPath() + " " + range);
				// substring(6) skips "bytes=", so "bytes=200-" gives 200. A missing header means
				// from 0.
				int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
				try (OutputStream out = ex.getResponseBody()) {
					byte[] data = get(origin + ex.getRequestURI().getPath());
					// 200 for a whole file, 206 for a range. The length is the bytes left after
					// the offset.
					ex.sendResponseHeaders(from == 0 ? 200 : 206, data.length - from);
					int at = from;
					if (from == 0) {
						int k = seq.incrementAndGet();
						// The half is flushed before halfSent is updated, so a waiter sees the
						// client already has bytes.
						out.write(data, 0, at = data.length / 2);
						out.flush();
						halfSent.add(ex.getRequestURI().getPath());
						// One byte per 0.2 s until released, 30 s pass, or one byte is left.
						for (long end = System.nanoTime() + 30_000_000_000L; released.get() < k && System.nanoTime() < end
								&& at < data.length - 1; at++) {
							Thread.sleep(200);
							out.write(data[at]);
							out.flush();
						}
					}
					// Sends the rest at once. A Range request comes straight here.
					out.write(data, at, data.length - at);
				} catch (Exception e) {
					// the client went away
				}
			});
			gate.start();
		}
		// Keeps the path and points the host and port at the gate.
		video.setPlayUrl("http://127.0.0.1:" + gate.getAddress().getPort() + new URL(video.getPlayUrl()).getPath());
		return video;
	}

	@After
	public void stopGate() {
		// Lets trickling handlers end so stop does not wait on them.
		released.set(Integer.MAX_VALUE);
		if (gate != null) {
			gate.stop(0);
		}
	}
}
