/*
 * Abstract edit mode click listener base that keeps one Video for subclasses to use in onClick.
 */
package com.jaltazo.yofotovr.listener;

import android.view.View;

import com.jaltazo.yofotovr.bean.Video;

/**
 * @desc 在编辑模式下Item点击监听
 * @filename OnEditModeItemClickListener.java
 */
public abstract class OnEditModeItemClickListener implements View.OnClickListener {
	protected Video video;

	public OnEditModeItemClickListener(Video video) {
		this.video = video;
	}
}
