/*
 * Drives app components through their public calls and checks what they store, draw or start. The
 * tests cover the local video store's paging and update rules, the home block, bottom bar and
 * search rows, bars floating over content, tab checks made before layout, the banner timer's
 * lifetime and the regex and log rules. The video helper gives every fixture duration "4" and play
 * count 7, which the row texts expect.
 */
package com.jaltazo.yofotovr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.jaltazo.baseapplication.config.AppConfig;
import com.jaltazo.baseapplication.utils.Loger;
import com.jaltazo.baseapplication.widget.SimpleBottomBar;
import com.jaltazo.tabpageindicator.TabPageIndicator;
import com.jaltazo.yofotovr.activity.FeedbackActivity;
import com.jaltazo.yofotovr.adapter.VideoSearchAdapter;
import com.jaltazo.yofotovr.bean.Video;
import com.jaltazo.yofotovr.itemview.HomePageItem;
import com.jaltazo.yofotovr.service.VideoService;
import com.jaltazo.yofotovr.util.RegexUtil;
import com.jaltazo.yofotovr.widget.PopGallery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalBitmap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The components other callers use, through their own code. */
public class ComponentsTest extends AppTestCase {

	/** VideoService over VideoDao, FinalDb and DbModelUtils: one row per videoId, newest first, paged. */
	@Test
	public void localVideoStore() throws Exception {
		// Rows are keyed by videoId and ordered by lastModify, newest first.
		VideoService store = new VideoService();
		store.add(video("v1", "One", "first", 100));
		store.add(video("v2", "Two", "second", 300));
		// v3 is new, so addOrUpdate inserts it.
		store.addOrUpdate(video("v3", "Three", "third", 200));
		Video again = video("v1", "One again", "first", 400);
		again.setSelected(true);
		// Same videoId as an existing row: the row is replaced, not added, so v1 appears once with
		// the new title, the selected flag and lastModify 400.
		store.addOrUpdate(again);
		// Offset 0, count 2 over v1(400), v2(300), v3(200) gives v1 and v2.
		List<Video> page = store.queryList(null, 0, 2);
		assertEquals(Arrays.asList("v1", "v2"), ids(page));
		assertEquals("One again", page.get(0).getLongTitle());
		assertTrue(page.get(0).isSelected());
		// 7 is the play count every fixture gets.
		assertEquals(7, page.get(0).getPlayCount());
		// An empty where string acts like null, and offset 2 leaves only v3.
		assertEquals(Arrays.asList("v3"), ids(store.queryList("", 2, 2)));
		// Null offset and count return every row.
		assertEquals(Arrays.asList("v1", "v2", "v3"), ids(store.queryList(null, null, null)));
		// The newest lastModify, 400. With the where clause it is v3's own 200.
		assertEquals(400, store.getUpdateTime(null));
		assertEquals(200, store.getUpdateTime("videoId='v3'"));
		store.clearDb();
		assertTrue(store.queryList(null, null, null).isEmpty());
		// An empty store gives 0 rather than failing.
		assertEquals(0, store.getUpdateTime(""));
	}

	@Test
	public void views() {
		Activity a = Robolectric.setupActivity(Activity.class);
		List<Video> videos = new ArrayList<Video>(Arrays.asList(video("v1", "One", "<b>Sea</b>&nbsp;light", 1),
				video("v2", "Two", "Reef", 2), video("v3", "Three", "Peaks", 3), video("v4", "Four", "Dunes", 4)));
		HomePageItem block = new HomePageItem(a, "Nature", videos);
		a.setContentView(block);
		shadowOf(Looper.getMainLooper()).idle();
		// Four videos make a title and two rows of two.
		assertEquals(3, block.getChildCount());
		// The home block shows short titles raw, markup included, unlike the search rows below.
		assertEquals(Arrays.asList("Nature", "One", "<b>Sea</b>&nbsp;light", "Two", "Reef", "Three", "Peaks", "Four", "Dunes"), texts(block));
		// The first cell starts the detail screen with the video as a serializable "video" extra.
		block.findViewById(R.id.iv_video_item).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals("v1", ((Video) detail.getSerializableExtra("video")).getVideoId());
		// An odd count leaves the last cell without text, so only three videos' titles show.
		HomePageItem odd = new HomePageItem(a, "Odd", videos.subList(0, 3));
		a.setContentView(odd);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Odd", "One", "<b>Sea</b>&nbsp;light", "Two", "Reef", "Three", "Peaks"), texts(odd));

		SimpleBottomBar bar = new SimpleBottomBar(a);
		// Three labels but two icons: the third button gets no icon.
		bar.setData(new String[] { "A", "B", "C" }, new int[] { R.drawable.bottombar_download_selector, R.drawable.bottombar_favorite_selector }, 0);
		a.setContentView(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("A", "B", "C"), texts(bar));
		// Index 1 of getCompoundDrawables is the top drawable.
		assertNotNull(((RadioButton) bar.getChildAt(1)).getCompoundDrawables()[1]);
		assertNull(((RadioButton) bar.getChildAt(2)).getCompoundDrawables()[1]);
		bar.getChildAt(2).performClick();
		// Button ids are their positions, so the third is id 2.
		assertEquals(2, bar.getCheckedRadioButtonId());

		VideoSearchAdapter adapter = new VideoSearchAdapter(FinalBitmap.create(a), a, videos.subList(0, 2));
		ListView list = new ListView(a);
		list.setAdapter(adapter);
		a.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		// Each row shows long title, cleaned short title ("<b>Sea</b>&nbsp;light" becomes
		// "Sealight"), duration and play count.
		List<String> rows = Arrays.asList("One", "Sealight", "4", "7", "Two", "Reef", "4", "7");
		assertEquals(rows, texts(list));
		// Rebinding recycled rows must give the same texts.
		adapter.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(rows, texts(list));
	}

	/** AppBaseActivity: bars set to float after they were placed leave the content the whole screen. */
	@Test
	public void barsFloatOverTheContent() {
		FeedbackActivity a = Robolectric.setupActivity(FeedbackActivity.class);
		// The bottom view is placed first, then both bars are made floating.
		a.setBottomView(new View(a));
		a.setTitleViewFloat(true);
		a.setBottomViewFloat(true);
		shadowOf(Looper.getMainLooper()).idle();
		View content = a.findViewById(R.id.ll_base_container), base = (View) content.getParent();
		// Content fills its parent from (0,0) to the parent's size, with no room kept for either
		// bar.
		assertEquals(Arrays.asList(0, 0, base.getWidth(), base.getHeight()),
				Arrays.asList(content.getLeft(), content.getTop(), content.getRight(), content.getBottom()));
	}

	/** TabPageIndicator: checks before it shows, a cleared check, icon-only tabs. */
	@Test
	public void tabIndicator() {
		Activity a = Robolectric.setupActivity(Activity.class);
		TabPageIndicator tabs = new TabPageIndicator(a);
		tabs.setShadow(LayoutInflater.from(a).inflate(R.layout.shadow, null));
		tabs.setData(new String[] { "A", "B", "C" }, null, 0);
		// Checks made before the indicator is attached must not fail. The last, tab 2, wins.
		tabs.Check(0);
		tabs.Check(2);
		a.setContentView(tabs);
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing the group and relaying out leaves the shadow without a checked tab.
		tabs.getCr().clearCheck();
		tabs.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		tabs.Check(1);
		shadowOf(Looper.getMainLooper()).idle();
		// After Check(1) the shadow moves under tab 1.
		assertEquals(tabs.getCr().getChildAt(1).getLeft(), tabs.getShadow().getLeft());
		TabPageIndicator icons = new TabPageIndicator(a);
		// Null titles with icons gives icon-only tabs. Ids are still positions.
		icons.setData(null, new int[] { R.drawable.bottombar_download_selector, R.drawable.bottombar_favorite_selector }, 0);
		icons.Check(1);
		assertEquals(1, icons.getCr().getCheckedRadioButtonId());
	}

	/** The home banner's auto-scroll timer ends when the main screen is closed. */
	@Test
	public void bannerTimerEndsWithTheMainScreen() throws Exception {
		// Threads that exist before the activity starts are not counted as its timers.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<JaltazoVRActivity> main = Robolectric.buildActivity(JaltazoVRActivity.class).setup();
		waitFor("the banner", () -> find(root(main.get()), PopGallery.class, null) != null);
		List<Thread> timers = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its thread "Timer-" plus a number.
			if (t.getName().startsWith("Timer-") && !before.contains(t)) {
				timers.add(t);
			}
		}
		assertFalse(timers.isEmpty());
		// Destroying the activity must cancel the timer. Each thread gets 5 s to end.
		main.pause().stop().destroy();
		for (Thread t : timers) {
			t.join(5000);
			assertFalse(t.isAlive());
		}
	}

	@Test
	public void regexAndLogRules() {
		// Tags, spaces and entities go. The expected text shows &mdash; becoming a hyphen.
		assertEquals("OceanWhales-up", RegexUtil.clearString("<p>Ocean&nbsp;<b>Whales</b></p> &mdash; up"));
		// The img tag survives, but the spaces inside it are removed.
		assertEquals("Sea<imgsrc=\"a.png\"/>x", RegexUtil.clearStringWithOutImg("<p>Sea <img src=\"a.png\"/></p>&nbsp;x"));
		// Debug on at WARN level: Loger.d is dropped and Loger.e is logged with the caller's class
		// and method prefixed.
		AppConfig.ISDEBUG = true;
		AppConfig.LOGLEVEL = Log.WARN;
		try {
			ShadowLog.clear();
			Loger.d("quiet");
			Loger.e("loud");
			assertEquals(1, ShadowLog.getLogsForTag(Loger.TAG).size());
			assertEquals(getClass().getName() + ".regexAndLogRules(): loud", ShadowLog.getLogsForTag(Loger.TAG).get(0).msg);
		} finally {
			AppConfig.ISDEBUG = false;
			AppConfig.LOGLEVEL = Log.VERBOSE;
		}
	}

	private static List<String> ids(List<Video> videos) {
		List<String> ids = new ArrayList<String>();
		for (Video v : videos) {
			ids.add(v.getVideoId());
		}
		return ids;
	}

	/**
	 * Duration "4" and play count 7 are fixed, and the search-row test expects them.
	 */
	private static Video video(String id, String longTitle, String shortTitle, long lastModify) {
		Video v = new Video();
		v.setVideoId(id);
		v.setLongTitle(longTitle);
		v.setShortTitle(shortTitle);
		v.setLastModify(lastModify);
		v.setDuration("4");
		v.setPlayCount(7);
		return v;
	}
}
