package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for ShareSDK's UIHandler: delivers a message to the callback on the main thread.
 */
public class UIHandler {

	public static boolean sendMessage(Message msg, Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
	}

	public static boolean sendMessageDelayed(Message msg, long delayMillis, Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback).sendMessageDelayed(msg, delayMillis);
	}
}
