/*
 * Turns a click on a download's controller into a broadcast for the download service, choosing the
 * action from the bean's current status. IDLE and RUNNING send PAUSE, PAUSE and FAIL send START,
 * and any other status sends nothing; every broadcast carries the bean under "data".
 */
package com.jaltazo.yofotovr.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jaltazo.yofotovr.mdownloader.DownLoadService;
import com.jaltazo.yofotovr.mdownloader.MTD_Bean;
import com.jaltazo.yofotovr.mdownloader.MTD_Status;

/**
 * @desc 下载控制的点击监听
 * @filename OnDownLoadControllerClickListener.java
 */
public class OnDownLoadControllerClickListener implements View.OnClickListener {
	private MTD_Bean bean;
	private Context context;
	/**
	 * One Intent is reused for every click; putExtra replaces the earlier action and data, so each
	 * broadcast carries only the latest values.
	 */
	private Intent serviceIntent = new Intent("com.jaltazo.yofotovr.SERVICERECEIVER");

	public OnDownLoadControllerClickListener(Context context, MTD_Bean bean) {
		this.bean = bean;
		this.context = context;
	}

	@Override
	public void onClick(View v) {

		// 状态 0、1 发送停止下载，状态 2、4 发送继续下载
		switch (bean.getStatus()) {

		case MTD_Status.IDLE:
			// 停止下载
			serviceIntent.putExtra("action", DownLoadService.PAUSE);
			serviceIntent.putExtra("data", bean);
			context.sendBroadcast(serviceIntent);// 停止对应的下载
			break;
		case MTD_Status.RUNNING:
			serviceIntent.putExtra("action", DownLoadService.PAUSE);
			serviceIntent.putExtra("data", bean);
			context.sendBroadcast(serviceIntent);
			break;
		case MTD_Status.PAUSE:
			// 继续下载或者开始下载
			serviceIntent.putExtra("action", DownLoadService.START);
			serviceIntent.putExtra("data", bean);
			context.sendBroadcast(serviceIntent);

			break;
		case MTD_Status.FAIL:
			serviceIntent.putExtra("action", DownLoadService.START);
			serviceIntent.putExtra("data", bean);
			context.sendBroadcast(serviceIntent);
			break;
		// Any other status leaves the click without effect.
		default:
			break;
		}

	}

}
