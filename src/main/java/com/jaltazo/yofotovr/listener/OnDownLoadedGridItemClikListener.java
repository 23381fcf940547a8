/*
 * Plays a downloaded video: a click starts VideoPlayerActivity with the local file path and the
 * bean's long title as extras.
 */
package com.jaltazo.yofotovr.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jaltazo.yofotovr.mdownloader.MTD_Bean;
import com.jaltazo.yofotovr.util.FileUtils;
import com.jaltazo.yofotovr.util.ToastUtil;
import com.jaltazo.yofotovr.video.VideoPlayerActivity;

import java.io.File;

/**
 * @desc 点击下载完成的视频
 * @filename OnDownLoadedGridItemClikListener.java
 */
public class OnDownLoadedGridItemClikListener implements View.OnClickListener {

	private MTD_Bean video;
	private Context mContext;

	public OnDownLoadedGridItemClikListener(MTD_Bean video, Context mContext) {
		this.video = video;
		this.mContext = mContext;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		intent.setClass(mContext, VideoPlayerActivity.class);
		if (video != null) {
			// The path is the cache directory, then videoCache, then the bean's mtd id with .mp4,
			// e.g. <cache>/videoCache/42.mp4 for id 42, so it must match where the download stored
			// the file.
			intent.putExtra("playUrl", FileUtils.getCachePath(mContext)
					+ File.separator + "videoCache" + File.separator
					+ video.getMtdId() + ".mp4");
			intent.putExtra("title", video.getLongTitle());
		} else {
			ToastUtil.showMessage(mContext, "播放出错，请稍后再试！", ToastUtil.FAILED);
		}
		mContext.startActivity(intent);

	}
}
