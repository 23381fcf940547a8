/*
 * Two static helpers: one copies the display's pixel size into AppConfig's shared static fields,
 * the other reports whether an active network is connected.
 */
package com.jaltazo.baseapplication.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.jaltazo.baseapplication.config.AppConfig;

/**
 * 应用工具
 */
public class AppUtils {

	/**
	 * Gets the screen size, stored in AppConfig.SCREENWIDTH and AppConfig.SCREENHEIGHT in pixels.
	 */
	public static void initScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		AppConfig.SCREENWIDTH = dm.widthPixels;
		AppConfig.SCREENHEIGHT = dm.heightPixels;
	}

	/**
	 * 网络是否连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so the null check makes
		// that case read as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
