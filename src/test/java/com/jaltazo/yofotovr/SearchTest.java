/*
 * Exercises VideoSearchActivity through its keyword box, search button, result grid and history
 * list, against the shared test server. Each search is a tap on the box, typed text and a tap on
 * the button. Results arrive asynchronously, so every check waits until the views show them.
 * Results fill a two-column grid, so row counts are half the video counts, rounded up.
 */
package com.jaltazo.yofotovr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jaltazo.yofotovr.activity.VideoSearchActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Search: the screen the main screen's title bar search button opens.
 */
public class SearchTest extends AppTestCase {

	@Test
	public void searchShowsRecommendedResultsAndNoMatch() {
		VideoSearchActivity search = openSearch();
		// The recommended list is filled before any search.
		waitFor("the recommended videos", () -> texts(root(search)).contains("Ocean Whales Up Close"));

		// An empty keyword only gives a toast and sends no search.
		search(search, "");
		waitFor("a toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals("Please enter a keyword", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.customdialog_msg)).getText().toString());

		search(search, "ocean");
		// Six matching videos in two columns make three rows.
		waitFor("six results", () -> rows(search) == 3);
		assertTrue(texts(results(search)).containsAll(Arrays.asList("Ocean Waves at Dawn", "Deep Ocean Reef", "Ocean Cliffs Flight",
				"Ocean Whales Up Close", "Ocean Storm from Above", "Surfing the Ocean Swell")));
		// Once results show, the recommended list is hidden.
		assertEquals(View.GONE, search.findViewById(R.id.pulltorefresh_recommend).getVisibility());
		// A pull reloads the results rather than appending to them: the count is still 3
		// afterwards, not 6.
		pull(results(search));
		waitFor("the refreshed results", () -> !((PullToRefreshListView) results(search)).isRefreshing() && rows(search) >= 3);
		assertEquals(3, rows(search));

		search(search, "zebra");
		waitFor("the empty-result panel", () -> search.findViewById(R.id.search_null).isShown());
		assertEquals("No videos match \"zebra\"", ((TextView) search.findViewById(R.id.videoresult_count_tv)).getText().toString());
		// With no match, the result list is hidden and the empty panel is shown in its place.
		assertEquals(View.GONE, results(search).getVisibility());
	}

	/**
	 * "the" matches 10 videos, pages of 4: the search shows pages 0 and 1, a fling that stops with the
	 * last row in view (a screen tall enough for every row) loads page 2, and only page 2.
	 */
	@Test
	@Config(qualifiers = "h1200dp")
	public void endOfResultsLoadsTheNextPage() {
		VideoSearchActivity search = openSearch();
		search(search, "the");
		// Pages 0 and 1 hold 8 of the 10 videos, which is 4 rows.
		waitFor("pages 0 and 1", () -> rows(search) == 4);
		ListView list = ((PullToRefreshListView) results(search)).getRefreshableView();
		// The fling reaches the last row, which asks for the next page.
		list.fling(10000);
		waitFor("page 2", () -> rows(search) >= 5);
		// Page 2 adds the last 2 videos, one row; a second load of page 2 would give 6.
		assertEquals(5, rows(search));
	}

	@Test
	public void keywordHistoryIsStoredReusedAndCleared() {
		VideoSearchActivity search = openSearch();
		search(search, "zebra");
		search(search, "ocean");
		ListView keys = (ListView) search.findViewById(R.id.videosearch_keylist);
		// Focusing the keyword box is what shows the history list.
		search.findViewById(R.id.searchKey).requestFocus();
		// Newest keyword first, with the clear row always last.
		waitFor("the history", () -> texts(keys).equals(Arrays.asList("ocean", "zebra", "Clear search history")));

		// Row 1 is "zebra": tapping it fills the box, runs the search and hides the list.
		shadowOf(keys).performItemClick(1);
		assertEquals("zebra", ((EditText) search.findViewById(R.id.searchKey)).getText().toString());
		waitFor("the search for zebra", () -> search.findViewById(R.id.search_null).isShown());
		assertEquals(View.GONE, keys.getVisibility());
		search.findViewById(R.id.searchKey).requestFocus();
		// A reused keyword moves to the top.
		waitFor("the reordered history", () -> texts(keys).equals(Arrays.asList("zebra", "ocean", "Clear search history")));

		// Row 2 is now the clear row; it empties the box and the stored history.
		shadowOf(keys).performItemClick(2);
		assertEquals(View.GONE, keys.getVisibility());
		assertEquals("", ((EditText) search.findViewById(R.id.searchKey)).getText().toString());
		search.findViewById(R.id.searchKey).requestFocus();
		assertEquals(View.VISIBLE, keys.getVisibility());
		// The list shows again on focus, but with no rows.
		assertEquals(0, keys.getCount());
	}

	/** Opened as JaltazoVRActivity's search button opens it. */
	private static VideoSearchActivity openSearch() {
		Intent i = new Intent();
		i.setClass(RuntimeEnvironment.getApplication(), VideoSearchActivity.class);
		return open(i);
	}

	/** Taps the keyword box, types the word and taps the search button. */
	private static void search(VideoSearchActivity search, String word) {
		EditText key = (EditText) search.findViewById(R.id.searchKey);
		key.requestFocus();
		key.setText(word);
		search.findViewById(R.id.searchBtn).performClick();
	}

	private static View results(VideoSearchActivity search) {
		return search.findViewById(R.id.pulltorefresh_search_result);
	}

	/** Rows of the two-column result grid. */
	private static int rows(VideoSearchActivity search) {
		ListView list = ((PullToRefreshListView) results(search)).getRefreshableView();
		// Before the first results the list has no adapter, so 0 rows. The list wraps the grid's
		// adapter together with its header and footer views, so the wrapped adapter's count is the
		// rows alone.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}
}
