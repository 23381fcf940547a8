/*
 * Shows the details of one video and lets the user play, download, collect or share it. The video
 * arrives either as a serialized "video" extra or as separate extras around a videoId. In the
 * second case getVideoInfo fetches the record from the server and stores it in mVideo. mVideo is
 * the shared state: the download, share and play handlers and the image load in onResume all read
 * it. The share and play handlers fall back to the ad extras (adTitle, adUrl, playUrl, shareUrl)
 * while it is null. initViews must run before getVideoDate, because the request callbacks write
 * into the TextViews it looks up.
 */
package com.jaltazo.yofotovr.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltazo.baseapplication.utils.Loger;
import com.jaltazo.yofotovr.BaseActivity;
import com.jaltazo.yofotovr.R;
import com.jaltazo.yofotovr.bean.Video;
import com.jaltazo.yofotovr.beanjson.NormalJson;
import com.jaltazo.yofotovr.beanjson.PlayCountJson;
import com.jaltazo.yofotovr.conf.Urls;
import com.jaltazo.yofotovr.mdownloader.DownLoadService;
import com.jaltazo.yofotovr.mdownloader.MTD_Bean;
import com.jaltazo.yofotovr.sharesdk.CustomerPlatformShareActivity;
import com.jaltazo.yofotovr.util.FileUtils;
import com.jaltazo.yofotovr.util.ToastUtil;
import com.jaltazo.yofotovr.util.VRUtils;
import com.jaltazo.yofotovr.video.VideoPlayerActivity;
import com.jaltazo.yofotovr.widget.LoadingDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class VideoDetailActivity extends BaseActivity{
	
	/**
	 * Key for every server request and for download lookups. It is copied from mVideo when the
	 * "video" extra exists, otherwise read from the "videoId" extra.
	 */
	private String videoId;
	//要传入分享页面的参数
	private String adUrl;
	private String adTitle;
	
	
	ImageView imageView;
	RelativeLayout collectImage;
	RelativeLayout share_video;
	RelativeLayout videoDownload;
	RelativeLayout video_image_container;

	/**
	 * Last play count returned by getPlayTimes, kept as text.
	 */
	private String palyTime;
	/**
	 * Read only when no "video" extra was given. playVideo uses it only when adTitle is also
	 * present.
	 */
	private String playUrl;
	private String shareUrl;
	/**
	 * Serves as both the placeholder and the error image for each cover load. It is decoded in
	 * onCreate, before the first pre-draw callback can run.
	 */
	private Bitmap loadingBitmap;

	/**
	 * Stays null until getVideoInfo gets a reply with code 0 or 3, when the activity was started
	 * without a "video" extra.
	 */
	private Video mVideo;
	private TextView title;
	private TextView length;
	private TextView updatetime;
	private TextView playtimes;
	private TextView description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videodetail);
		// The share SDK is set up here, before any share page can be opened from this screen.
		ShareSDK.initSDK(this);
		// The "video" extra takes precedence; the five separate extras are read only when it is
		// absent.
		mVideo = (Video) getIntent().getSerializableExtra("video");
		if (mVideo == null) {
			videoId = getIntent().getStringExtra("videoId");
			adUrl = getIntent().getStringExtra("photoUrl");
			adTitle = getIntent().getStringExtra("title");
			playUrl = getIntent().getStringExtra("playUrl");
			shareUrl = getIntent().getStringExtra("shareUrl");
			Loger.e("videoId+++" + videoId);
		} else {
			videoId = mVideo.getVideoId();
		}
		// Views must exist before getVideoDate fills them and before pd is shown by getVideoInfo.
		initViews();
		loadingBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.video_big_defaut_bg_layer);
		getVideoDate();
	}
	/**
	 * With a Video in hand, this fills the text fields from it and asks the server only for the
	 * play count. Without one, it fetches the whole record by videoId. If both are null, the
	 * fields stay empty and no request is made.
	 */
	private void getVideoDate() {
		if (mVideo != null) {
			title.setText(mVideo.getLongTitle());
			length.setText(mVideo.getDuration()
					+ getResources().getText(
							R.string.video_item_unit_playTiem).toString());

			length.setText(mVideo.getDuration()
					+ getResources().getText(
							R.string.video_item_unit_playTiem).toString());

			updatetime.setText(VRUtils.getDataTime(mVideo.getLastModify()));

			length.setText(mVideo.getDuration()
					+ getResources().getText(
							R.string.video_item_unit_playTiem).toString());
			description.setText(mVideo.getContent());
			
			//获取视屏专门的播放次数
			getPlayTimes(videoId);

		} else {
			// 如果video为空，则通过videoId去服务器找数据
			if (videoId != null) {
				getVideoInfo(videoId);
			}
		}

	}
	
	/**
	 * Builds the loading dialog and wires every button. Both the dynamically added play button and
	 * its container start playback.
	 */
	private void initViews() {
		// This dialog is the one getVideoInfo shows. pdDismiss later drops it, so collectVideo has
		// to be able to rebuild it.
		pd = new LoadingDialog(this);
		pd.setDialogText(getResources().getString(R.string.data_loading));
		collectImage = (RelativeLayout) findViewById(R.id.icon_collect_empty);

		share_video = (RelativeLayout) findViewById(R.id.icon_share);
		share_video.setOnClickListener(shareListener);
		videoDownload = (RelativeLayout) findViewById(R.id.text_download);
		videoDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quotes in the id are doubled so the where clause stays one string literal. Any
				// existing row for this id, finished or not, blocks a second download task. mVideo
				// is the "video" extra, or the record getVideoInfo fetched by videoId; until there is
				// one, there is nothing to download.
				if (mVideo == null) {
					return;
				}
				List<MTD_Bean> result = db.findAllByWhere(MTD_Bean.class,"mtdId='"+String.valueOf(mVideo.getVideoId()).replace("'", "''")+"'");
				if(result!=null&&!result.isEmpty()){
					ToastUtil.showMessage(VideoDetailActivity.this, R.string.task_exists_failed, ToastUtil.FAILED);
				}else{
					// The row is saved before the service starts, and the service intent carries
					// no extras.
					MTD_Bean mb = new MTD_Bean(mVideo);
					db.save(mb);
					Intent serviceIntent = new Intent(VideoDetailActivity.this, DownLoadService.class);
					startService(serviceIntent);
					ToastUtil.showMessage(VideoDetailActivity.this, R.string.task_add_Success, ToastUtil.SUCCESS);
				}
			}
		});
		
		title = (TextView) findViewById(R.id.title);
		length = (TextView) findViewById(R.id.tv_time_len);
		playtimes = (TextView) findViewById(R.id.tv_play_times);
		updatetime = (TextView) findViewById(R.id.tv_pub_date);
		description = (TextView) findViewById(R.id.title_description);
		imageView = (ImageView) this.findViewById(R.id.play_init_imge);
		// The cover fills the screen width at a 2:1 ratio, e.g. a 1080 px wide screen gives 1080 x
		// 540. The pre-draw listeners then read these measured sizes.
		int galleryWidth = VRUtils.getScreenWidth(this);
		int galleryHeight = galleryWidth/2;
		imageView.getLayoutParams().width=galleryWidth;
		imageView.getLayoutParams().height=galleryHeight;
		video_image_container = (RelativeLayout) this
				.findViewById(R.id.videodetail_iv);
		// 动态初始化播放按钮
		ImageButton imageButton = new ImageButton(this);
		imageButton.setBackgroundResource(R.drawable.video_play_btn_big);
		// The button is centred both ways inside the cover container, on top of the image.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		video_image_container.addView(imageButton, layoutParams);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVideo(getUserNo(), videoId);
			}
		});
		
		//点击imageView也可以进行视频播放
		video_image_container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playVideo(getUserNo(), videoId);
			}
		});
		// Collecting posts to the server with the device id as userNo.
		collectImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				collectVideo(getUserNo(), videoId);
			}
		});
	}

	/**
	 * 分享按钮点击事件
	 */
	private View.OnClickListener shareListener = new View.OnClickListener() {
		// Hands the share page its fields from mVideo or, failing that, from the extras. videoId
		// is passed either way. In the fallback, the ad title also serves as the content.
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			if (mVideo != null) {
				bundle.putString("videoId", videoId);
				bundle.putString("title", mVideo.getShortTitle());
				bundle.putString("content", mVideo.getContent());
				bundle.putString("photoUrl", mVideo.getbImg());
				bundle.putString("shareUrl", mVideo.getShareUrl());
			} else {
				bundle.putString("videoId", videoId);
				bundle.putString("title", adTitle);
				bundle.putString("content", adTitle);
				bundle.putString("photoUrl", adUrl);
				bundle.putString("shareUrl", shareUrl);
			}
			intent.putExtras(bundle);
			intent.setClass(VideoDetailActivity.this,
					CustomerPlatformShareActivity.class);
			startActivity(intent);
		}
	};


	/**
	 * 通过videoId去得到数据
	 */
	private void getVideoInfo(String videoId) {
		// Sends a GET with the gr/mr/ar routing values and the videoId while the dialog is shown.
		// The dialog is dismissed on both success and failure. It is reached only from onCreate,
		// right after initViews created pd, so pd is set here.
		if (VRUtils.isNetworkConnected(this)) {
			pd.show();
			String url = Urls.BASEURL;
			AjaxParams params = new AjaxParams();
			params.put("gr", Urls.GR);
			params.put("mr", Urls.MR);
			params.put("ar", Urls.AR_FIND);
			params.put("videoId", videoId);
			fh.get(this, url, params, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					pdDismiss();
					Gson gson = new Gson();
					try {
						// The reply is parsed as NormalJson holding a list of Video. A parse
						// error, or an empty list with code 0 or 3, lands in the catch, and the
						// fields keep their previous text.
						NormalJson<List<Video>> videoJson = gson.fromJson(
								t.toString(),
								new TypeToken<NormalJson<List<Video>>>() {
								}.getType());
						final List<Video> data = videoJson.getResult();
						String msg = videoJson.getMessage();
						final FinalBitmap fb = FinalBitmap
								.create(VideoDetailActivity.this);
						fb.setExitTasksEarly(false);
						// The listener is added after the reply arrives, so it fires on the next
						// draw, when the measured size is known. isFirst limits it to one display.
						imageView.getViewTreeObserver().addOnPreDrawListener(
								new ViewTreeObserver.OnPreDrawListener() {
									boolean isFirst = true;

									@Override
									public boolean onPreDraw() {
										// This reads data.get(0) when the frame is drawn, so a
										// reply without a result (code 4) loads nothing.
										if (isFirst && data != null && !data.isEmpty()) {
											fb.display(imageView, data.get(0)
													.getbImg(), imageView
													.getMeasuredWidth(),
													imageView.getMeasuredHeight(),
													loadingBitmap,loadingBitmap);
											isFirst = false;
										}
										return true;
									}
								});
						// Codes 0 and 3 both adopt the first Video as mVideo and fill every field,
						// including the play count from the record. Code 4 shows the server
						// message. Any other code changes nothing.
						switch (videoJson.getCode()) {
						case 0:
							mVideo = data.get(0);
							title.setText(data.get(0).getShortTitle());
							length.setText(data.get(0).getDuration()
									+ getResources()
											.getText(
													R.string.video_item_unit_playTiem)
											.toString());

							length.setText(data.get(0).getDuration()
									+ getResources()
											.getText(
													R.string.video_item_unit_playTiem)
											.toString());
							updatetime.setText(VRUtils.getDataTime(data.get(0)
									.getLastModify()));

							description.setText(data.get(0).getContent());
							playtimes.setText(data.get(0).getPlayCount()
									+ getResources()
											.getText(
													R.string.video_item_unit_playCount)
											.toString());

							break;
						case 3:
							mVideo = data.get(0);
							title.setText(data.get(0).getShortTitle());
							length.setText(data.get(0).getDuration()
									+ getResources()
											.getText(
													R.string.video_item_unit_playTiem)
											.toString());

							updatetime.setText(VRUtils.getDataTime(data.get(0)
									.getLastModify()));

							description.setText(data.get(0).getContent());
							playtimes.setText(data.get(0).getPlayCount()
									+ getResources()
											.getText(
													R.string.video_item_unit_playCount)
											.toString());

							break;
						case 4:
							ToastUtil.showMessage(VideoDetailActivity.this,
									msg, ToastUtil.FAILED);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					super.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					pdDismiss();
					super.onFailure(t, errorNo, strMsg);
				}

			});
		} else {
			ToastUtil.showMessage(this, R.string.network_error, ToastUtil.FAILED);
		}
	}
	
	/**
	 * 得到播放次数
	 */
	private void getPlayTimes(String videoId) {
		// Sends a GET carrying the stored token as "code", or an empty string if none is stored.
		// No dialog is shown. Only a reply with code 0 updates the play-count text; a failed
		// request is silent.
		if (VRUtils.isNetworkConnected(this)) {
			String url = Urls.BASEURL;
			AjaxParams params = new AjaxParams();
			params.put("gr", Urls.GR);
			params.put("mr", Urls.MR);
			params.put("ar", Urls.AR_VIDEO_SEARCH_PLAYCOUNT);
			params.put("code", sp.get("token", "").toString());
			params.put("videoId", videoId);

			fh.get(url, params, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					Loger.e(t.toString());
					Gson gson = new Gson();
					try {
						// Parse errors are caught and printed, leaving the play count as it was.
						PlayCountJson resultJson = gson
								.fromJson(t.toString(),
										new TypeToken<PlayCountJson>() {
										}.getType());
						Loger.e("code==" + resultJson.getCode());
						int code = resultJson.getCode();
						if (code == 0) {
							palyTime = String.valueOf(resultJson.getPlayCount());
							Loger.e("playTimes==" + palyTime);
							playtimes.setText(palyTime+ 
									getResources()
									.getText(R.string.video_item_unit_playCount)
									.toString());

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					super.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {

					super.onFailure(t, errorNo, strMsg);
				}

			});
		} else {
			ToastUtil.showMessage(this, R.string.network_error, ToastUtil.FAILED);
		}
	}

	/**
	 * 收藏点击事件
	 * 
	 * @param userNo
	 * @param VideoId
	 */
	protected void collectVideo(String userNo, String VideoId) {
		// Shows the dialog, posts the collect request and reports the server message as a toast.
		// The routing values go in the query string and the rest in the form body.
		String url;
		if (VRUtils.isNetworkConnected(this)) {
			// A previous pdDismiss may have set pd to null, so the dialog is rebuilt before
			// showing.
			if (pd == null) {
				pd = new LoadingDialog(this);
				pd.setDialogText(getResources().getString(
						R.string.data_loading));
				pd.show();
			} else {
				pd.show();
			}
			url = Urls.BASEURL + "?gr=" + Urls.GR + "&mr=" + Urls.MR + "&ar="
					+ Urls.AR_VIDEO_COLLECT;
			AjaxParams params = new AjaxParams();
			params.put("code", sp.get("token", "").toString());
			String code = sp.get("token", "").toString();
			params.put("code", code);
			params.put("userNo", userNo);
			params.put("videoId", videoId);
			fh.post(url, params, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					pdDismiss();
					Gson gson = new Gson();
					try {
						NormalJson<List<Video>> collectJson = gson.fromJson(
								t.toString(),
								new TypeToken<NormalJson<List<Video>>>() {
								}.getType());
						Loger.e("code==" + collectJson.getCode());
						int code = collectJson.getCode();
						String msg = collectJson.getMessage();
						// Only code 0 counts as success; every other code shows the server message
						// as a failure.
						switch (code) {
						case 0:
							ToastUtil.showMessage(VideoDetailActivity.this, msg,
									ToastUtil.SUCCESS);
							break;
						default:

							ToastUtil.showMessage(VideoDetailActivity.this, msg,
									ToastUtil.FAILED);
							break;
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					super.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// A transport failure shows a generic busy message, since there is no server
					// message to show.
					ToastUtil.showMessage(VideoDetailActivity.this, R.string.service_busy, ToastUtil.FAILED);
					pdDismiss();
					super.onFailure(t, errorNo, strMsg);
				}

			});
		} else {
			ToastUtil.showMessage(this, R.string.network_error, ToastUtil.FAILED);
		}
	}

	/**
	 * 播放点击事件
	 * @param userNo
	 * @param videoId
	 */
	protected void playVideo(String userNo, String videoId) {
		// Posts a play record and launches the player at once, without waiting for the reply. The
		// reply only refreshes the play-count text when it returns code 0. Without a network,
		// neither the record nor the player is started.
		String url;
		if (VRUtils.isNetworkConnected(this)) {
			url = Urls.BASEURL + "?gr=" + Urls.GR + "&mr=" + Urls.MR + "&ar="
					+ Urls.AR_VIDEO_RECODER;
			AjaxParams params = new AjaxParams();
			params.put("userNo", userNo);
			params.put("videoId", videoId);
			String code = sp.get("token", "").toString();
			params.put("code", code);

			fh.post(url, params, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					
					Gson gson = new Gson();
					try {
						PlayCountJson playCountJson = gson
								.fromJson(t.toString(),
										new TypeToken<PlayCountJson>() {
										}.getType());
						Loger.e("code==" + playCountJson.getCode());
						int code = playCountJson.getCode();
						Loger.e("playCount=" + String.valueOf(playCountJson.getPlayCount()));
						if (code == 0) {
							String playCount = String.valueOf(playCountJson.getPlayCount());
							playtimes.setText(playCount + getResources()
									.getText(R.string.video_item_unit_playCount)
									.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Loger.e("playListeren==" + strMsg);
					super.onFailure(t, errorNo, strMsg);
				}
			});
			Intent intent = new Intent();
			intent.setClass(this, VideoPlayerActivity.class);
			// Only finished downloads match: downloadedSize must reach totalSize and totalSize
			// must be positive. So a row at 0/0 is skipped, while one at 500/500 is used.
			List<MTD_Bean> beans = db.findAllByWhere(MTD_Bean.class,"mtdId = '" + String.valueOf(videoId).replace("'", "''") + "' and downloadedSize >= totalSize and totalSize > 0");
			String localUrl = null;
			if(beans!=null&&!beans.isEmpty()){
				MTD_Bean bean = beans.get(0);
				// The local file is expected at <cache>/videoCache/<mtdId>.mp4. It is preferred
				// over the remote URL in both branches below.
				localUrl = FileUtils.getCachePath(this) + File.separator + "videoCache" + File.separator + bean.getMtdId() + ".mp4";
			}
			if (mVideo != null) {
				if(localUrl!=null){
					intent.putExtra("playUrl", localUrl);
				}else{
					intent.putExtra("playUrl", mVideo.getPlayUrl());
				}
				intent.putExtra("title", mVideo.getLongTitle());
			} else {
				// Without mVideo, extras are added only when both playUrl and adTitle exist.
				// Otherwise the player starts with no extras at all.
				if (playUrl != null && adTitle != null) {
					if(localUrl!=null){
						intent.putExtra("playUrl", localUrl);
					}else{
						intent.putExtra("playUrl", playUrl);
					}
					intent.putExtra("title", adTitle);
				}
			}
			startActivity(intent);
		} else {
			ToastUtil.showMessage(this, R.string.network_error, ToastUtil.FAILED);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate, so imageView and loadingBitmap are already set.
		final FinalBitmap fb = FinalBitmap.create(this);
		fb.setExitTasksEarly(false);
		// This runs on every resume and adds a new one-shot listener each time, which removes
		// itself once it has run. When mVideo is null, nothing is loaded here; getVideoInfo loads
		// the image instead.
		imageView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					boolean isFirst = true;

					@Override
					public boolean onPreDraw() {
						if (isFirst) {
							// ImageView 被加载到activity之后在这个方法中可以得到他的宽和高
							if (mVideo != null) {
								// Waiting for pre-draw means the measured size is no longer zero,
								// so the loader gets the 2:1 size set in initViews.
								fb.display(imageView, mVideo.getbImg(), imageView.getMeasuredWidth(), imageView.getMeasuredHeight(),loadingBitmap,loadingBitmap);
							}

							isFirst = false;
							imageView.getViewTreeObserver().removeOnPreDrawListener(this);
						}
						return true;
					}
				});
	}
	/**
	 * Returns the device id from VRUtils, or null when encoding fails. Callers pass that null on
	 * as userNo.
	 */
	private String getUserNo() {
		String userNo = null;
		try {
			userNo = VRUtils.getUUID(this);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return userNo;
	}
	
	/**
	 * Returns a fixed label for each listed action code, some matched by Platform constant and
	 * some by literal number. Any other value yields "UNKNOWN".
	 */
	public static String actionToString(int action) {
		switch (action) {
			case Platform.ACTION_AUTHORIZING: return "ACTION_AUTHORIZING";
			case 2: return "ACTION_GETTING_FRIEND_LIST";
			case 6: return "ACTION_FOLLOWING_USER";
			case 5: return "ACTION_SENDING_DIRECT_MESSAGE";
			case 7: return "ACTION_TIMELINE";
			case 8: return "ACTION_USER_INFOR";
			case Platform.ACTION_SHARE: return "ACTION_SHARE";
		}
		return "UNKNOWN";
	}
	/**
	 * Nulling pd makes repeated calls harmless. It also forces collectVideo to build a fresh
	 * dialog next time.
	 */
	public void pdDismiss() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}


}
