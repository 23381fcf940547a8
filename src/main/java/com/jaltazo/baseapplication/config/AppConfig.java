package com.jaltazo.baseapplication.config;

import android.util.Log;

/**
 * Shared settings. Screen size stays 0 until App.onCreate fills it in.
 */
public class AppConfig {
	
	/**
	 * 是否开启DEBUG模式
	 */
	public static boolean ISDEBUG = false;
	
	/**
	 * 日志级别
	 * 2:v
	 * 3:d
	 * 4:i
	 * 5:w
	 * 6:e
	 */
	public static int LOGLEVEL = Log.VERBOSE;
	
	/**
	 * 屏幕宽度
	 */
	public static int SCREENWIDTH = 0;
	/**
	 * 屏幕高度
	 */
	public static int SCREENHEIGHT = 0;
	
	/**
	 * 数据库名
	 */
	public static String DB_NAME = "JALTAZO";
}
