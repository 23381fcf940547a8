/*
 * On startup, has AppUtils initialize the screen size and sets the shared log tag to this
 * package's name.
 */
package com.jaltazo.baseapplication;

import android.app.Application;

import com.jaltazo.baseapplication.utils.AppUtils;
import com.jaltazo.baseapplication.utils.Loger;

public class App extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		//获取屏幕的大小
		AppUtils.initScreenSize(this);
		Loger.TAG = getPackageName();
	}
}
