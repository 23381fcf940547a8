package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for Baidu's StatService analytics: every call is a no-op and nothing is sent.
 */
public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAppChannel(Context context, String channel, boolean withCache) {
	}

	public static void setDebugOn(boolean debugOn) {
	}

	public static void onEventDuration(Context context, String eventId, String label, long milliseconds) {
	}
}
