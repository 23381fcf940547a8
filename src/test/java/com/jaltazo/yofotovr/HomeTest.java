/*
 * Drives the main screen through Robolectric against the server at Urls.BASEURL. It covers the
 * title bar and bottom bar, the home banner and venues, channel pages that load more at the end
 * and refresh on a pull, the hot list, and the stored menu, adverts and page files a second start
 * reads. Pages are found by the fragment tags the ViewPager's adapter gives them. rows counts only
 * the wrapped adapter, so header and footer views never count. offline points BASEURL at a closed
 * port for one step, and cached checks page files named by venue or menu id and page number.
 */
package com.jaltazo.yofotovr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltazo.yofotovr.activity.DownLoadActivity;
import com.jaltazo.yofotovr.activity.FavoriteActivity;
import com.jaltazo.yofotovr.activity.HelpCenterActivity;
import com.jaltazo.yofotovr.activity.HoteActivity;
import com.jaltazo.yofotovr.activity.PlayHistoryActivity;
import com.jaltazo.yofotovr.activity.VideoDetailActivity;
import com.jaltazo.yofotovr.activity.VideoSearchActivity;
import com.jaltazo.yofotovr.activity.WebViewActivity;
import com.jaltazo.yofotovr.adapter.CustomHomePageGridViewAdapter;
import com.jaltazo.yofotovr.bean.Advertising;
import com.jaltazo.yofotovr.bean.GlobleMenu;
import com.jaltazo.yofotovr.bean.Venue;
import com.jaltazo.yofotovr.bean.Video;
import com.jaltazo.yofotovr.conf.Urls;
import com.jaltazo.yofotovr.mdownloader.DownLoadService;
import com.jaltazo.yofotovr.mdownloader.MTD_Bean;
import com.jaltazo.yofotovr.util.FileUtils;
import com.jaltazo.yofotovr.widget.PopGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its home and channel tabs, the hot list and the ad banner. */
public class HomeTest extends AppTestCase {

	/**
	 * Venue id of the hot list that the home page's More opens; also that list's cache directory
	 * and preference key prefix.
	 */
	private static final String HOT = "11111111-1111-1111-1111-111111111111";
	/**
	 * Menu id of the Nature channel, used the same way for its cache directory and lastModify
	 * keys.
	 */
	private static final String NATURE = "menu-22222222-2222-2222-2222-222222222222";

	/** The main screen as the splash opens it, once the home tab shows its four venues and the two adverts. */
	private static JaltazoVRActivity main() {
		JaltazoVRActivity main = Robolectric.buildActivity(JaltazoVRActivity.class).setup().get();
		// Five rows are adapter position 0 plus four venues from position 1, as
		// aVenueWithFewerThanFourVideos shows. The RadioGroup has one child per advert.
		waitFor("the home venues and the banner", () -> rows(page(main, 0)) == 5
				&& find(page(main, 0), RadioGroup.class, null) != null && find(page(main, 0), RadioGroup.class, null).getChildCount() == 2);
		return main;
	}

	private static View page(JaltazoVRActivity main, int position) {
		// FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>; the result
		// is null until the pager has created that page.
		android.support.v4.app.Fragment f = main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
		return f == null ? null : f.getView();
	}

	private static int rows(View view) {
		ListView list = view == null ? null : find(view, ListView.class, null);
		// Returns -1 when the page or its ListView is missing. Otherwise it returns the count of
		// the adapter that HeaderViewListAdapter wraps, without header and footer views.
		return list == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Scrolls a pull-to-refresh list to its end and lets it come to rest. */
	private static void scrollToEnd(View view) {
		ListView list = find(view, ListView.class, null);
		list.setSelection(list.getCount() - 2);
		// Once layout settles, the idle scroll event goes straight to the list's grandparent, the
		// widget listening for scrolls, which is where load-more is decided.
		waitFor("the list at its end", () -> !list.isLayoutRequested());
		((AbsListView.OnScrollListener) list.getParent().getParent()).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Opens the Nature tab; its page 1 loads. */
	private static View nature(JaltazoVRActivity main) {
		find(main.findViewById(R.id.indicator), TextView.class, "Nature").performClick();
		return page(main, 1);
	}

	/** Takes a step with the server out of reach (a closed port), until its request has failed. */
	private static void offline(Runnable step) throws Exception {
		// The toast count is taken before BASEURL changes, so any toast the failed request raises
		// ends the wait.
		int toasts = ShadowToast.shownToastCount();
		Urls.BASEURL = closedBaseUrl();
		step.run();
		waitFor("the failed request's toast", () -> ShadowToast.shownToastCount() > toasts);
		// BASEURL is restored only after the failure, so the step's requests all go to the closed
		// port.
		Urls.BASEURL = server.baseUrl();
	}

	private static boolean cached(String dir, String page) {
		// True when a page object can be read back from cache directory dir under file name page.
		return FileUtils.readObjectFromFile(FileUtils.getCachePath(RuntimeEnvironment.getApplication()) + File.separator + dir, page) != null;
	}

	@Test
	public void mainScreenShowsTitleBarChannelTabsHomeFirstAndBottomBar() {
		JaltazoVRActivity main = main();
		TextView title = find(root(main), TextView.class, "VR Videos");
		assertNotNull(title.getCompoundDrawables()[0]);
		main.findViewById(R.id.videoSearch).performClick();
		assertEquals(VideoSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		View tabs = main.findViewById(R.id.indicator);
		assertEquals(Arrays.asList("Home", "Nature", "Sports", "Music"), texts(tabs));
		assertEquals(0, find(tabs, RadioGroup.class, null).getCheckedRadioButtonId());
		assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
		assertNotNull(find(page(main, 0), PopGallery.class, null));
		// Three GlobleMenu rows are stored while the tabs show four, Home included.
		waitFor("the menu stored", () -> VRApplication.db.findAll(GlobleMenu.class).size() == 3);
		Class<?>[] opened = { DownLoadActivity.class, FavoriteActivity.class, PlayHistoryActivity.class, HelpCenterActivity.class };
		String[] labels = { "Downloads", "Favourites", "History", "Help" };
		for (int i = 0; i < 4; i++) {
			find(root(main), Button.class, labels[i]).performClick();
			assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// Opening the main screen also starts DownLoadService.
		assertEquals(DownLoadService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void homePageShowsTheBannerAndFourVideosPerVenueAndMoreOpensTheChannel() {
		JaltazoVRActivity main = main();
		View home = page(main, 0);
		assertEquals(2, find(home, RadioGroup.class, null).getChildCount());
		assertEquals("Ocean Week: al...", ((TextView) home.findViewById(R.id.news_gallery_text)).getText().toString());
		ListView list = find(home, ListView.class, null);
		// Selecting row 2 scrolls the Nature venue into the list's second visible child.
		list.setSelection(2);
		waitFor("the Nature venue", () -> texts(list.getChildAt(1)).contains("Nature"));
		List<String> nature = texts(list.getChildAt(1));
		// A venue reads its title and More, then the title and subtitle of each of its four
		// videos.
		assertEquals(Arrays.asList("Nature", "More", "Ocean Waves at Dawn", "Sea at first light", "Deep Ocean Reef", "Coral and fish",
				"Mountain Sunrise", "Peaks in gold", "Ocean Cliffs Flight", "Over the edge"), nature);
		((View) find(list.getChildAt(1), TextView.class, "Deep Ocean Reef").getParent()).findViewById(R.id.iv_video_item).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Deep Ocean Reef", ((Video) detail.getSerializableExtra("video")).getLongTitle());
		// More on a channel venue switches the pager to that channel instead of starting an
		// activity.
		find(list.getChildAt(1), TextView.class, "More").performClick();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());
		waitFor("the Nature channel", () -> rows(page(main, 1)) == 3);
	}

	@Test
	public void channelPagesShowTwoColumnsLoadMoreAtTheEndAndRefreshOnPull() {
		JaltazoVRActivity main = main();
		find(main.findViewById(R.id.indicator), TextView.class, "Nature").performClick();
		waitFor("page 1 of Nature", () -> rows(page(main, 1)) == 3);
		View nature = page(main, 1);
		ListView list = find(nature, ListView.class, null);
		assertEquals(Arrays.asList("Ocean Waves at Dawn", "Sea at first light", "Deep Ocean Reef", "Coral and fish"),
				texts(list).subList(0, 4));
		// Each row holds two videos: page 1 gives 3 rows, page 2 makes 6, and page 3 only 7, since
		// 14 videos make 7 pairs.
		scrollToEnd(nature);
		waitFor("page 2", () -> rows(nature) == 6);
		scrollToEnd(nature);
		waitFor("page 3", () -> rows(nature) == 7);
		scrollToEnd(nature); // all 14 shown: no more is asked for
		// With the last page in, the load-more footer is hidden.
		assertEquals(View.GONE, nature.findViewById(R.id.footer_contant).getVisibility());
		pull(nature);
		waitFor("the first page again", () -> rows(nature) == 3);
	}

	@Test
	public void hotListFromHomeMorePagesThroughTheHotVenue() {
		JaltazoVRActivity main = main();
		// The first More on the home page belongs to the hot venue.
		find(page(main, 0), TextView.class, "More").performClick();
		Activity hot = next(main);
		assertTrue(hot instanceof HoteActivity);
		assertEquals(HOT, hot.getIntent().getStringExtra("venueId"));
		waitFor("page 1 of the hot list", () -> rows(root(hot)) == 3);
		assertTrue(texts(root(hot)).containsAll(Arrays.asList("Most played", "Ocean Whales Up Close", "Mountain Sunrise")));
		scrollToEnd(root(hot));
		waitFor("page 2 of the hot list", () -> rows(root(hot)) == 4);
		assertTrue(texts(root(hot)).contains("Racing Car Onboard"));
	}

	@Test
	public void bannerTapOpensTheWebPageOrTheVideo() {
		JaltazoVRActivity main = main();
		PopGallery banner = find(page(main, 0), PopGallery.class, null);
		int at = banner.getSelectedItemPosition();
		// Position at is the web advert and at + 1 the video advert; performItemClick calls the
		// gallery's click listener directly.
		banner.performItemClick(banner.getSelectedView(), at, at);
		Activity web = next(main);
		assertTrue(web instanceof WebViewActivity);
		assertEquals(server.baseUrl().replace("index.php", "files/news.html"),
				shadowOf((WebView) web.findViewById(R.id.wv_about)).getLastLoadedUrl());
		banner.performItemClick(banner.getSelectedView(), at + 1, at + 1);
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		// A video advert passes only videoId, so the detail screen must load the video itself,
		// which its subtitle appearing shows.
		assertEquals("v03", video.getStringExtra("videoId"));
		VideoDetailActivity detail = open(video);
		waitFor("the video by id", () -> texts(root(detail)).contains("Peaks in gold"));
		detail.findViewById(R.id.text_download).performClick();
		detail.findViewById(R.id.text_download).performClick();
		// A second download tap must not add a second record.
		assertEquals(1, VRApplication.db.findAll(MTD_Bean.class).size());
	}

	@Test
	public void aSecondStartShowsTheStoredMenuAdvertsAndCachedPages() {
		JaltazoVRActivity first = main();
		find(first.findViewById(R.id.indicator), TextView.class, "Nature").performClick();
		waitFor("page 1 of Nature", () -> rows(page(first, 1)) == 3);
		scrollToEnd(page(first, 1));
		waitFor("page 2 of Nature", () -> rows(page(first, 1)) == 6);
		waitFor("the stored menu, adverts and pages", () -> VRApplication.db.findAll(GlobleMenu.class).size() == 3
				&& VRApplication.db.findAll(Advertising.class).size() == 2
				&& cached("homePage", "0") && cached("menu-22222222-2222-2222-2222-222222222222", "2"));
		// This start must build its tabs and banner from the stored rows, and Nature's pages 1 and
		// 2 from the files the first run kept.
		JaltazoVRActivity again = main(); // menu code 1, adverts code 1, home code 1
		assertEquals(Arrays.asList("Home", "Nature", "Sports", "Music"), texts(again.findViewById(R.id.indicator)));
		assertEquals("Ocean Week: al...", ((TextView) page(again, 0).findViewById(R.id.news_gallery_text)).getText().toString());
		find(again.findViewById(R.id.indicator), TextView.class, "Nature").performClick();
		waitFor("page 1 of Nature from the cache", () -> rows(page(again, 1)) == 3); // code 2
		scrollToEnd(page(again, 1));
		waitFor("page 2 of Nature from the cache", () -> rows(page(again, 1)) == 6); // code 2
	}

	@Test
	public void aFailedLoadMoreOrRefreshLeavesTheChannelPagingOn() throws Exception {
		View nature = nature(main());
		waitFor("page 1 of Nature", () -> rows(nature) == 3);
		// A failed load-more must not advance or stop paging, so the next try brings page 2.
		offline(() -> scrollToEnd(nature));
		scrollToEnd(nature);
		waitFor("page 2 after a failed try", () -> rows(nature) == 6);
		// A failed refresh must not reset paging either, so the next load-more asks for page 3.
		offline(() -> pull(nature));
		scrollToEnd(nature);
		waitFor("page 3, not page 2 again", () -> rows(nature) == 7);
	}

	@Test
	public void aRefreshKeepsLaterPagesCachedAndALostPageOneIsFetchedAgain() {
		View nature = nature(main());
		waitFor("page 1 of Nature", () -> rows(nature) == 3);
		scrollToEnd(nature);
		waitFor("page 2 cached", () -> rows(nature) == 6 && cached(NATURE, "2"));
		VRApplication.sp.set(NATURE + "lastModify1", 0); // page 1 changed on the server since
		pull(nature);
		// The refresh fetches page 1 again but keeps page 2's file, which the next load-more
		// reads.
		waitFor("page 1 anew", () -> rows(nature) == 3);
		scrollToEnd(nature);
		waitFor("page 2 from its cache", () -> rows(nature) == 6);
		FileUtils.DeleteFileOrDir(FileUtils.getCachePath(RuntimeEnvironment.getApplication()) + File.separator + NATURE);
		pull(nature); // code 2, and no file to read
		// rows gives -1 once no ListView is found on the page.
		waitFor("no page 1 to show", () -> rows(nature) == -1);
		// A new main screen must load Nature page 1 from the server once more.
		JaltazoVRActivity again = Robolectric.buildActivity(JaltazoVRActivity.class).setup().get();
		waitFor("the tabs", () -> find(again.findViewById(R.id.indicator), TextView.class, "Nature") != null);
		View fetched = nature(again);
		waitFor("page 1 fetched again", () -> rows(fetched) == 3);
	}

	@Test
	public void theHotListPagesOnAfterAFailedLoadMoreAndKeepsPage2CachedOverARefresh() throws Exception {
		JaltazoVRActivity main = main();
		find(page(main, 0), TextView.class, "More").performClick();
		View hot = root(next(main));
		waitFor("page 1 of the hot list", () -> rows(hot) == 3);
		// The hot list follows the same paging and caching rules as a channel.
		offline(() -> scrollToEnd(hot));
		scrollToEnd(hot);
		waitFor("page 2 after a failed try", () -> rows(hot) == 4 && cached(HOT, "2"));
		VRApplication.sp.set(HOT + "lastModify1", 0); // page 1 changed on the server since
		pull(hot);
		waitFor("page 1 anew", () -> rows(hot) == 3);
		scrollToEnd(hot);
		waitFor("page 2 from its cache", () -> rows(hot) == 4);
	}

	@Test
	public void aVenueWithFewerThanFourVideosShowsThoseItHas() {
		// Gson's fromJson reads this single-quoted JSON leniently; the second venue has no videos
		// field.
		List<Venue> venues = new Gson().fromJson("[{'venueTitle':'Few','videos':[{'longTitle':'A'},{'longTitle':'B'},{'longTitle':'C'}]},"
				+ "{'venueTitle':'None'}]", new TypeToken<List<Venue>>() {}.getType());
		CustomHomePageGridViewAdapter adapter = new CustomHomePageGridViewAdapter(RuntimeEnvironment.getApplication(),
				new ArrayList<Advertising>(), venues, null);
		// Position 1 is the first venue, Few, with three videos.
		View few = adapter.getView(1, null, null);
		assertEquals("C", ((TextView) few.findViewById(R.id.venue_v3).findViewById(R.id.tv_video_item_first)).getText().toString());
		assertEquals(View.INVISIBLE, few.findViewById(R.id.venue_v4).getVisibility());
		// The None venue is bound onto the view used for Few, so a reused view must hide the slots
		// its own videos do not fill.
		assertEquals(View.INVISIBLE, adapter.getView(2, few, null).findViewById(R.id.venue_v1).getVisibility());
	}

	@Test
	public void aMenuReplyThatIsNoJsonToastsTheBusyServer() {
		main(); // the token is fetched
		int toasts = ShadowToast.shownToastCount();
		Urls.BASEURL = server.baseUrl().replace("index.php", "files/news.html"); // a web page answers
		Robolectric.buildActivity(JaltazoVRActivity.class).setup();
		// Any new toast ends the wait; its text is checked next.
		waitFor("the busy server toast", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("The server is busy, please try again later",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.customdialog_msg)).getText().toString());
	}
}
