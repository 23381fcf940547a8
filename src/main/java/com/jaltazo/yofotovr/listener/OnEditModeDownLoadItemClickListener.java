/*
 * Abstract edit mode click listener base that stores one download bean for subclasses, which
 * supply onClick.
 */
package com.jaltazo.yofotovr.listener;

import android.view.View;

import com.jaltazo.yofotovr.mdownloader.MTD_Bean;

/**
 * @desc 在编辑模式下缓存项Item点击监听
 * @filename OnEditModeDownLoadItemClickListener.java
 */
public abstract class OnEditModeDownLoadItemClickListener implements
		View.OnClickListener {
	protected MTD_Bean bean;

	public OnEditModeDownLoadItemClickListener(MTD_Bean bean) {
		this.bean = bean;
	}
}
