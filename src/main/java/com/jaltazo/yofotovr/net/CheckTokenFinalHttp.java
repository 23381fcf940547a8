/*
 * Adds an access token to every FinalHttp GET and POST before the request is sent. Each public
 * overload gives withToken a TokenCallBack that puts the token into the params as "code" and then
 * calls the inherited get or post. withToken uses the token stored in VRApplication.sp under
 * "token", or fetches one through VRApplication.fh and stores it before resuming. Without a
 * network it only shows a toast, and a failed token fetch is passed to the caller's onFailure.
 */
package com.jaltazo.yofotovr.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltazo.baseapplication.config.AppConfig;
import com.jaltazo.baseapplication.utils.AppUtils;
import com.jaltazo.yofotovr.R;
import com.jaltazo.yofotovr.VRApplication;
import com.jaltazo.yofotovr.bean.Token;
import com.jaltazo.yofotovr.conf.Urls;
import com.jaltazo.yofotovr.util.ToastUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;

/**
 * Token 自动验证
 * 
 */
public class CheckTokenFinalHttp extends FinalHttp {

	/**
	 * Waits for a token before sending; the request goes out only once tokenCallBack runs, so with
	 * no network the callback is never invoked; a failed token fetch goes to its onFailure.
	 */
	public void get(Context context, final String url, final AjaxParams params, final AjaxCallBack<? extends Object> callBack) {
		withToken(context, new TokenCallBack() {

			@Override
			public void tokenCallBack(String access_token) {
				// The caller's own AjaxParams object is changed, so it still holds the "code"
				// entry after the call.
				params.put("code", access_token);
				// Integer division sets the small size to half the screen width: with SCREENWIDTH
				// 1081, sImgWidth is "540" and bImgWidth is "1081".
				params.put("sImgWidth", AppConfig.SCREENWIDTH / 2 + "");// 小图尺寸
				params.put("bImgWidth", AppConfig.SCREENWIDTH + "");// 大图尺寸
				get(url, params, callBack);
			}
		}, callBack);
	}

	/**
	 * Unlike the overload above, this one adds only the token and no image widths.
	 */
	public void get(Context context, final String url, final Header[] headers, final AjaxParams params, final AjaxCallBack<? extends Object> callBack) {
		withToken(context, new TokenCallBack() {

			@Override
			public void tokenCallBack(String access_token) {
				params.put("code", access_token);
				get(url, headers, params, callBack);
			}
		}, callBack);
	}

	public void post(Context context, final String url, final AjaxParams params, final AjaxCallBack<? extends Object> callBack) {
		withToken(context, new TokenCallBack() {

			@Override
			public void tokenCallBack(String access_token) {
				params.put("code", access_token);
				post(url, params, callBack);
			}
		}, callBack);

	}
	
	/**
	 * The generic callback type is passed through as it is, so the caller's onSuccess receives the
	 * type it declared.
	 */
	public <T> void post(Context context, final String url, final Header[] headers, final AjaxParams params, final String contentType, final AjaxCallBack<T> callBack) {
		withToken(context, new TokenCallBack() {

			@Override
			public void tokenCallBack(String access_token) {
				params.put("code", access_token);
				post(url, headers, params, contentType, callBack);
			}
		}, callBack);
	}

	/**
	 * Has three outcomes: a stored token resumes the request at once, an empty one starts a token
	 * fetch first, and no network shows a toast and ends there.
	 */
	private void withToken(final Context context, final TokenCallBack tokenCallBack, final AjaxCallBack<?> callBack) {
		if (AppUtils.isNetworkConnected(context)) {
			// An empty string is the default, so a missing key is treated like an empty token and
			// starts a fetch.
			String access_token = VRApplication.sp.get("token", "").toString();
			if (TextUtils.isEmpty(access_token)) {
				// 获取token
				VRApplication.fh.get(Urls.BASEURL + "?gr=oauthserver&mr=oauthserver&ar=token&grant_type=client_credential&openid=YOUR_OPEN_ID&opensecret=YOUR_OPEN_SECRET",
						new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						Gson gson = new Gson();
						try {
							Token tokenInfo = gson.fromJson(String.valueOf(t), Token.class);
							String access_token = tokenInfo.getAccess_token();
							int code = tokenInfo.getErrcode();
							// Only errcode 0 together with a non-null token stores it and sends
							// the request. In any other case, including a parse exception, neither
							// the request nor callBack.onFailure runs.
							if (code == 0 && access_token != null) {
								VRApplication.sp.set("token", access_token);
								tokenCallBack.tokenCallBack(access_token);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The base onSuccess runs whether or not the token was accepted.
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// The toast depends on a non-null Throwable, but the caller's onFailure
						// below is called either way.
						if (t != null) {
							ToastUtil.showMessage(context, R.string.service_busy, ToastUtil.FAILED);
						}
						super.onFailure(t, errorNo, strMsg);
						callBack.onFailure(t, errorNo, strMsg);
					}

				});
			} else {
				// A stored token is reused without any token request.
				tokenCallBack.tokenCallBack(access_token);
			}

		} else {
			ToastUtil.showMessage(context, R.string.network_error, ToastUtil.FAILED);
		}
	}

	private interface TokenCallBack {
		void tokenCallBack(String accessToken);
	}
}
