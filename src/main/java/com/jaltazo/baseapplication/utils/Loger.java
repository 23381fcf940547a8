package com.jaltazo.baseapplication.utils;

import android.util.Log;

import com.jaltazo.baseapplication.config.AppConfig;

/**
 * Logging helper. Nothing is written unless ISDEBUG is true and LOGLEVEL is at or below the
 * message level.
 */
public class Loger {

	/**
	 * Log tag, which may be overridden.
	 */
	public static String TAG = "JALTAZO";

	private Loger() {
	}

	/**
	 * Send a verbose log message.
	 * 
	 * @param msg
	 *            The message to send to the log.
	 */
	public static void v(String msg) {
		if (AppConfig.ISDEBUG && AppConfig.LOGLEVEL <= Log.VERBOSE) {
			Log.v(TAG, buildMessage(msg));
		}
	}

	public static void v(String msg, Throwable thr) {
		if (AppConfig.ISDEBUG && AppConfig.LOGLEVEL <= Log.VERBOSE) {
			Log.v(TAG, buildMessage(msg), thr);
		}
	}

	/**
	 * Send a debug log message.
	 * 
	 * @param msg
	 *            The message to send to the log.
	 */
	public static void d(String msg) {
		if (AppConfig.ISDEBUG && AppConfig.LOGLEVEL <= Log.DEBUG) {
			Log.d(TAG, buildMessage(msg));
		}
	}

	public static void d(String msg, Throwable thr) {
		if (AppConfig.ISDEBUG && AppConfig.LOGLEVEL <= Log.DEBUG) {
			Log.d(TAG, buildMessage(msg), thr);
		}
	}

	/**
	 * Send an info log message.
	 * 
	 * @param msg
	 *            The message to send to the log.
	 */
	public static void i(String msg) {
		if (AppConfig.ISDEBUG && AppConfig.LOGLEVEL <= Log.INFO) {
			Log.i(TAG, buildMessage(msg));
		}
	}

	public static void i(String msg, Throwable thr) {
		if (AppConfig.ISDEBUG && AppConfig.LOGLEVEL <= Log.INFO) {
			Log.i(TAG, buildMessage(msg), thr);
		}
	}

	/**
	 * Send a warning log message
	 * 
	 * @param msg
	 *            The message to send to the log.
	 */
	public static void w(String msg) {
		if (AppConfig.ISDEBUG && AppConfig.LOGLEVEL <= Log.WARN) {
			Log.w(TAG, buildMessage(msg));
		}
	}

	public static void w(String msg, Throwable thr) {
		if (AppConfig.ISDEBUG && AppConfig.LOGLEVEL <= Log.WARN) {
			Log.w(TAG, buildMessage(msg), thr);
		}
	}

	public static void w(Throwable thr) {
		if (AppConfig.ISDEBUG && AppConfig.LOGLEVEL <= Log.WARN) {
			// With an empty message, only the caller name and the throwable are logged.
			Log.w(TAG, buildMessage(""), thr);
		}
	}

	/**
	 * Send an error log message.
	 * 
	 * @param msg
	 *            The message to send to the log.
	 */
	public static void e(String msg) {
		if (AppConfig.ISDEBUG && AppConfig.LOGLEVEL <= Log.ERROR) {
			Log.e(TAG, buildMessage(msg));
		}
	}

	public static void e(String msg, Throwable thr) {
		if (AppConfig.ISDEBUG && AppConfig.LOGLEVEL <= Log.ERROR) {
			Log.e(TAG, buildMessage(msg), thr);
		}
	}

	public static void e(Throwable thr) {
		if (AppConfig.ISDEBUG && AppConfig.LOGLEVEL <= Log.ERROR) {
			Log.e(TAG, buildMessage(""), thr);
		}
	}

	/**
	 * Index 2 skips this method and the Loger method that called it, so it names the code that
	 * called Loger. Calling this from any other depth gives the wrong caller.
	 */
	protected static String buildMessage(String msg) {
		StackTraceElement caller = new Throwable().fillInStackTrace()
				.getStackTrace()[2];
		return new StringBuilder().append(caller.getClassName()).append(".")
				.append(caller.getMethodName()).append("(): ").append(msg)
				.toString();
	}

}
