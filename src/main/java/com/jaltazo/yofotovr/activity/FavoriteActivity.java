/*
 * Shows the user's saved videos in a pull-to-refresh list and lets them delete some or all of
 * them. A title-bar button shows or hides a two-item toolbar and switches the adapter between
 * normal and edit mode. The toolbar's select-all and delete items act on the videos and
 * selectedVideos lists, which are the same list objects given to the adapter, so each server reply
 * edits them in place and then calls notifyDataSetChanged. The list loads when the window is
 * attached and on each pull, through queryVideoFavorite. Deletes go through removeVideoCollect,
 * one request per video, or through clearVideoCollect when every video is selected. Each request
 * shows the shared progress dialog, and both of its callbacks dismiss it.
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
import com.jaltazo.yofotovr.adapter.FavoriteGridAdapter;
import com.jaltazo.yofotovr.adapter.VideoClickMode;
import com.jaltazo.yofotovr.bean.Video;
import com.jaltazo.yofotovr.beanjson.BaseJson;
import com.jaltazo.yofotovr.beanjson.NormalJson;
import com.jaltazo.yofotovr.conf.Urls;
import com.jaltazo.yofotovr.util.ToastUtil;
import com.jaltazo.yofotovr.util.VRUtils;
import com.jaltazo.yofotovr.widget.LoadingDialog;
import com.jaltazo.yofotovr.widget.WarnDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 收藏列表
 */
public class FavoriteActivity extends BaseActivity {

	/**
	 * Wraps the ListView; onRefreshComplete must be called after each request, or the pull spinner
	 * keeps turning.
	 */
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Handed to the adapter when it is built and read by the delete item; nothing in this class
	 * adds to it.
	 */
	private List<Video> selectedVideos;
	private FavoriteGridAdapter adapter;
	/**
	 * Backing list of the adapter; it is only changed in place (clear, addAll, remove), never
	 * reassigned, so the adapter always sees the current contents.
	 */
	private List<Video> videos;
	private ListView listview;
	private SimpleToolBar toolbar;
	private Button rightButton;
	/**
	 * Whether select-all is active; toolbar item 0 flips it, and the adapter callback resets it
	 * from the adapter's own all-selected flag.
	 */
	private boolean isSelectAll;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
		// Builds the lists and adapter that the toolbar listener set up next uses when it is
		// clicked.
		initPullToRefreshView();
		initToolBar();
	}

	private void initToolBar() {
		toolbar = (SimpleToolBar) findViewById(R.id.toolbar_favorite);
		toolbar.setData(new String[] { getResources().getString(R.string.select_all), getResources().getString(R.string.delete) }, null,
				R.drawable.favorite_toolbar_bg_selector);
		toolbar.setBackgroundResource(R.drawable.favorite_toolbar_bg);
		// Toolbar height is one twelfth of the screen height in integer pixels; for example, 1920
		// / 12 gives 160.
		toolbar.getLayoutParams().height = AppConfig.SCREENHEIGHT / 12;
		// Items are looked up by ids 0 and 1, the same indexes that the click listener below
		// handles.
		Button selectAllButton = (Button) toolbar.findViewById(0);
		Button deleteButton = (Button) toolbar.findViewById(1);
		int sideMargin = getResources().getDimensionPixelOffset(R.dimen.favorite_toolbar_item_sideMargin);
		int midleMargin = getResources().getDimensionPixelOffset(R.dimen.favorite_toolbar_item_midleMargin);
		int topMargin = getResources().getDimensionPixelOffset(R.dimen.favorite_toolbar_item_topMargin);
		int textSize = getResources().getDimensionPixelOffset(R.dimen.favorite_toolbar_item_textsize);
		// The size is already converted to pixels by getDimensionPixelOffset, so it is set in
		// pixel units and not scaled again.
		selectAllButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		((LinearLayout.LayoutParams) selectAllButton.getLayoutParams()).setMargins(sideMargin, topMargin, midleMargin, topMargin);
		((LinearLayout.LayoutParams) deleteButton.getLayoutParams()).setMargins(midleMargin, topMargin, sideMargin, topMargin);
		// 设置监听器
		toolbar.setOnToolBarItemClickListener(new SimpleToolBar.OnToolBarItemClickListener() {

			@Override
			public void onClick(int index) {
				switch (index) {
				case 0:// 全选
					// The label shows what the next tap will do, so it is chosen from the old
					// isSelectAll before that flag is flipped.
					TextView textView0 = (TextView) toolbar.getChildAt(index);
					if (isSelectAll) {
						textView0.setText(R.string.select_all);
					} else {
						textView0.setText(R.string.deselect_all);
					}
					isSelectAll = !isSelectAll;
					adapter.setSelectAll(isSelectAll);
					adapter.notifyDataSetChanged();
					break;
				case 1:// 删除
					// With nothing selected, the delete item does nothing.
					if (selectedVideos.size() != 0) {
						// 全部删除
						if (videos.size() == selectedVideos.size()) {
							WarnDialog.Builder builder = new WarnDialog.Builder(FavoriteActivity.this);
							builder.setIcon(R.drawable.warning_frame);
							builder.setTitle(getResources().getString(R.string.cozy_prompt));
							builder.setMessage(getResources().getString(R.string.prompt_content));
							// The positive slot has the cancel label and only closes the dialog;
							// the confirming action is on the negative slot.
							builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The list is only emptied in the clear request's success
									// callback, so this notify runs before the server replies.
									clearVideoCollect(getUserNo());
									adapter.notifyDataSetChanged();
									mPullToRefreshListView.onRefreshComplete();
									dialog.dismiss();
								}
							});
							builder.create().show();
						} else {
							WarnDialog.Builder builder = new WarnDialog.Builder(FavoriteActivity.this);
							builder.setIcon(R.drawable.warning_frame);
							builder.setTitle(getResources().getString(R.string.cozy_prompt));
							builder.setMessage(getResources().getString(R.string.prompt_content));
							builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Sends one request per selected video; each success callback
									// removes its own video from videos.
									for (Video v : selectedVideos) {
										String videoId = v.getVideoId();
										removeVideoCollect(getUserNo(), videoId, v);
									}
									adapter.notifyDataSetChanged();
									mPullToRefreshListView.onRefreshComplete();
									dialog.dismiss();
								}
							});
							builder.create().show();
						}

					}
					break;
				default:
					break;
				}
			}
		});
	}

	private void initPullToRefreshView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh_favorite);
		// Both lists exist before the adapter is built, because the adapter is given these
		// objects.
		videos = new ArrayList<Video>();
		selectedVideos = new ArrayList<Video>();
		listview = mPullToRefreshListView.getRefreshableView();
		listview.setDivider(null);
		listview.setSelector(R.drawable.transparent);
		listview.setCacheColorHint(Color.TRANSPARENT);
		// 添加到listview中尾布局
		LinearLayout footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.footer, null);
		footer.setId(0);
		listview.addFooterView(footer);
		// The footer stays attached to the list but hidden.
		footer.setVisibility(View.GONE);
		adapter = new FavoriteGridAdapter(videos, selectedVideos, this);
		adapter.setOnFavoriteGridAdapterNotifyCompleteListener(new FavoriteGridAdapter.OnFavoriteGridAdapterNotifyCompleteListener() {

			@Override
			public void onFavoriteGridAdapterNotifyComplete(boolean isEmpty, boolean isAllSelected) {
				// An empty list ends edit mode: the title button goes back to the edit icon, the
				// toolbar hides and the adapter returns to normal mode.
				if (isEmpty) {
					rightButton.setBackgroundResource(R.drawable.titlebar_edit_selector);
					toolbar.setVisibility(View.GONE);
					adapter.setMode(VideoClickMode.NORMAL);
				} else {
					TextView textView0 = (TextView) toolbar.getChildAt(0);
					if (isAllSelected) {
						textView0.setText(R.string.deselect_all);
					} else {
						textView0.setText(R.string.select_all);
					}
					// Keeps the label and the flag in step when the user checks or unchecks every
					// row by hand.
					isSelectAll = isAllSelected;
				}
			}
		});
		mPullToRefreshListView.setAdapter(adapter);
		// 设置监听器
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				queryVideoFavorite(getUserNo());
			}
		});
		// Shown by the refresh view in place of the list whenever the adapter has no rows.
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(R.string.no_record);
		mPullToRefreshListView.setEmptyView(tv);
	}

	private String getUserNo() {
		// Stays null if getUUID throws; callers send that value on unchanged.
		String userNo = null;
		try {
			userNo = VRUtils.getUUID(this);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return userNo;
	}

	// 删除收藏的视频
	private void removeVideoCollect(String userNo, String videoId, final Video video) {
		// 判断网络是否畅通
		if (VRUtils.isNetworkConnected(this)) {
			// The action is chosen by the query string, while the token, userNo and videoId go in
			// the POST body.
			String url = Urls.BASEURL + "?gr=" + Urls.GR + "&mr=" + Urls.MR + "&ar=" + Urls.AR_VIDEO_COLLECT_DEL;
			pd.setDialogText(getResources().getString(R.string.delete_video));
			pd.show();
			AjaxParams params = new AjaxParams();
			// The token is read from sp, and an empty string is sent when it is absent.
			params.put("code", sp.get("token", "").toString());
			params.put("userNo", userNo);
			params.put("videoId", videoId);
			fh.post(url, params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					// The dialog is dismissed first, so it closes even when the reply cannot be
					// parsed.
					pdDismiss();
					Gson gson = new Gson();
					try {
						BaseJson njson = gson.fromJson(t.toString(), new TypeToken<BaseJson>() {
						}.getType());
						int code = njson.getCode();
						String msg = njson.getMessage();
						// Code 0 removes this exact video object from the list and shows the
						// server's message as success; codes 1 and 2 show it as failure; any other
						// code changes nothing on screen.
						switch (code) {
						case 0:
							videos.remove(video);
							ToastUtil.showMessage(FavoriteActivity.this, msg, ToastUtil.SUCCESS);
							adapter.notifyDataSetChanged();
							mPullToRefreshListView.onRefreshComplete();
							break;
						case 1:
							ToastUtil.showMessage(FavoriteActivity.this, msg, ToastUtil.FAILED);
							break;
						case 2:
							ToastUtil.showMessage(FavoriteActivity.this, msg, ToastUtil.FAILED);
							break;

						default:
							break;
						}
						super.onSuccess(t);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Loger.e("" + t.toString());
					ToastUtil.showMessage(FavoriteActivity.this, R.string.service_busy, ToastUtil.FAILED);
					pdDismiss();
					adapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
					super.onFailure(t, errorNo, strMsg);
				}
			});
		} else {
			ToastUtil.showMessage(this, R.string.network_error, ToastUtil.FAILED);
		}
	}

	// 清空收藏夹
	private void clearVideoCollect(String userNo) {
		// 判断网络是否畅通
		if (VRUtils.isNetworkConnected(this)) {
			// Same request shape as a single delete, but without a videoId, so it covers the whole
			// saved list.
			String url = Urls.BASEURL + "?gr=" + Urls.GR + "&mr=" + Urls.MR + "&ar=" + Urls.AR_VIDEO_COLLECT_CLEAR;
			pd.setDialogText(getResources().getString(R.string.delete_video));
			pd.show();
			AjaxParams params = new AjaxParams();
			params.put("code", sp.get("token", "").toString());
			params.put("userNo", userNo);
			fh.post(url, params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					pdDismiss();
					Loger.e("" + t.toString());
					Gson gson = new Gson();
					try {
						BaseJson njson = gson.fromJson(t.toString(), new TypeToken<BaseJson>() {
						}.getType());
						int code = njson.getCode();
						String msg = njson.getMessage();
						Loger.e("code=====" + code);
						switch (code) {
						case 0:
							// Empties the whole local list only after the server confirms with
							// code 0.
							videos.clear();
							ToastUtil.showMessage(FavoriteActivity.this, msg, ToastUtil.SUCCESS);
							adapter.notifyDataSetChanged();
							mPullToRefreshListView.onRefreshComplete();
							break;
						case 1:
							ToastUtil.showMessage(FavoriteActivity.this, msg, ToastUtil.FAILED);
							break;
						case 2:
							ToastUtil.showMessage(FavoriteActivity.this, msg, ToastUtil.FAILED);
							break;

						default:
							break;
						}
						super.onSuccess(t);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					ToastUtil.showMessage(FavoriteActivity.this, R.string.service_busy, ToastUtil.FAILED);
					pdDismiss();
					adapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
					super.onFailure(t, errorNo, strMsg);
				}
			});
		} else {
			ToastUtil.showMessage(this, R.string.network_error, ToastUtil.FAILED);
		}
	}

	// 查询收藏的视频
	protected void queryVideoFavorite(String userNo) {
		// 判断网络是否畅通
		if (VRUtils.isNetworkConnected(this)) {
			pd.setDialogText(getResources().getString(R.string.refresh_list));
			pd.show();
			// Unlike the delete calls, gr, mr and ar are sent here as GET parameters rather than
			// being built into the URL.
			String url = Urls.BASEURL;
			AjaxParams params = new AjaxParams();
			params.put("gr", Urls.GR);
			params.put("mr", Urls.MR);
			params.put("ar", Urls.AR_VIDEO_COLLECT_QUERY);
			String code = sp.get("token", "").toString();
			params.put("code", code);
			params.put("userNo", userNo);
			fh.get(this, url, params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					pdDismiss();
					Gson gson = new Gson();
					try {
						NormalJson<List<Video>> njson = gson.fromJson(t.toString(), new TypeToken<NormalJson<List<Video>>>() {
						}.getType());
						List<Video> vs = njson.getResult();
						// A null result or any code but 0 finishes the refresh spinner here, because
						// code 1 and unknown codes do not reach the complete call below.
						if (vs == null || njson.getCode() != 0) {
							mPullToRefreshListView.onRefreshComplete();
						}
						String msg = njson.getMessage();
						switch (njson.getCode()) {
						case 0:
							// The contents are replaced, not appended to, so pulling again does
							// not duplicate rows; a null result leaves the list empty.
							videos.clear();
							if (vs != null) {
								videos.addAll(vs);
							}
							adapter.notifyDataSetChanged();
							mPullToRefreshListView.onRefreshComplete();
							break;
						case 1:
							ToastUtil.showMessage(FavoriteActivity.this, msg, ToastUtil.FAILED);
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
					ToastUtil.showMessage(FavoriteActivity.this, R.string.service_busy, ToastUtil.FAILED);
					pdDismiss();
					adapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
					super.onFailure(t, errorNo, strMsg);
				}
			});
		} else {
			ToastUtil.showMessage(this, R.string.network_error, ToastUtil.FAILED);
			// When offline, the spinner is also stopped, because this path is reached from a pull
			// that started it.
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	@Override
	protected void initTitleView() {
		tb.getCenterTextView().setText(R.string.myfavorite);
		rightButton = tb.getRightButton();
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.titlebar_edit_selector);
		// 编辑事件的监听
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A hidden toolbar means normal mode, so the tap enters edit mode and turns the
				// icon into a cancel button; a second tap reverses all three changes.
				if (toolbar.getVisibility() == View.GONE) {
					rightButton.setBackgroundResource(R.drawable.titlebar_cancle_selector);
					toolbar.setVisibility(View.VISIBLE);
					adapter.setMode(VideoClickMode.EDIT);
				} else {
					rightButton.setBackgroundResource(R.drawable.titlebar_edit_selector);
					toolbar.setVisibility(View.GONE);
					adapter.setMode(VideoClickMode.NORMAL);
				}
				// Rows are redrawn so that they show or hide their edit state for the new mode.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		// 判断网络是否畅通
		if (VRUtils.isNetworkConnected(this)) {
			// 附加到窗口后触发刷新
			mPullToRefreshListView.setRefreshing(false);
			queryVideoFavorite(getUserNo());
		} else {
			ToastUtil.showMessage(this, R.string.network_error, ToastUtil.FAILED);
		}
		super.onAttachedToWindow();
	}

	/**
	 * 关闭对话框
	 */
	public void pdDismiss() {
		// pd is not set in this class; the check lets the callbacks run even when it is null.
		if (pd != null) {
			pd.dismiss();
		}
	}
}
