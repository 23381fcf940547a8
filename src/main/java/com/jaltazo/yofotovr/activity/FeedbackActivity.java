/*
 * Sends the text typed in the feedback box to the server, together with the device's user number
 * and the stored token, and shows the reply as a toast. onCreate works out the user number once
 * and wires the button, which reads the box again on each click. feedBackListener posts the
 * request and shows the shared progress dialog, which both callbacks dismiss.
 */
package com.jaltazo.yofotovr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltazo.baseapplication.utils.Loger;
import com.jaltazo.yofotovr.BaseActivity;
import com.jaltazo.yofotovr.R;
import com.jaltazo.yofotovr.VRApplication;
import com.jaltazo.yofotovr.bean.Video;
import com.jaltazo.yofotovr.beanjson.NormalJson;
import com.jaltazo.yofotovr.conf.Urls;
import com.jaltazo.yofotovr.util.ToastUtil;
import com.jaltazo.yofotovr.util.VRUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 意见反馈
 * 
 */
public class FeedbackActivity extends BaseActivity {
	Button feedbackBtn;
	EditText feedbackET;
	private FinalHttp finalHttp;
	String content = null;
	/**
	 * Stays null if getUUID throws and is then sent as null.
	 */
	String userNo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		finalHttp = VRApplication.fh;
		feedbackBtn = (Button) findViewById(R.id.feedback_btn);
		feedbackET = (EditText) findViewById(R.id.feedback_et);
		content = feedbackET.getText().toString();
		try {
			userNo = VRUtils.getUUID(FeedbackActivity.this);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		feedbackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The box is read at click time, so the text sent is what the user has typed by
				// then.
				feedBackListener(userNo, feedbackET.getText().toString());
			}
		});
	}

	// 反馈操作
	protected void feedBackListener(String uuid, String feedBackContent) {
		if (VRUtils.isNetworkConnected(this)) {
			// 获取封装的token
			sp.get("token", "").toString();
			pd.setDialogText(getResources().getString(R.string.feedback_uploading));
			pd.show();
			// The action is carried in the query string, while userNo, content and code travel in
			// the POST body.
			String baseUrl = Urls.BASEURL + "?gr=" + Urls.GR + "&mr=" + Urls.MR + "&ar=" + Urls.AR_FEEDBACK;
			AjaxParams params = new AjaxParams();
			// 封装用户编号
			params.put("userNo", uuid);
			// 封装反馈的信息
			params.put("content", feedBackContent);
			// 封装code
			params.put("code", sp.get("token", "").toString());
			finalHttp.post(baseUrl, params, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					pdDismiss();
					Loger.e(t.toString());
					Gson gson = new Gson();
					try {
						// The reply is parsed with the generic video-list type, but only its code
						// and message are used.
						NormalJson<List<Video>> recommendJson = gson.fromJson(t.toString(), new TypeToken<NormalJson<List<Video>>>() {
						}.getType());
						Loger.e("code==" + recommendJson.getCode());
						int code = recommendJson.getCode();
						String msg = recommendJson.getMessage();
						// Code 0 shows the server's message as success; every other code shows the
						// same message as failure.
						switch (code) {
						case 0:
							ToastUtil.showMessage(FeedbackActivity.this, msg, ToastUtil.SUCCESS);
							break;
						default:
							ToastUtil.showMessage(FeedbackActivity.this, msg, ToastUtil.FAILED);
							break;

						}
					} catch (Exception e) {
						// A parse error is only logged; the dialog has already been dismissed, so
						// no toast appears.
						e.printStackTrace();
					}
					super.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Loger.e(t.toString());
					pdDismiss();
					if (t != null) {
						ToastUtil.showMessage(FeedbackActivity.this, R.string.service_busy, ToastUtil.FAILED);
					}
					super.onFailure(t, errorNo, strMsg);
				}

			});
		} else {
			ToastUtil.showMessage(FeedbackActivity.this, R.string.network_error, ToastUtil.FAILED);
		}
	}

	@Override
	protected void initTitleView() {
		// Sets the title from the feedback string resource.
		tb.getCenterTextView().setText(getResources().getText(R.string.feed_back));
	}

	/**
	 * 关闭对话框
	 */
	public void pdDismiss() {
		if (pd != null) {
			pd.dismiss();
		}
	}
}
