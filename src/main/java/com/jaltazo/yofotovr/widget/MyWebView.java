/*
 * A WebView that every constructor sets up the same way: JavaScript, DOM storage and form-data
 * saving are on, and an inner client reports page start and finish to at most one listener. The
 * back key walks back through the page history while there is any. Links the loaded page tries to
 * follow are claimed by the client and so never load here.
 */
package com.jaltazo.yofotovr.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebView extends WebView {

	private OnWebViewLoadingListener listener;

	/**
	 * The context argument is not used; all settings come from this view's own WebSettings.
	 */
	private void init(Context context) {
		WebSettings s = this.getSettings();
		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		s.setSaveFormData(true);
		s.setJavaScriptEnabled(true);

		this.setWebViewClient(new MyViewClient());
		this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		s.setDomStorageEnabled(true);
	}

	public MyWebView(Context context) {
		super(context);
		this.init(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed only when there is history to go back to; otherwise it falls through
		// to WebView's own key handling.
		if (this.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A later call replaces the earlier listener, and null turns the events off.
	 */
	public void setOnWebViewLoadingCompleteListener(
			OnWebViewLoadingListener listener) {
		this.listener = listener;
	}

	class MyViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// Each page event is forwarded to the listener only if one is set.
			if (listener != null)
				listener.onWebViewLoadingComplete(view, url);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (listener != null)
				listener.onWebViewLoadingBeginning(view, url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView the URL is handled, so links clicked inside the
			// page never navigate this view.
			return true;
		}
	}

	public interface OnWebViewLoadingListener {
		public void onWebViewLoadingBeginning(WebView view, String url);

		public void onWebViewLoadingComplete(WebView view, String url);
	}

}
