/*
 * Static registry of activities. AppBaseActivity adds itself in onCreate and removes itself in
 * onDestroy. finishProgram calls finish on every registered activity, then kills the current
 * process and exits the VM.
 */
package com.jaltazo.baseapplication;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public final class AppExitManager {
	private static List<Activity> activityQueue;

	static {
		activityQueue = new LinkedList<Activity>();
	}

	/**
	 * 把一个activity从堆栈中移除
	 */
	public static void remove(Activity activity) {
		activityQueue.remove(activity);
	}
	
	/**
	 * 把一个activity压入堆栈中
	 */
	public static void add(Activity activity){
		activityQueue.add(activity);
	}

	/**
	 * 应用程序退出
	 * 
	 * */
	public static void finishProgram() {
		for (Activity activity : activityQueue) {
			activity.finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
	public static int getActivitySize() {
		return activityQueue == null ? 0 : activityQueue.size();
	}

	
}
