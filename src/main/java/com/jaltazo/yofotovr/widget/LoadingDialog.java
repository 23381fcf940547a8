/*
 * Loading dialog that keeps its message view, so the text can change while it shows.
 */
package com.jaltazo.yofotovr.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.jaltazo.yofotovr.R;

/**
 * 加载中对话框：转动的进度和一行提示文字
 */
public class LoadingDialog extends Dialog {

	private TextView tvMsg;

	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.customprogressdialog);
		// Looked up once here, so setDialogText works before or after show().
		tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
	}

	/**
	 * 设置提示文字
	 */
	public void setDialogText(String str) {
		tvMsg.setText(str);
	}
}
