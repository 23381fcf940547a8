/*
 * Shows a grid of share platforms from SharePlatAdapter and shares the title, content, image and
 * link from the launching Intent to whichever platform is tapped. ShareSDK reports each outcome
 * through onComplete, onError or onCancel. These post an MSG_ACTION_CCALLBACK message through
 * UIHandler back to handleMessage, which shows a toast or a system notification. A notification is
 * removed after a delay by an MSG_CANCEL_NOTIFY message. The activity adds itself to VRApplication
 * in onCreate and removes itself in onDestroy.
 */
package com.jaltazo.yofotovr.sharesdk;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.jaltazo.baseapplication.utils.Loger;
import com.jaltazo.yofotovr.R;
import com.jaltazo.yofotovr.VRApplication;
import com.jaltazo.yofotovr.util.ToastUtil;

import java.util.HashMap;

/**
 * 自定义分享模块
 * 
 */
public class CustomerPlatformShareActivity extends Activity implements AdapterView.OnItemClickListener, Handler.Callback, PlatformActionListener,
		View.OnClickListener {
	/**
	 * These values go in msg.what and choose the branch in handleMessage.
	 */
	private final static int MSG_TOAST = 1;
	private final static int MSG_ACTION_CCALLBACK = 2;
	private final static int MSG_CANCEL_NOTIFY = 3;
	// 分享消息的标题
	private String title;
	// 分享消息的内容
	private String content;
	// 分享图片所在url
	private String photoUrl;
	// 分享附带的URL
	private String shareUrl;
	// 分享的视频id
	private String videoId;
	private SharePlatAdapter adapter;
	private Button cancleBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_share_dialog);
		
		// Extras are read once here. A missing extra stays null, and string joining turns it into
		// the text "null".
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		photoUrl = getIntent().getStringExtra("photoUrl");
		shareUrl = getIntent().getStringExtra("shareUrl");
		videoId = getIntent().getStringExtra("videoId");

		adapter = new SharePlatAdapter(this);

		GridView lv = (GridView) findViewById(R.id.lvSharePlatformlist);
		cancleBtn = (Button) findViewById(R.id.cancleBtn);
		cancleBtn.setOnClickListener(this);

		// The adapter replaces "%s" with each platform's name, so every cell shows only that name.
		adapter.setText("%s");
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		// This registration is undone in onDestroy.
		VRApplication.add(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The Platform is the tag that SharePlatAdapter.getView set on this same rlTv view.
		TextView tv = (TextView) view.findViewById(R.id.rlTv);
		final Platform plat = (Platform) tv.getTag();
		if (plat != null) {
			Platform.ShareParams sp = shareParams(plat);
			// The listener is set before share so that the result comes back to this activity's
			// callbacks.
			plat.setPlatformActionListener(this);
			plat.share(sp);
		}
	}

	@SuppressWarnings("deprecation")
	private Platform.ShareParams shareParams(Platform plat) {

		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setVenueName("示例频道");
		sp.setShareType(4);

		sp.setSite(getString(R.string.app_name));
		sp.setTitle(title);
		// The link is appended to the text after a space: content "a" and shareUrl "b" give "a b".
		sp.setText(content + " " + shareUrl);
		sp.setImageUrl(photoUrl);
		sp.setUrl(shareUrl);
		return sp;
	}

	public void onCancel(Platform plat, int action) {
		Loger.e("onCancel");
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		// The arg1 codes are 1 for complete, 2 for error and 3 for cancel, matching the inner
		// switch in handleMessage.
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Loger.e("onComplete");
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	public void onError(Platform plat, int action, Throwable t) {
		Loger.e("onError");
		t.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		// The error message carries the Throwable rather than the Platform, because handleMessage
		// reads its class name.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);

		ShareSDK.logDemoEvent(4, plat);
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_TOAST: {
			String text = String.valueOf(msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_ACTION_CCALLBACK: {
			switch (msg.arg1) {
			case 1: {
				// 成功
				ToastUtil.showMessage(this, R.string.share_sucess, ToastUtil.SUCCESS);

			}
				break;
			case 2: {
				// 失败
				String expName = msg.obj.getClass().getSimpleName();
				// Exceptions are matched by simple class-name strings. The three Wechat names
				// share one message, the two Yixin names share another, and any other error falls
				// to "share_failed".
				if ("WechatClientNotExistException".equals(expName) || "WechatTimelineNotSupportedException".equals(expName)
						|| "WechatFavoriteNotSupportedException".equals(expName)) {
					// The text is found by string resource name at run time, and a notification is
					// shown only for a positive id.
					int resId = cn.sharesdk.framework.utils.R.getStringRes(this, "wechat_client_inavailable");
					if (resId > 0) {
						showNotification(2000, getString(resId));
					}
				} else if ("GooglePlusClientNotExistException".equals(expName)) {
					int resId = cn.sharesdk.framework.utils.R.getStringRes(this, "google_plus_client_inavailable");
					if (resId > 0) {
						showNotification(2000, getString(resId));
					}
				} else if ("QQClientNotExistException".equals(expName)) {
					int resId = cn.sharesdk.framework.utils.R.getStringRes(this, "qq_client_inavailable");
					if (resId > 0) {
						showNotification(2000, getString(resId));
					}
				} else if ("YixinClientNotExistException".equals(expName) || "YixinTimelineNotSupportedException".equals(expName)) {
					int resId = cn.sharesdk.framework.utils.R.getStringRes(this, "yixin_client_inavailable");
					if (resId > 0) {
						showNotification(2000, getString(resId));
					}
				} else {
					int resId = cn.sharesdk.framework.utils.R.getStringRes(this, "share_failed");
					if (resId > 0) {
						showNotification(2000, getString(resId));
					}
				}
			}
				break;
			case 3: {
				// 取消
				int resId = cn.sharesdk.framework.utils.R.getStringRes(this, "share_canceled");
				if (resId > 0) {
					showNotification(2000, getString(resId));
				}
			}
				break;
			}

		}
			break;
		case MSG_CANCEL_NOTIFY: {
			// The manager and id come from the delayed message that showNotification posts.
			NotificationManager nm = (NotificationManager) msg.obj;
			if (nm != null) {
				nm.cancel(msg.arg1);
			}
		}
			break;
		}
		return false;
	}

	private void showNotification(long cancelTime, String text) {
		try {
			Context app = getApplicationContext();
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// The id is fixed at 2147483647 / 13 + 1 = 165191050, so cancelling it first makes
			// each new notification replace the previous one.
			final int id = Integer.MAX_VALUE / 13 + 1;
			nm.cancel(id);

			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.ic_launcher, text, when);
			PendingIntent pi = PendingIntent.getActivity(app, 0, new Intent(), 0);
			notification.setLatestEventInfo(app, getString(R.string.app_name), text, pi);
			// FLAG_AUTO_CANCEL removes the notification when the user taps it.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(id, notification);

			// Every caller passes 2000, so the notification is withdrawn about two seconds later
			// through MSG_CANCEL_NOTIFY.
			if (cancelTime > 0) {
				Message msg = new Message();
				msg.what = MSG_CANCEL_NOTIFY;
				msg.obj = nm;
				msg.arg1 = id;
				UIHandler.sendMessageDelayed(msg, cancelTime, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cancel button closes the activity without sharing.
		case R.id.cancleBtn:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VRApplication.remove(this);
	}
}
