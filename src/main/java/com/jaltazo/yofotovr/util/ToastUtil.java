/*
 * Shows messages through one shared CustomToastFactory, posting each request to the main thread so
 * callers can use it from any thread. The first call creates the toast with the Context it is
 * given, and later calls only update its text and icon. The toast therefore stays tied to that
 * first Context.
 */
package com.jaltazo.yofotovr.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ToastUtil {

	private static CustomToastFactory toast;

	private static Handler handler = new Handler(Looper.getMainLooper());

	private static Object synObj = new Object();

	public static final int SUCCESS = 1;
	public static final int FAILED = 2;
	public static final int SERVER_BUSY = 3;

	public static void showMessage(final Context act, final String msg, final int resultType) {
		handler.post(new Runnable() {
			public void run() {
				// The lock guards creation and reuse of the shared toast field.
				synchronized (synObj) {
					if (toast != null) {
						toast.setMessage(msg);
						toast.setIcon(resultType);
					} else {
						toast = new CustomToastFactory(act, msg, resultType);
					}
					toast.getToast().show();
				}
			}
		});
	}

	public static void showMessage(final Context act, final int msg, final int resultType) {
		handler.post(new Runnable() {
			public void run() {
				synchronized (synObj) {
					if (toast != null) {
						// On reuse, the resource id goes straight to setText, while first creation
						// resolves it to a string through the Context.
						toast.setMessage(msg);
						toast.setIcon(resultType);
					} else {
						toast = new CustomToastFactory(act, act.getResources().getString(msg), resultType);
					}
					toast.getToast().show();
				}
			}
		});
	}
}
