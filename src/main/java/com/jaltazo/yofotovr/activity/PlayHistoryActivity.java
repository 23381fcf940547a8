/*
 * Shows the device user's play history in a pull-to-refresh list and lets the user select entries
 * and delete them on the server. onCreate builds the list, adapter and bottom toolbar; attaching
 * to the window and each pull call queryHistoryVideo, which refills the videos list from the
 * server's reply. The title's right button toggles edit mode, in which the toolbar's select-all
 * and delete buttons work with the adapter and selectedVideos. Delete asks for confirmation, then
 * sends one clear request when every entry is selected, or one delete request per selected video.
 * All three requests share the progress dialog pd, the token from sp and the user number from
 * getUserNo.
 */
package com.jaltazo.yofotovr.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jaltazo.baseapplication.config.AppConfig;
import com.jaltazo.baseapplication.utils.Loger;
import com.jaltazo.baseapplication.widget.SimpleToolBar;
import com.jaltazo.yofotovr.BaseActivity;
import com.jaltazo.yofotovr.R;
import com.jaltazo.yofotovr.adapter.PlayHistoryAdapter;
import com.jaltazo.yofotovr.adapter.VideoClickMode;
import com.jaltazo.yofotovr.bean.Video;
import com.jaltazo.yofotovr.beanjson.NormalJson;
import com.jaltazo.yofotovr.conf.Urls;
import com.jaltazo.yofotovr.util.ToastUtil;
import com.jaltazo.yofotovr.util.VRUtils;
import com.jaltazo.yofotovr.widget.WarnDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Description of the class:播放历史Activity
 */
public class PlayHistoryActivity extends BaseActivity {

	/** The mPullToRefreshListView. */
	private PullToRefreshListView mPullToRefreshListView;
	/** The videos. */
	private List<Video> videos;
	/** The selected videos. */
	private List<Video> selectedVideos;
	/** The listview. */
	private ListView listView;
	/** The adapter. */
	private PlayHistoryAdapter adapter;
	/** The right button. */
	private Button rightButton;
	/** The toolbar. */
	private SimpleToolBar toolbar;
	/** The is select all. */
	private boolean isSelectAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_history);
		// The list is built before the toolbar, but each method's listeners use fields the other
		// sets; those listeners only run after both methods have finished.
		initPullToRefreshListView();
		initToolBar();
	}

	/**
	 * 初始化下拉刷新列表
	 */
	private void initPullToRefreshListView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh_history);
		videos = new ArrayList<Video>();
		selectedVideos = new ArrayList<Video>();
		listView = mPullToRefreshListView.getRefreshableView();
		listView.setDivider(null);
		listView.setSelector(R.drawable.transparent);
		listView.setCacheColorHint(Color.TRANSPARENT);

		// The footer is added before the adapter is set below, which older ListView versions
		// require, and is then kept hidden.
		LinearLayout footer = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.footer, null);
		footer.setId(0);
		listView.addFooterView(footer);
		footer.setVisibility(View.GONE);

		// videos and selectedVideos are assigned only once, above, and after that are only changed
		// in place.
		adapter = new PlayHistoryAdapter(videos, selectedVideos, this);

		adapter.setOnHistoryGridAdapterNotifyCompleteListener(new PlayHistoryAdapter.OnHistoryGridAdapterNotifyCompleteListener() {

			@Override
			public void OnHistoryGridAdapterNotifyComplete(boolean isEmpty,
					boolean isAllSelected) {
				// An empty list leaves edit mode: the edit icon comes back, the toolbar hides and
				// the adapter returns to NORMAL.
				if (isEmpty) {
					rightButton.setBackgroundResource(R.drawable.titlebar_edit_selector);
					toolbar.setVisibility(View.GONE);
					adapter.setMode(VideoClickMode.NORMAL);
				} else {
					// Child 0 is the select-all button, whose label shows the action the next tap
					// will take.
					TextView textView = (TextView) toolbar.getChildAt(0);
					if (isAllSelected) {
						textView.setText(R.string.deselect_all);
					} else {
						textView.setText(R.string.select_all);
					}
					// Keeping the flag in step means the next toolbar tap toggles from the
					// adapter's real state, not from a stale one.
					isSelectAll = isAllSelected;
				}
			}
		});
		mPullToRefreshListView.setAdapter(adapter);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Each pull reads the user number again through getUserNo.
						queryHistoryVideo(getUserNo());
					}
				});

		// When the list has no rows, the view shows this centred text.
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(R.string.no_record);
		mPullToRefreshListView.setEmptyView(tv);

	}

	/**
	 * 获取用户编号
	 * 
	 * @return String
	 */
	private String getUserNo() {
		// If the exception is thrown, null is returned and callers send it on as the userNo
		// parameter.
		String userNo = null;
		try {
			userNo = VRUtils.getUUID(this);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return userNo;
	}

	/**
	 * 关闭进度对话框
	 */
	public void pdDismiss() {
		// pd is shared by all requests, so this guard only covers the case where it was never
		// created.
		if (pd != null) {
			pd.dismiss();
		}
	}

	/**
	 * 获取历史记录列表
	 * 
	 * @param userNo
	 */
	protected void queryHistoryVideo(String userNo) {
		// With no network, the method shows a toast and stops the refresh so the pull animation
		// does not keep spinning.
		if (VRUtils.isNetworkConnected(this)) {

			pd.setDialogText(getResources().getString(R.string.refresh_list));
			pd.show();
			// This is a GET request: gr, mr and ar select the query action, and userNo and the
			// stored token go as parameters; a missing token is sent as an empty string.
			String url = Urls.BASEURL;
			AjaxParams params = new AjaxParams();
			params.put("gr", Urls.GR);
			params.put("mr", Urls.MR);
			params.put("ar", Urls.AR_VIDEO_RECODER_QUERY);
			params.put("userNo", userNo);
			String code = sp.get("token", "").toString();
			params.put("code", code);
			fh.get(this, url, params, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					pdDismiss();
					Gson gson = new Gson();
					try {
						// A TypeToken is needed because Gson cannot see the generic List<Video>
						// type from a class literal.
						NormalJson<List<Video>> historyJson = gson.fromJson(
								t.toString(),
								new TypeToken<NormalJson<List<Video>>>() {
								}.getType());
						Loger.e("code==" + historyJson.getCode());
						int code = historyJson.getCode();
						String msg = historyJson.getMessage();
						List<Video> vs = historyJson.getResult();
						// A null result can come with any code. Stopping the refresh here ends the
						// pull animation for a null result and for any code but 0, since only case 0
						// completes it otherwise.
						if (vs == null || code != 0) {
							mPullToRefreshListView.onRefreshComplete();
						}
						// Code 0 replaces the whole list, code 1 shows the server's message, and
						// any other code only ends the refresh, as done above.
						switch (code) {
						case 0:
							// Clearing and refilling the existing list keeps the adapter on the
							// same object; a null result leaves the list empty.
							videos.clear();
							if (vs != null) {
								videos.addAll(vs);
							}
							adapter.notifyDateSetChanged();
							mPullToRefreshListView.onRefreshComplete();
							break;
						case 1:
							ToastUtil.showMessage(PlayHistoryActivity.this, msg,
									ToastUtil.FAILED);
							break;
						default:
							break;
						}
					} catch (Exception e) {
						// A body that is not a reply ends the refresh as a failed request does.
						e.printStackTrace();
						mPullToRefreshListView.onRefreshComplete();
					}
					super.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					ToastUtil.showMessage(PlayHistoryActivity.this,
							R.string.service_busy, ToastUtil.FAILED);
					pdDismiss();
					mPullToRefreshListView.onRefreshComplete();
					super.onFailure(t, errorNo, strMsg);
				}

			});
		} else {
			ToastUtil.showMessage(this, R.string.network_error,
					ToastUtil.FAILED);
			mPullToRefreshListView.onRefreshComplete();
		}

	}

	/**
	 * 删除历史记录
	 * 
	 * @param userNo
	 * @param videoId
	 */
	private void removePlayHistory(String userNo, String videoId,
			final Video video) {
		if (VRUtils.isNetworkConnected(this)) {
			// gr, mr and ar go in the URL query; the token, userNo and videoId go in the POST
			// body.
			StringBuilder url_str = new StringBuilder();
			url_str.append(Urls.BASEURL).append("?").append("gr=")
					.append(Urls.GR).append("&mr=").append(Urls.MR)
					.append("&ar=").append(Urls.AR_VIDEO_RECODER_DEL);
			String url = url_str.toString();
			pd.setDialogText(getResources().getString(R.string.delete_video));
			pd.show();
			AjaxParams params = new AjaxParams();
			params.put("code", sp.get("token", "").toString());
			params.put("userNo", userNo);
			params.put("videoId", videoId);
			Loger.e("userNo==" + userNo);
			Loger.e("videoId==" + videoId);
			fh.post(url, params, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					pdDismiss();
					Loger.e("" + t.toString());
					Gson gson = new Gson();
					try {
						NormalJson<String> njson = gson.fromJson(t.toString(),
								new TypeToken<NormalJson<String>>() {
								}.getType());
						String msg = njson.getMessage();
						switch (njson.getCode()) {
						case 0:
							// The exact Video object the user selected is removed from videos; the
							// reply does not say which entry it deleted.
							videos.remove(video);
							ToastUtil.showMessage(PlayHistoryActivity.this,
									msg, ToastUtil.SUCCESS);
							adapter.notifyDateSetChanged();
							mPullToRefreshListView.onRefreshComplete();
							break;
						// Codes 1 and 2 are handled the same way, by showing the server's message
						// as a failure.
						case 1:
							ToastUtil.showMessage(PlayHistoryActivity.this,
									msg, ToastUtil.FAILED);
							break;
						case 2:
							ToastUtil.showMessage(PlayHistoryActivity.this,
									msg, ToastUtil.FAILED);
							break;

						default:
							break;
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					super.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					ToastUtil.showMessage(PlayHistoryActivity.this,
							R.string.service_busy, ToastUtil.FAILED);
					pdDismiss();
					// On failure the list is only redrawn; videos is unchanged.
					adapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
					super.onFailure(t, errorNo, strMsg);
				}
			});
		} else {
			ToastUtil.showMessage(this, R.string.network_error,
					ToastUtil.FAILED);
		}
	}

	/**
	 * 清空观看历史
	 * 
	 * @param userNo
	 */
	private void clearPlayHistory(String userNo) {
		if (VRUtils.isNetworkConnected(this)) {
			// The URL is built the same way as the single delete, with the clear action, and the
			// body has no videoId.
			StringBuilder url_str = new StringBuilder();
			url_str.append(Urls.BASEURL).append("?").append("gr=")
					.append(Urls.GR).append("&mr=").append(Urls.MR)
					.append("&ar=").append(Urls.AR_VIDEO_RECODER_CLEAR);
			String url = url_str.toString();
			pd.setDialogText(getResources().getString(R.string.delete_video));
			pd.show();
			AjaxParams params = new AjaxParams();
			params.put("code", sp.get("token", "").toString());
			params.put("userNo", userNo);
			fh.post(url, params, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					pdDismiss();
					Gson gson = new Gson();
					try {
						NormalJson<String> njson = gson.fromJson(t.toString(),
								new TypeToken<NormalJson<String>>() {
								}.getType());
						String msg = njson.getMessage();
						switch (njson.getCode()) {
						case 0:
							// Success empties the whole local list instead of loading it again.
							videos.clear();
							ToastUtil.showMessage(PlayHistoryActivity.this,
									msg, ToastUtil.SUCCESS);
							adapter.notifyDateSetChanged();
							mPullToRefreshListView.onRefreshComplete();
							break;
						case 1:
							ToastUtil.showMessage(PlayHistoryActivity.this,
									msg, ToastUtil.FAILED);
							break;
						case 2:
							ToastUtil.showMessage(PlayHistoryActivity.this,
									msg, ToastUtil.FAILED);
							break;

						default:
							break;
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					super.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					ToastUtil.showMessage(PlayHistoryActivity.this,
							R.string.service_busy, ToastUtil.FAILED);
					pdDismiss();
					adapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
					super.onFailure(t, errorNo, strMsg);
				}
			});
		} else {
			ToastUtil.showMessage(this, R.string.network_error,
					ToastUtil.FAILED);
		}
	}

	/**
	 * 初始化底部编辑工具栏（全选、删除）
	 */
	private void initToolBar() {
		toolbar = (SimpleToolBar) findViewById(R.id.toolbar_history);
		// The two labels come in the order select-all, then delete; the code takes ids 0 and 1
		// below to be those two buttons.
		toolbar.setData(new String[] {
				getResources().getString(R.string.select_all),
				getResources().getString(R.string.delete) }, null,
				R.drawable.favorite_toolbar_bg_selector);
		toolbar.setBackgroundResource(R.drawable.favorite_toolbar_bg);
		// The bar's height is one twelfth of the screen height, so a 1920 px screen gives 160 px.
		toolbar.getLayoutParams().height = AppConfig.SCREENHEIGHT / 12;
		Button selectAllButton = (Button) toolbar.findViewById(0);
		Button deleteButton = (Button) toolbar.findViewById(1);
		int sideMargin = getResources().getDimensionPixelOffset(
				R.dimen.favorite_toolbar_item_sideMargin);
		int midleMargin = getResources().getDimensionPixelOffset(
				R.dimen.favorite_toolbar_item_midleMargin);
		int topMargin = getResources().getDimensionPixelOffset(
				R.dimen.favorite_toolbar_item_topMargin);
		int textSize = getResources().getDimensionPixelOffset(
				R.dimen.favorite_toolbar_item_textsize);
		// The size is already in pixels, so COMPLEX_UNIT_PX stops it being scaled a second time.
		selectAllButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// The margins that follow put sideMargin on the outer edges and midleMargin between the
		// two buttons.
		deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		((LinearLayout.LayoutParams) selectAllButton.getLayoutParams())
				.setMargins(sideMargin, topMargin, midleMargin, topMargin);
		((LinearLayout.LayoutParams) deleteButton.getLayoutParams())
				.setMargins(midleMargin, topMargin, sideMargin, topMargin);
		toolbar.setOnToolBarItemClickListener(new SimpleToolBar.OnToolBarItemClickListener() {

			@Override
			public void onClick(int index) {
				switch (index) {
				// Tapping select-all flips isSelectAll and passes it to the adapter, and the label
				// changes to the opposite action.
				case 0:
					TextView textView = (TextView) toolbar.getChildAt(index);
					if (isSelectAll) {
						textView.setText(R.string.select_all);
					} else {
						textView.setText(R.string.deselect_all);
					}
					isSelectAll = !isSelectAll;
					adapter.setSelectAll(isSelectAll);
					adapter.notifyDateSetChanged();
					break;
				case 1:
					// With nothing selected, delete does nothing. If 5 videos are shown and all 5
					// are selected, one clear request is sent; if 3 of them are selected, three
					// delete requests are sent.
					if (selectedVideos.size() != 0) {
						if (videos.size() == selectedVideos.size()) {
							showClearDialog();
						} else {
							showRemoveDialog();
						}
					}
					break;
				default:
					break;

				}
			}

		});
	}

	/**
	 * 显示清空历史确认对话框
	 */
	private void showClearDialog() {
		WarnDialog.Builder builder = new WarnDialog.Builder(PlayHistoryActivity.this);
		builder.setIcon(R.drawable.warning_frame);
		builder.setTitle(getResources().getString(R.string.cozy_prompt));
		builder.setMessage(getResources().getString(R.string.prompt_playhistory));
		// The positive slot carries the cancel label and only dismisses the dialog; the negative
		// slot carries ok and starts the clear.
		builder.setPositiveButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.ok,
				new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The clear request runs asynchronously, so the redraw and refresh-complete calls
				// that follow run before the reply arrives; the list only changes in the request's
				// success handler.
				clearPlayHistory(getUserNo());
				adapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
				dialog.dismiss();
			}
		});
		WarnDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Same dialog as the clear dialog, with the same message, but confirming sends one delete
	 * request for each selected video.
	 */
	private void showRemoveDialog() {
		WarnDialog.Builder builder = new WarnDialog.Builder(PlayHistoryActivity.this);
		builder.setIcon(R.drawable.warning_frame);
		builder.setTitle(getResources().getString(R.string.cozy_prompt));
		builder.setMessage(getResources().getString(R.string.prompt_playhistory));
		builder.setPositiveButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.ok,
				new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The loop does not wait between requests. Each request shows the shared pd again,
				// and each successful reply removes its own video from videos.
				for (Video v : selectedVideos) {
					String videoId = v.getVideoId();
					removePlayHistory(getUserNo(), videoId, v);
				}
				adapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
				dialog.dismiss();
			}
		});
		WarnDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * This sets up the title bar's text and its right button, which switches edit mode on and off.
	 */
	@Override
	protected void initTitleView() {
		tb.getCenterTextView().setText(R.string.playhistory);
		rightButton = tb.getRightButton();
		// videos is only null before initPullToRefreshListView has run, and then the edit button
		// stays hidden.
		if (videos != null) {
			rightButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.GONE);
		}
		rightButton.setBackgroundResource(R.drawable.titlebar_edit_selector);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whether the toolbar is visible decides the mode: if it is hidden, edit mode
				// starts and the icon becomes cancel; if it is shown, edit mode ends.
				if (toolbar.getVisibility() == View.GONE) {
					rightButton
							.setBackgroundResource(R.drawable.titlebar_cancle_selector);
					toolbar.setVisibility(View.VISIBLE);
					adapter.setMode(VideoClickMode.EDIT);
				} else {
					rightButton
							.setBackgroundResource(R.drawable.titlebar_edit_selector);
					toolbar.setVisibility(View.GONE);
					adapter.setMode(VideoClickMode.NORMAL);
				}
				adapter.notifyDateSetChanged();
			}
		});

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (VRUtils.isNetworkConnected(this)) {
			// Starting the refresh here shows it, and the history is loaded once the window and
			// views exist (the served PullToRefresh fires no listener for a refresh started in
			// code); passing false starts it without scrolling to the header.
			mPullToRefreshListView.setRefreshing(false);
			queryHistoryVideo(getUserNo());
		} else {
			// With no network at attach time, nothing is loaded until the user pulls to refresh.
			ToastUtil.showMessage(this, R.string.network_error,
					ToastUtil.FAILED);
		}
	}

}
