/*
 * Shows a paged list of videos for the venue named by the "venueId" intent extra, with
 * pull-to-refresh and more loading when the last item scrolls into view. venueDataRefresh asks for
 * page 1 and replaces the list, while venueDataLoadingMore asks for page pageNumber + 1 and
 * appends to it. Both send a per-page lastModify stamp stored through sp, and each page with code
 * 0 is written to a cache file named after its page number under a per-venue folder. When a reply
 * has code 2, that page is read back from the file instead. pageNumber, totalCount, isLoadingMore
 * and the footer's visibility are shared by both paths and their callbacks.
 */
package com.jaltazo.yofotovr.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jaltazo.baseapplication.config.AppConfig;
import com.jaltazo.yofotovr.BaseActivity;
import com.jaltazo.yofotovr.R;
import com.jaltazo.yofotovr.adapter.CustomGridAdapter;
import com.jaltazo.yofotovr.bean.Video;
import com.jaltazo.yofotovr.beanjson.PageJson;
import com.jaltazo.yofotovr.conf.Urls;
import com.jaltazo.yofotovr.util.FileUtils;
import com.jaltazo.yofotovr.util.ToastUtil;
import com.jaltazo.yofotovr.util.VRUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 热播影片
 */
public class HoteActivity extends BaseActivity {
	/**
	 * Its inner ListView, mListView, carries the footer and the adapter.
	 */
	private PullToRefreshListView pullToRefreshVenue;

	/**
	 * Videos shown, in page order. It is passed to the adapter in onCreate and then changed in
	 * place, with notifyDataSetChanged after each change.
	 */
	private List<Video> datas;

	private BaseAdapter adapter;

	/**
	 * Empty view of the list: it shows the loading text on every refresh and the network error
	 * text when a refresh finds no connection.
	 */
	private TextView tv;
	/**
	 * Number of the last page added to datas. A refresh with code 0 or 2 sets it to 1, and
	 * load-more asks for the page after it.
	 */
	private int pageNumber;
	private int pageCount;
	/**
	 * Total taken from a page-1 reply. Load-more compares it with twice the adapter's count to
	 * decide whether to fetch more.
	 */
	private int totalCount;

	private Button rightButton;
	private Button leftButton;
	private ListView mListView;

	/**
	 * Set while a load-more request or its cache read is pending, so repeated last-item callbacks
	 * start no second request. Each branch of the reply handling clears it again.
	 */
	private boolean isLoadingMore;
	private String venueId;

	/**
	 * Loading row inside the list footer: visible while more pages may come, invisible after a
	 * load-more reply, and gone once the count check says the list is complete.
	 */
	private LinearLayout footerContant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hote_activity);
		venueId = getIntent().getStringExtra("venueId");
		datas = new ArrayList<Video>();
		pullToRefreshVenue = (PullToRefreshListView) findViewById(R.id.pulltorefresh_hote);
		mListView = pullToRefreshVenue.getRefreshableView();

		LinearLayout footer = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.footer, null);
		TextView emptyFooter = (TextView) footer
				.findViewById(R.id.footer_empty);
		// The footer spacer is one twelfth of the screen height, so a SCREENHEIGHT of 1920 gives
		// 160 pixels.
		emptyFooter.getLayoutParams().height = AppConfig.SCREENHEIGHT / 12;
		// The footer is added before setAdapter is called further down. On Android versions before
		// 4.4, adding a footer after the adapter is set throws.
		mListView.addFooterView(footer);
		footerContant = (LinearLayout) footer.findViewById(R.id.footer_contant);
		((TextView) footer.findViewById(R.id.footer_text))
				.setText(R.string.loading);

		pullToRefreshVenue.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				venueDataRefresh();
			}
		});
		pullToRefreshVenue.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						venueDataLoadingMore();
					}
		});
		// The adapter gets the same datas reference that both load paths change later.
		adapter = new CustomGridAdapter(datas, this);
		// This empty view shows while datas is empty, for example before the first reply arrives.
		tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(R.string.data_loading);
		pullToRefreshVenue.setEmptyView(tv);
		
		mListView.setDivider(null);
		mListView.setSelector(R.drawable.transparent);
		mListView.setCacheColorHint(Color.TRANSPARENT);//拖动时不闪烁
		
		mListView.setAdapter(adapter);
		// Starting the refresh animation here; the first load of page 1 follows it, as the
		// served PullToRefresh calls no onRefresh for a refresh started in code.
		pullToRefreshVenue.setRefreshing();
		venueDataRefresh();

	}

	/**
	 * Sets the centre text of tb to the hit-play title. Its right button opens
	 * VideoSearchActivity, and its left button finishes this activity.
	 */
	@Override
	protected void initTitleView() {
		tb.getCenterTextView().setText(R.string.hit_play);
		rightButton= tb.getRightButton();
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.titlebar_search_selector);
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				i.setClass(HoteActivity.this, VideoSearchActivity.class);
				startActivity(i);
			}
		});
		leftButton=tb.getLeftBotton();
		leftButton.setBackgroundResource(R.drawable.titlebar_home_selector);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Reloads page 1. A reply with code 0 or 2 replaces datas, and every path ends the refresh
	 * animation except a failure with a null Throwable.
	 */
	private void venueDataRefresh() {
		tv.setText(R.string.data_loading);
		if (VRUtils.isNetworkConnected(this)) {
			// A refresh always asks for page 1 with the first page's stamp; the page counter
			// restarts only when its reply replaces the list, so a failed refresh keeps paging on.
			String url = Urls.BASEURL;
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("gr", Urls.GR);
			ajaxParams.put("mr", Urls.MR);
			ajaxParams.put("ar", Urls.AR_HOMEPAGE);
			ajaxParams.put("venueID", venueId);
			// The stamp key joins the venue id, "lastModify" and the page, so venue "12" gives
			// "12lastModify1". A page with no stored stamp sends "0".
			ajaxParams.put("lastModify",
					sp.get(venueId + "lastModify" + 1, "0").toString());
			ajaxParams.put("pageNumber", 1 + "");

			fh.get(this, url, ajaxParams, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					if (t != null) {
						ToastUtil.showMessage(HoteActivity.this,
								R.string.service_busy, ToastUtil.FAILED);
						pullToRefreshVenue.onRefreshComplete();
					}
					super.onFailure(t, errorNo, strMsg);
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// The footer is hidden on every reply, whatever its code.
					if (footerContant.getVisibility() != View.INVISIBLE) {
						footerContant.setVisibility(View.INVISIBLE);
					}

					Gson gson = new Gson();
					PageJson<List<Video>> njson = gson.fromJson(
							t.toString(),
							new TypeToken<PageJson<List<Video>>>() {
							}.getType());
					List<Video> vs = njson.getResult();

					// Code 0 brings fresh data, code 2 means the cached file is used, and any
					// other code shows a toast only.
					switch (njson.getCode()) {
					case 0:
						// A code-0 reply resets paging: totalCount comes from this reply, and
						// datas is rebuilt from its result, which may be null.
						pageNumber = 1;
						pageCount = njson.getPageCount();
						totalCount = njson.getTotalCount();
						datas.clear();
						if (vs != null) {
							datas.addAll(vs);
						}
						adapter.notifyDataSetChanged();
						pullToRefreshVenue.onRefreshComplete();
						sp.set(venueId + "lastModify" + pageNumber,
								njson.getLastModify());
						// The file name is fixed now, because pageNumber is a field that load-more
						// may advance before the thread runs.
						final String fileName = pageNumber + "";
						// Off the UI thread, the old page file is deleted and the raw reply text
						// is written to cachePath/venueId/1.
						new Thread(new Runnable() {
							@Override
							public void run() {
								String path = FileUtils.getCachePath(HoteActivity.this) 
										+ File.separator + venueId;
								// A refresh replaces only the file of page 1. Cached later pages
								// stay, as their stamps in preferences do.
								FileUtils.DeleteFileOrDir(path + File.separator + fileName);
								FileUtils.writeObjectToFile(path, fileName, t.toString());
							}
						}).start();
						break;

					case 2:
						// data unchanged on the server: read the cached page
						pageNumber = 1;
						new AsyncTask<Void, Void, PageJson<List<Video>>>() {
							@Override
							protected PageJson<List<Video>> doInBackground(Void... params) {
								// Reads the text saved by an earlier code-0 reply and parses it
								// the same way as a network reply.
								String s = (String) FileUtils.readObjectFromFile(
										FileUtils.getCachePath(HoteActivity.this)
										+ File.separator + venueId ,
										pageNumber+"");
								Gson localJson = new Gson();
								PageJson<List<Video>> localData = localJson.fromJson(s,
										new TypeToken<PageJson<List<Video>>>() {}.getType());
								return localData;
							}
							
							@Override
							protected void onPostExecute(PageJson<List<Video>> result) {
								super.onPostExecute(result);
								// A readable file also restores the page count, the total and the
								// stamp saved with that page.
								if (result != null) {
									pageCount = result.getPageCount();
									totalCount = result.getTotalCount();
									sp.set(venueId + "lastModify" + pageNumber,
											result.getLastModify());
								} else {
									sp.set(venueId + "lastModify" + pageNumber, 0);
								}
								// The list is cleared even when the cache could not be read. A
								// null result then leaves the list empty, and its dropped stamp
								// makes the next refresh fetch the page again.
								List<Video> currentList = datas;
								currentList.clear();
								if (result != null && result.getResult() != null) {
									currentList.addAll(result.getResult());
								}
								adapter.notifyDataSetChanged();
								pullToRefreshVenue.onRefreshComplete();
							}
						}.execute();
						break;
						
					// Any other code leaves datas and pageNumber unchanged.
					default:
						ToastUtil.showMessage(HoteActivity.this,
								R.string.service_busy, ToastUtil.SERVER_BUSY);
						pullToRefreshVenue.onRefreshComplete();
						break;
					}
				}
			});

		} else {
			// With no connection, no request is made, and the empty view shows the network error.
			ToastUtil.showMessage(this, R.string.network_error,
					ToastUtil.FAILED);
			pullToRefreshVenue.onRefreshComplete();
			tv.setText(R.string.network_error);
		}

	}

	/**
	 * Appends page pageNumber + 1 when the count check allows it, reusing the same stamp and cache
	 * scheme as a refresh.
	 */
	private void venueDataLoadingMore() {
		// With 10 items and totalCount 20, 10 * 2 >= 20 holds, so the footer is hidden and nothing
		// is fetched. While totalCount is still 0, this check always holds.
		if (adapter.getCount() * 2 >= totalCount) {
			if (footerContant.getVisibility() != View.GONE) {
				footerContant.setVisibility(View.GONE);
			}
		} else {
			if (footerContant.getVisibility() != View.VISIBLE) {
				footerContant.setVisibility(View.VISIBLE);
			}

			if (VRUtils.isNetworkConnected(this) && !isLoadingMore) {
				isLoadingMore = true;
				String url = Urls.BASEURL;
				AjaxParams ajaxParams = new AjaxParams();
				ajaxParams.put("gr", Urls.GR);
				ajaxParams.put("mr", Urls.MR);
				ajaxParams.put("ar", Urls.AR_HOMEPAGE);
				ajaxParams.put("venueID", venueId);
				// After page 1 this asks for page "2" with the stamp under venueId +
				// "lastModify2".
				ajaxParams.put(
						"lastModify",
						sp.get(venueId + "lastModify" + (pageNumber + 1), "0")
								.toString());
				ajaxParams.put("pageNumber", (pageNumber + 1) + "");

				fh.get(this, url, ajaxParams, new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						if (t != null) {
							ToastUtil.showMessage(HoteActivity.this,
									R.string.service_busy, ToastUtil.FAILED);
						}
						isLoadingMore = false;
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Gson gson = new Gson();

						PageJson<List<Video>> njson = gson
								.fromJson(
										t.toString(),
										new TypeToken<PageJson<List<Video>>>() {
										}.getType());
						List<Video> vs = njson.getResult();
						switch (njson.getCode()) {
						case 0:
							// An empty or null page adds nothing, and pageNumber stays, so the
							// same page is asked for next time.
							if (vs != null && !vs.isEmpty()) {
								datas.addAll(vs);
								adapter.notifyDataSetChanged();
								// The page number is incremented before the stamp is saved and
								// before the file name is taken for the writer thread. Both the
								// key and the file name therefore use the page just loaded.
								pageNumber++;
								sp.set(venueId + "lastModify" + pageNumber,
										njson.getLastModify());
								final String fileName = pageNumber + "";
								new Thread(new Runnable() {
									@Override
									public void run() {
										String path = FileUtils.getCachePath(HoteActivity.this) 
												+ File.separator + venueId;
										FileUtils.DeleteFileOrDir(path + File.separator +fileName);
										FileUtils.writeObjectToFile(path, fileName, t.toString());
									}
								}).start();
							}

							if (footerContant.getVisibility() != View.INVISIBLE) {
								footerContant.setVisibility(View.INVISIBLE);
							}

							// This ends a refresh animation that may still be running alongside
							// the load.
							pullToRefreshVenue.onRefreshComplete();
							isLoadingMore = false;
							break;
						case 2:
							// data unchanged on the server: read the cached page
							new AsyncTask<Void, Void, PageJson<List<Video>>>() {
								@Override
								protected PageJson<List<Video>> doInBackground(Void... params) {
									// pageNumber has not been advanced yet, so the file read is
									// the requested page, pageNumber + 1.
									String s = (String) FileUtils.readObjectFromFile(
											FileUtils.getCachePath(HoteActivity.this)
											+ File.separator + venueId ,
											(pageNumber+1)+"");
									Gson localJson = new Gson();
									PageJson<List<Video>> localVs = localJson.fromJson(s,
											new TypeToken<PageJson<List<Video>>>() {}.getType());
									return localVs;
								}
								
								@Override
								protected void onPostExecute(PageJson<List<Video>> result) {
									super.onPostExecute(result);
									// A cached page counts as loaded only if it holds videos. Only
									// then is pageNumber advanced. An unreadable file drops that
									// page's stamp, so the next try fetches it.
									if (result != null) {
										List<Video> loadDatas = result.getResult();
										if (loadDatas != null && !loadDatas.isEmpty()) {
											datas.addAll(loadDatas);
											adapter.notifyDataSetChanged();
											pageNumber ++;
										}
									} else {
										sp.set(venueId + "lastModify" + (pageNumber + 1), 0);
									}
									
									if (footerContant.getVisibility() != View.INVISIBLE) {
										footerContant.setVisibility(View.INVISIBLE);
									}
									isLoadingMore = false;
								}	
							}.execute();
							break;
						// Code 3 only hides the footer and clears the flag. pageNumber stays
						// unchanged, and no toast is shown.
						case 3:
							if (footerContant.getVisibility() != View.INVISIBLE) {
								footerContant.setVisibility(View.INVISIBLE);
							}
							isLoadingMore = false;
							break;
						// Other codes show the busy toast and leave datas and pageNumber
						// untouched.
						default:
							ToastUtil.showMessage(HoteActivity.this,
									R.string.service_busy, ToastUtil.SERVER_BUSY);
							if (footerContant.getVisibility() != View.INVISIBLE) {
								footerContant.setVisibility(View.INVISIBLE);
							}
							isLoadingMore= false;
							break;
						}

					}
				});

			} else {
				ToastUtil.showMessage(this, R.string.network_error,
						ToastUtil.FAILED);
				if (footerContant.getVisibility() != View.INVISIBLE) {
					footerContant.setVisibility(View.INVISIBLE);
				}
			}
		}

	}

}
