/*
 * Keeps the views of one video search result row: an outer container, a picture, a long and a
 * short title, a play time and a play count text. Like the grid holders it holds only references:
 * each setter replaces a field, each getter returns the stored view or null before it is set, and
 * no view is looked up or changed here.
 */
package com.jaltazo.yofotovr.hoder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * @desc 视频搜索条目
 * @filename VideoSearchHoder.java
 */
public class VideoSearchHoder {

	/**
	 * Outer container of the row, held apart from the content views below it.
	 */
	private RelativeLayout videoItem_rl;

	private ImageView videoItem_image;
	private TextView videoItem_longTitle;
	private TextView videoItem_shortTitle;
	private TextView videoItem_playTime;
	private TextView videoItem_playCount;

	public ImageView getVideoItem_image() {
		return videoItem_image;
	}

	public RelativeLayout getVideoItem_rl() {
		return videoItem_rl;
	}

	public void setVideoItem_rl(RelativeLayout videoItem_rl) {
		this.videoItem_rl = videoItem_rl;
	}

	public void setVideoItem_image(ImageView videoItem_image) {
		this.videoItem_image = videoItem_image;
	}

	public TextView getVideoItem_longTitle() {
		return videoItem_longTitle;
	}

	public void setVideoItem_longTitle(TextView videoItem_longTitle) {
		this.videoItem_longTitle = videoItem_longTitle;
	}

	public TextView getVideoItem_shortTitle() {
		return videoItem_shortTitle;
	}

	public void setVideoItem_shortTitle(TextView videoItem_shortTitle) {
		this.videoItem_shortTitle = videoItem_shortTitle;
	}

	public TextView getVideoItem_playTime() {
		return videoItem_playTime;
	}

	public void setVideoItem_playTime(TextView videoItem_playTime) {
		this.videoItem_playTime = videoItem_playTime;
	}

	public TextView getVideoItem_playCount() {
		return videoItem_playCount;
	}

	public void setVideoItem_playCount(TextView videoItem_playCount) {
		this.videoItem_playCount = videoItem_playCount;
	}

}
