/*
 * Opens the detail screen for the video it was built with: each click logs the long title, puts
 * the Video into a Bundle under the key "video" as a Serializable and starts VideoDetailActivity
 * from the stored context.
 */
package com.jaltazo.yofotovr.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltazo.baseapplication.utils.Loger;
import com.jaltazo.yofotovr.activity.VideoDetailActivity;
import com.jaltazo.yofotovr.bean.Video;

/**
 * @desc 点击视频条目，跳转到详情界面
 * @filename OnCustomGridItemClikListener.java
 */
public class OnCustomGridItemClikListener implements View.OnClickListener {

	private Video video;
	private Context mContext;

	public OnCustomGridItemClikListener(Video video, Context mContext) {
		this.video = video;
		this.mContext = mContext;
	}

	@Override
	public void onClick(View v) {
		Loger.e("OnCustomGridItemClikListener:" + video.getLongTitle());
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("video", video);
		i.putExtras(bundle);
		i.setClass(mContext, VideoDetailActivity.class);
		mContext.startActivity(i);
	}

}
