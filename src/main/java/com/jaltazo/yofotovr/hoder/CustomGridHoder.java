/*
 * Keeps the views of one row of a two-column list item: for each cell, _0 and _1, an image, a
 * first and a second text and a delete image, plus a container for the _1 cell. It only stores the
 * references passed to its setters and returns them unchanged, null until set, and a subclass adds
 * download progress views to the same row.
 */
package com.jaltazo.yofotovr.hoder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * @desc 左右两列的条目
 * @filename CustomGridHoder.java
 */
public class CustomGridHoder {

	private ImageView iv_0;
	private TextView tv_0_first;
	private TextView tv_0_second;

	private ImageView iv_1;
	private TextView tv_1_first;
	private TextView tv_1_second;

	/**
	 * The delete images are held per cell, so each cell's delete control can be reached on its
	 * own.
	 */
	private ImageView iv_0_delete;
	private ImageView iv_1_delete;
	private RelativeLayout ll_1;

	public RelativeLayout getLl_1() {
		return ll_1;
	}

	public void setLl_1(RelativeLayout ll_1) {
		this.ll_1 = ll_1;
	}

	public ImageView getIv_0_delete() {
		return iv_0_delete;
	}

	public void setIv_0_delete(ImageView iv_0_delete) {
		this.iv_0_delete = iv_0_delete;
	}

	public ImageView getIv_1_delete() {
		return iv_1_delete;
	}

	public void setIv_1_delete(ImageView iv_1_delete) {
		this.iv_1_delete = iv_1_delete;
	}

	public ImageView getIv_0() {
		return iv_0;
	}

	public void setIv_0(ImageView iv_0) {
		this.iv_0 = iv_0;
	}

	public TextView getTv_0_first() {
		return tv_0_first;
	}

	public void setTv_0_first(TextView tv_0_first) {
		this.tv_0_first = tv_0_first;
	}

	public TextView getTv_0_second() {
		return tv_0_second;
	}

	public void setTv_0_second(TextView tv_0_second) {
		this.tv_0_second = tv_0_second;
	}

	public ImageView getIv_1() {
		return iv_1;
	}

	public void setIv_1(ImageView iv_1) {
		this.iv_1 = iv_1;
	}

	public TextView getTv_1_first() {
		return tv_1_first;
	}

	public void setTv_1_first(TextView tv_1_first) {
		this.tv_1_first = tv_1_first;
	}

	public TextView getTv_1_second() {
		return tv_1_second;
	}

	public void setTv_1_second(TextView tv_1_second) {
		this.tv_1_second = tv_1_second;
	}

}
