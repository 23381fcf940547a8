/*
 * Sets up, at process start, process-wide objects in static fields: a preferences wrapper, a UTF-8
 * HTTP client, the FinalDb "VR.db" and a FinalBitmap loader. It also works out the thumbnail sizes
 * stored in Conf. Other classes read these statics directly, so they are usable only after
 * onCreate has run. A static list of activities that add themselves lets finishProgram finish them
 * all and then end the process.
 */
package com.jaltazo.yofotovr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.sharesdk.framework.ShareSDK;

import com.jaltazo.baseapplication.App;
import com.jaltazo.baseapplication.config.AppConfig;
import com.jaltazo.yofotovr.conf.Conf;
import com.jaltazo.yofotovr.net.CheckTokenFinalHttp;
import com.jaltazo.yofotovr.util.FileUtils;
import com.jaltazo.yofotovr.util.SpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public class VRApplication extends App {

	public static SpUtil sp;
	public static CheckTokenFinalHttp fh;
	public static FinalDb db;
	public static FinalBitmap fb;
	public static Context context;
	
	@Override
	public void onCreate() {
		super.onCreate();

		AppConfig.ISDEBUG = false;

		context = getApplicationContext();

		SharedPreferences s = getSharedPreferences("Setting",
				Context.MODE_PRIVATE);
		sp = new SpUtil(s);
		fh = new CheckTokenFinalHttp();
		fh.configCharset("utf-8");
		db = FinalDb.create(context, "VR.db", true);
		
		int videoItemSideMargin = context
				.getResources()
				.getDimensionPixelOffset(R.dimen.videoitem_sidemargin);
		int videoItemMidleMargin = context
				.getResources()
				.getDimensionPixelOffset(R.dimen.videoitem_midlemargin);
		// Small images are half the screen width minus both margins, at 2:1. For example, 1080 px
		// with margins of 16 and 8 gives 516 by 258; big images are full width by half width.
		Conf.IMAGEWIDTHSMALL = (AppConfig.SCREENWIDTH / 2)
				- videoItemSideMargin - videoItemMidleMargin;
		Conf.IMAGEHIGHTSMALL = Conf.IMAGEWIDTHSMALL / 2;
		Conf.IMAGEWIDTHBIG = (int) Math.floor(AppConfig.SCREENWIDTH);
		Conf.IMAGEHIGHTBIG = (int) Math.floor(AppConfig.SCREENWIDTH / 2);
		fb = FinalBitmap.create(context);
		// Cached bitmaps go under an "images" folder inside the app cache path.
		fb.configDiskCachePath(FileUtils.getCachePath(context) + File.separator
				+ "images" + File.separator);
		fb.configLoadingImage(R.drawable.video_small_defaut_bg_layer);
		fb.configLoadfailImage(R.drawable.video_small_defaut_bg_layer);
	}

	/**
	 * 获取context
	 */
	public static Context getContext() {
		return context;
	}

	/**
	 * Activities must call add and remove themselves; remove matches by equals, and a removed
	 * activity is no longer finished by finishProgram.
	 */
	private static List<Activity> mActivityList = new ArrayList<Activity>();

	public static void remove(Activity activity) {
		mActivityList.remove(activity);
	}

	public static void add(Activity activity) {
		mActivityList.add(activity);
	}

	/**
	 * 遍历所有Activity并finish
	 */
	public static void finishProgram() {
		for (Activity activity : mActivityList) {
			activity.finish();
		}
		// Pending bitmap tasks are stopped before the process is killed, so none keep working
		// during shutdown.
		fb.exitTasksEarly(true);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public static int getActivitySize() {
		return mActivityList == null ? 0 : mActivityList.size();
	}
	
	/**
	 * After this, getContext returns null until onCreate runs again.
	 */
	public void destory(){
		ShareSDK.stopSDK(context);
		context = null;
	}
}
