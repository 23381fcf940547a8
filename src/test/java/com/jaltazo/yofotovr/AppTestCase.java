package com.jaltazo.yofotovr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltazo.yofotovr.conf.Urls;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ContentServer;

/**
 * Base of the tests: the content server stand-in runs on this machine and the app's base URL
 * points at it; {@link #waitFor} runs the main looper until the app's callbacks have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static ContentServer server;

	@Before
	public void startServer() throws Exception {
		// One server for the whole run: started by the first test and kept for the rest.
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = ContentServer.start(0);
		}
		// Set before every test, so a test that points the base URL elsewhere does not carry that
		// into the next.
		Urls.BASEURL = server.baseUrl();
	}

	/** A base URL on this machine where nothing listens, so every request to it fails. */
	public static String closedBaseUrl() throws IOException {
		// The socket closes on return, so the port is free and nothing listens there, as long as
		// nothing else takes it meanwhile.
		try (ServerSocket closed = new ServerSocket(0)) {
			return "http://127.0.0.1:" + closed.getLocalPort() + "/index.php";
		}
	}

	/** Runs the main looper (its clock too, for animations) until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// A 20 s deadline, after which the test fails naming what it waited for.
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// Advancing the looper clock by 50 ms runs delayed posts and animation frames that
			// fall due; the sleep then gives background threads time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the activity an intent names, as the host does: created, started, resumed, visible. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			// The intent must name a component; the class comes from it.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the activity to start another one, then starts that one. */
	public static <T extends Activity> T next(Activity from) {
		// getNextStartedActivity hands each intent out once, so the one found is kept here rather
		// than read again.
		final Intent[] started = new Intent[1];
		waitFor("an activity started from " + from.getClass().getSimpleName(),
				() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return open(started[0]);
	}

	/** Waits for a dialog to show and gives it. */
	public static Dialog dialog() {
		waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** The texts of the shown text views under a view, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Hidden and empty text views are skipped, so lists of texts hold only what is on screen.
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The first shown view under a view that is of the type and shows the text, or null. */
	public static <T extends View> T find(View view, Class<T> type, String text) {
		// A null text matches any view of the type; otherwise it must be a TextView showing
		// exactly that text.
		if (view.isShown() && type.isInstance(view)
				&& (text == null || view instanceof TextView && text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Drags the list down from its top and lets go. */
	public static void pull(View view) {
		ListView list = find(view, ListView.class, null);
		list.setSelection(0);
		// Wait for the layout so the touches land on a list already at its top.
		waitFor("the list at its top", () -> !list.isLayoutRequested());
		// Touches go to the list's grandparent, the pull-to-refresh container, not to the list.
		View ptr = (View) list.getParent().getParent();
		long t = SystemClock.uptimeMillis();
		// Down at y 10, moves every 20 px down to 600, 20 ms apart in event time, then up at 600
		// 100 ms after the last move.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 20; y <= 600; y += 20) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 600, 0));
	}

	public static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}
}
