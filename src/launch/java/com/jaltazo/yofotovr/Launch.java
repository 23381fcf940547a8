package com.jaltazo.yofotovr;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.jaltazo.yofotovr.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as its host does (VRApplication, then the launcher SplashActivity) against the
 * content server stand-in on this machine, taps through to the main screen as a new user would,
 * and prints what each screen shows. Run with: mvn -Plaunch test
 */
public class Launch extends AppTestCase {

	@Test
	public void launch() {
		System.out.println("Content server stand-in at " + server.baseUrl());
		Activity splash = Robolectric.setupActivity(SplashActivity.class);
		print("Splash", root(splash));
		Dialog update = dialog();
		print("Update dialog", update.getWindow().getDecorView());
		// The update dialog has to be answered before the app moves on from the splash, so
		// next(splash) has a screen to return.
		update.findViewById(R.id.positiveButton).performClick();
		Activity welcome = next(splash);
		waitFor("the jump button", () -> {
			android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) welcome.findViewById(R.id.guidePages);
			// The jump button sits only on the last page, and a ViewPager builds pages near the
			// current item, so the pager is moved to the end before the search.
			pages.setCurrentItem(pages.getAdapter().getCount() - 1);
			return find(pages, Button.class, null) != null;
		});
		print("Welcome pages, the last one", root(welcome));
		find(root(welcome), Button.class, null).performClick();
		final Activity main = next(welcome);
		// The adapter is wrapped because the list has headers, which would be counted too. The
		// wrapped adapter's count counts only the venues.
		waitFor("the home venues", () -> find(root(main), ListView.class, null) != null
				&& ((HeaderViewListAdapter) find(root(main), ListView.class, null).getAdapter()).getWrappedAdapter().getCount() > 0);
		print("Main screen", root(main));
	}

	private static void print(String screen, View root) {
		System.out.println("== " + screen + " ==");
		for (String text : texts(root)) {
			System.out.println("  " + text);
		}
	}
}
