/*
 * Shows the web page named by the launching intent's "url" extra in a MyWebView, with the
 * inherited progress dialog pd covering the load. onCreate shows pd, installs the WebViewClient
 * through setThis and only then starts the load through loadview. When the page finishes, the
 * client posts message 1 to the handler, which dismisses pd. Every link the page tries to open is
 * intercepted: tel and mailto links go to other apps, and nothing further is loaded in the WebView
 * itself.
 */
package com.jaltazo.yofotovr.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jaltazo.baseapplication.widget.SimpleTitleBar;
import com.jaltazo.yofotovr.BaseActivity;
import com.jaltazo.yofotovr.R;
import com.jaltazo.yofotovr.widget.MyWebView;

import java.util.StringTokenizer;

public class WebViewActivity extends BaseActivity implements MyWebView.OnWebViewLoadingListener{

	MyWebView wv_about;
	protected SimpleTitleBar tb;
	private TextView title;
	
	/**
	 * Built during field initialisation, so it runs on the thread that creates the activity; only
	 * what == 1 is handled, and it closes the progress dialog.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1 :
				pdDismiss();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		wv_about = (MyWebView) findViewById(R.id.wv_about);
		WebSettings bs = wv_about.getSettings();
		bs.setSupportMultipleWindows(false);
		bs.setSupportZoom(false);
		// The dialog is shown before the page load starts, so the dismiss message sent when the
		// page finishes always has a dialog to close.
		pd.show() ;
		setThis();
		wv_about.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
		// The launching intent must carry extras with a "url" string, since getExtras() returns
		// null when there are none.
		String url = getIntent().getExtras().getString("url");
		loadview(wv_about,url);
	}

	protected void setThis() {
		wv_about.setWebViewClient(new WebViewClient(){
			// The URL is split on colons and the scheme token is skipped, so "tel:12345" yields
			// "12345" and opens tel:12345 with ACTION_VIEW. A URL with more colons starts one
			// activity per remaining token. Returning true for every URL means ordinary http links
			// are not followed either.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				System.out.println("url=" + url);
				String split=":";
				StringTokenizer token = new StringTokenizer(url, split);
				// 跳过协议部分
				if(token.hasMoreTokens()){
					token.nextToken();
				}
				while(token.hasMoreTokens()){
					String str = token.nextToken();
					System.out.println("str="+str);
					// 如果点电话跳转
					if(url.startsWith("tel")){
						Intent i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.parse("tel:"+str);
						i.setData(uri);
						startActivity(i);
					}
					// 如果点邮箱 跳转
					if(url.startsWith("mailto")){
						Uri uri = Uri.parse("mailto:"+str);     
						Intent it = new Intent(Intent.ACTION_SENDTO);      
						it.setData(uri);      
						startActivity(it);   
					}
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished can fire more than once per load; pdDismiss checks isShowing, so
				// later messages do nothing.
				handler.sendEmptyMessage(1);
			}
		});
	}

	protected void loadview(final WebView wv_about,final String url) {
		// A WebView may only be called on the UI thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				wv_about.loadUrl(url);
			}
		});
	}
	/**
	 * 移除progressdialog
	 */
	public void pdDismiss() {
		if (pd!= null && pd.isShowing()) {
			pd.dismiss();
		}
	}
	@Override
	public void onWebViewLoadingBeginning(WebView view, String url) {
		
	}

	@Override
	public void onWebViewLoadingComplete(WebView view, String url) {
		
	}

}
