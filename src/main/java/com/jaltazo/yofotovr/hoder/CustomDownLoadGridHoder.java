/*
 * Holds the extra views that a two-cell grid row needs to show download progress, on top of the
 * image, text and delete views kept by the parent holder. Each cell, _0 and _1, gets its own
 * progress container, controller text, progress bar, and downloaded and total size texts, so the
 * two cells of one row can show different download states. The class only stores references: every
 * setter replaces a field and every getter returns what was last set, or null before any set;
 * nothing here finds, inflates or updates a view.
 */
package com.jaltazo.yofotovr.hoder;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * @desc 左右两列的条目，有下载进度条了
 * @filename CustomDownLoadGridHoder.java
 */
public class CustomDownLoadGridHoder extends CustomGridHoder {

	/**
	 * Each progress layout groups one cell's progress views; the _0 and _1 fields are independent,
	 * so setting one never affects the other.
	 */
	private LinearLayout ll_0_progresslayout;
	private LinearLayout ll_1_progresslayout;
	private TextView tv_0_controller;
	private ProgressBar pb_0_progress;
	private TextView tv_0_downloadedsize;
	private TextView tv_0_totalsize;

	/**
	 * The _1 fields mirror the _0 fields one for one, so a change to how one cell's progress is
	 * held needs the same change for the other.
	 */
	private TextView tv_1_controller;
	private ProgressBar pb_1_progress;
	private TextView tv_1_downloadedsize;
	private TextView tv_1_totalsize;

	public LinearLayout getLl_0_progresslayout() {
		return ll_0_progresslayout;
	}

	public void setLl_0_progresslayout(LinearLayout ll_0_progresslayout) {
		this.ll_0_progresslayout = ll_0_progresslayout;
	}

	public LinearLayout getLl_1_progresslayout() {
		return ll_1_progresslayout;
	}

	public void setLl_1_progresslayout(LinearLayout ll_1_progresslayout) {
		this.ll_1_progresslayout = ll_1_progresslayout;
	}

	public TextView getTv_0_controller() {
		return tv_0_controller;
	}

	public void setTv_0_controller(TextView tv_0_controller) {
		this.tv_0_controller = tv_0_controller;
	}

	public ProgressBar getPb_0_progress() {
		return pb_0_progress;
	}

	public void setPb_0_progress(ProgressBar pb_0_progress) {
		this.pb_0_progress = pb_0_progress;
	}

	public TextView getTv_0_downloadedsize() {
		return tv_0_downloadedsize;
	}

	public void setTv_0_downloadedsize(TextView tv_0_downloadedsize) {
		this.tv_0_downloadedsize = tv_0_downloadedsize;
	}

	public TextView getTv_0_totalsize() {
		return tv_0_totalsize;
	}

	public void setTv_0_totalsize(TextView tv_0_totalsize) {
		this.tv_0_totalsize = tv_0_totalsize;
	}

	public TextView getTv_1_controller() {
		return tv_1_controller;
	}

	public void setTv_1_controller(TextView tv_1_controller) {
		this.tv_1_controller = tv_1_controller;
	}

	public ProgressBar getPb_1_progress() {
		return pb_1_progress;
	}

	public void setPb_1_progress(ProgressBar pb_1_progress) {
		this.pb_1_progress = pb_1_progress;
	}

	public TextView getTv_1_downloadedsize() {
		return tv_1_downloadedsize;
	}

	public void setTv_1_downloadedsize(TextView tv_1_downloadedsize) {
		this.tv_1_downloadedsize = tv_1_downloadedsize;
	}

	public TextView getTv_1_totalsize() {
		return tv_1_totalsize;
	}

	public void setTv_1_totalsize(TextView tv_1_totalsize) {
		this.tv_1_totalsize = tv_1_totalsize;
	}

}
