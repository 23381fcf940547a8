/*
 * Holds global switches for the pull-to-refresh library: a debug flag and an over-scroll mode that
 * defaults to never.
 */
package com.handmark.pulltorefresh.library.config;

import android.annotation.SuppressLint;
import android.view.View;

public class PullToRefreshConfig {
	
	/**
	 * 是否开启DEBUG模式
	 */
	public static boolean DEBUG = false;
	
	@SuppressLint("InlinedApi")
	public static int OVERSCROLLMODE = View.OVER_SCROLL_NEVER;
}
