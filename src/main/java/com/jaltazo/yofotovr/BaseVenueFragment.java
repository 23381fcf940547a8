/*
 * Shows either one venue's videos or the home page's venue list in a pull-to-refresh list, picked
 * by whether the "menu" argument carries a menu id. A pull or a setRefreshing call runs
 * venueDataRefresh or initHomePageData. In venue mode, reaching the last row runs
 * venueDataLoadingMore, which appends the next page. Each request sends the last-modify stamp that
 * sp keeps for that page or list. A fresh reply is shown, stamped and written to a cache file,
 * while the local-copy reply code (2 for venue pages, 1 for the home page) reads that file back.
 * pageNumber, totalCount, isLoadingMore and the footer are shared by refresh and load-more.
 */
package com.jaltazo.yofotovr;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jaltazo.baseapplication.config.AppConfig;
import com.jaltazo.yofotovr.adapter.CustomGridAdapter;
import com.jaltazo.yofotovr.adapter.CustomHomePageGridViewAdapter;
import com.jaltazo.yofotovr.bean.Advertising;
import com.jaltazo.yofotovr.bean.GlobleMenu;
import com.jaltazo.yofotovr.bean.Venue;
import com.jaltazo.yofotovr.bean.Video;
import com.jaltazo.yofotovr.beanjson.LastModifyJson;
import com.jaltazo.yofotovr.beanjson.PageJson;
import com.jaltazo.yofotovr.conf.Urls;
import com.jaltazo.yofotovr.net.CheckTokenFinalHttp;
import com.jaltazo.yofotovr.util.FileUtils;
import com.jaltazo.yofotovr.util.SpUtil;
import com.jaltazo.yofotovr.util.ToastUtil;
import com.jaltazo.yofotovr.util.VRUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Needs the arguments "menu" (a GlobleMenu) and "ads" before onCreateView runs; a null menu id
 * selects home-page mode.
 */
public class BaseVenueFragment extends Fragment {
	private PullToRefreshListView pullToRefreshVenue;
	private BaseAdapter adapter;
	/**每个场馆下的视频详情信息*/
	private List<Video> datas;
	/**首页所有场馆信息*/
	private List<Venue> homeDatas;
	private String venueId;
	/**
	 * pageNumber is the last page appended to datas and names both that page's sp stamp key and
	 * its cache file; pageCount and totalCount come from the newest page-1 reply.
	 */
	private int pageNumber,pageCount,totalCount;
	/**
	 * Its visibility is VISIBLE while a next page may load, INVISIBLE when idle and GONE once
	 * every item is listed.
	 */
	private LinearLayout footerContant;// footer整体布局
	/**判断是否正在加载更多数据*/
	private boolean isLoadingMore;
	/**
	 * Set true only by setRefreshing and never cleared here.
	 */
	private boolean isRefreshed;
	/**
	 * Set by the refresh callbacks; while it is true, setRefreshing does nothing.
	 */
	private boolean isRefreshedSuccess;
	private TextView tv;
	private Context context;
	public FinalDb db;
	public SpUtil sp;
	public CheckTokenFinalHttp fh;
	/**
	 * Built with the fragment, so posted runnables run on the thread that created it, after the
	 * current callback returns.
	 */
	private Handler handler = new Handler();
	private ListView mListView;
	private GlobleMenu menu;
	private List<Advertising> ads;
	private CustomHomePageGridViewAdapter.OnHomeMoreClikListener homeMoreClikListener;
	
	/**
	 * Android recreates fragments through this public no-argument constructor; init copies the
	 * shared sp, fh and db from VRApplication, so those must exist before construction.
	 */
	public BaseVenueFragment(){
		init();
	}
	
	public CustomHomePageGridViewAdapter.OnHomeMoreClikListener getMoreClikListener() {
		return homeMoreClikListener;
	}

	/**
	 * The listener is handed to the home-page adapter when onCreateView builds it, so it must be
	 * set before that; a later call only changes this field.
	 */
	public void setMoreClikListener(CustomHomePageGridViewAdapter.OnHomeMoreClikListener moreClikListener) {
		this.homeMoreClikListener = moreClikListener;
	}

	public boolean isRefreshed() {
		return isRefreshed;
	}


	/**
	 * 返回刷新成功或者失败，只做感知判断，不需要外部去处理
	 */
	public boolean isRefreshedSuccess() {
		return isRefreshedSuccess;
	}

	/**
	 * Draws the list again, as the home page's banner needs when the adverts change.
	 */
	public void notifyDataSetChanged() {
		// adapter is null until onCreateView has run, so an earlier call does nothing.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}


	private void init() {
		datas = new ArrayList<Video>();
		homeDatas = new ArrayList<Venue>();
		sp = VRApplication.sp;
		fh = VRApplication.fh;
		db = VRApplication.db;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// A missing "menu" argument leaves menu null and the next line throws.
		menu = (GlobleMenu) getArguments().getSerializable("menu");
		venueId = menu.getGlobleMenuId();
		ads = getArguments().getParcelableArrayList("ads");
		pullToRefreshVenue = new PullToRefreshListView(context);
		pullToRefreshVenue.setBackgroundResource(R.drawable.video_default_bg_color);
		mListView = pullToRefreshVenue.getRefreshableView();
		LinearLayout footer=(LinearLayout) inflater.inflate(R.layout.footer, null);
		TextView emptyFooter = (TextView) footer.findViewById(R.id.footer_empty);
		// The spacer is a twelfth of the screen height; for example, 1920 px gives 160 px.
		emptyFooter.getLayoutParams().height = AppConfig.SCREENHEIGHT / 12;
		mListView.addFooterView(footer);
		footerContant = (LinearLayout)footer.findViewById(R.id.footer_contant);
		((TextView) footer.findViewById(R.id.footer_text)).setText(R.string.loading);
		pullToRefreshVenue.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (BaseVenueFragment.this.menu.getGlobleMenuId() != null) {
					venueDataRefresh();
				}else {
					initHomePageData();
				}
			}

			
		});
		// Only venue mode pages its data; the home page has no last-item listener and is filled by
		// one request.
		if (menu.getGlobleMenuId() != null) {
			pullToRefreshVenue.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {	
				@Override
				public void onLastItemVisible() {
					venueDataLoadingMore();
				}
			});
			// The adapter reads datas itself, so every refresh and load clears and refills that
			// same list in place instead of replacing it.
			adapter = new CustomGridAdapter(datas, context);
		} else {
			// homeMoreClikListener is read here, once; homeDatas is refilled in place by
			// initHomePageData.
			adapter = new CustomHomePageGridViewAdapter(context, ads, homeDatas, homeMoreClikListener);
		}
		tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setText(R.string.data_loading);
		// tv shows data_loading while the list is empty; venueDataRefresh switches it to
		// network_error when offline.
		pullToRefreshVenue.setEmptyView(tv);
		mListView.setDivider(null);
		mListView.setSelector(R.drawable.transparent);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setAdapter(adapter);
		return pullToRefreshVenue;
	}

	/**
	 * Reloads page 1 of the venue; its outcome sets isRefreshedSuccess, which decides whether
	 * setRefreshing will try again.
	 */
	private void venueDataRefresh() {
		tv.setText(R.string.data_loading);
		if (VRUtils.isNetworkConnected(context)) {
			// A refresh asks for page 1 and replaces the whole list; the page counter restarts
			// only when it does, so a failed refresh keeps paging on from the pages still listed.
			String url=Urls.BASEURL;
			AjaxParams ajaxParams=new AjaxParams();
			ajaxParams.put("gr", Urls.GR);
			ajaxParams.put("mr", Urls.MR);
			ajaxParams.put("ar", Urls.AR_HOMEPAGE);
			ajaxParams.put("venueID", menu.getGlobleMenuId());
			// The key joins venue id, "lastModify" and the page, e.g. venue "7" gives
			// "7lastModify1"; "0" is sent when page 1 was never stamped.
			ajaxParams.put("lastModify", sp.get(venueId+"lastModify"+1, "0").toString());
			ajaxParams.put("pageNumber", 1+"");
			fh.get(context, url, ajaxParams, new AjaxCallBack<Object>(){
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {

					// The toast and the end of the refresh indicator happen only when a throwable
					// is passed.
					if (t != null) {
						ToastUtil.showMessage(context, R.string.service_busy, ToastUtil.FAILED);
						handler.post(new Runnable() {
							@Override
							public void run() {
								pullToRefreshVenue.onRefreshComplete();
							}
						});
					}
					super.onFailure(t, errorNo, strMsg);
				}
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					if(footerContant.getVisibility()!=View.INVISIBLE) {
						footerContant.setVisibility(View.INVISIBLE);
					}
					Gson gson=new Gson();
					PageJson<List<Video>> njson=gson.fromJson(t.toString(), new TypeToken<PageJson<List<Video>>>() {}.getType());
					List<Video> vs=njson.getResult();
					// Code 0 carries a fresh page 1; code 2 means the sent stamp still matches, so
					// page 1 comes from its cache file; any other code leaves the list as it was.
					switch (njson.getCode()) {
						case 0:
							pageNumber = 1;
							pageCount = njson.getPageCount();
							totalCount = njson.getTotalCount();
							datas.clear();
							if (vs != null) {
								datas.addAll(vs);
							}
							adapter.notifyDataSetChanged();
							handler.post(new Runnable() {
								@Override
								public void run() {
									pullToRefreshVenue.onRefreshComplete();
								}
							});
							// Stored after pageNumber was reset, so the key here always ends in 1.
							sp.set(venueId + "lastModify" + pageNumber, njson.getLastModify());
							final String fileName = pageNumber + "";
							new Thread(new Runnable() {
								@Override
								public void run() {
									String path = FileUtils.getCachePath(context) + File.separator + venueId;
									// A refresh replaces only the file of page 1. Cached later pages
									// stay, as their stamps in sp do.
									FileUtils.DeleteFileOrDir(path + File.separator + fileName);
									FileUtils.writeObjectToFile(path, fileName, t.toString());
								}
							}).start();
							// Set at once, while the cache file is still being written in the
							// background.
							isRefreshedSuccess = true;
							break;
						case 2: //请求状态码：2本地存储在使用
							// Reset before the task starts so doInBackground reads cache file 1.
							pageNumber = 1;
							new AsyncTask<Void, Void, PageJson<List<Video>>>(){

								@Override
								protected PageJson<List<Video>> doInBackground(Void... params) {
									// The cache is read from the same venue folder and page file
									// that case 0 writes. If it cannot be read, result is null, the
									// list ends up empty and the stamp is dropped, so the next
									// refresh fetches the page again.
									String s = (String) FileUtils.readObjectFromFile(FileUtils.getCachePath(context) + File.separator + venueId, pageNumber + "");
									Gson localJson=new Gson();
									PageJson<List<Video>> localData=localJson.fromJson(s, new TypeToken<PageJson<List<Video>>>() {}.getType());
									return localData;
								}

								@Override
								protected void onPostExecute(PageJson<List<Video>> result) {
									super.onPostExecute(result);
									if (result != null) {
										pageCount = result.getPageCount();
										totalCount = result.getTotalCount();
										sp.set(venueId + "lastModify" + pageNumber, result.getLastModify());
									} else {
										sp.set(venueId + "lastModify" + pageNumber, 0);
									}
									List<Video> currentList = datas;
									currentList.clear();
									if (result != null && result.getResult() != null) {
										currentList.addAll(result.getResult());
									}
									adapter.notifyDataSetChanged();
									handler.post(new Runnable() {
										@Override
										public void run() {
											pullToRefreshVenue.onRefreshComplete();
										}
									});
								}
								
							}.execute();
							// Set as soon as the task starts; the cached list arrives later, in
							// onPostExecute.
							isRefreshedSuccess = true;
							break;
						default:
							ToastUtil.showMessage(context, R.string.service_busy, ToastUtil.SERVER_BUSY);
							handler.post(new Runnable() {
								@Override
								public void run() {
									pullToRefreshVenue.onRefreshComplete();
								}
							});
							// Left false so the next setRefreshing call tries again.
							isRefreshedSuccess = false;
							break;			
					}
				}
			});
		}else{
			ToastUtil.showMessage(context, R.string.network_error, ToastUtil.FAILED);
			 handler.post(new Runnable() {
			 	@Override
			 	public void run() {
			 		pullToRefreshVenue.onRefreshComplete();
			 	}
			 });
			// The empty view tells the user why nothing loaded.
			tv.setText(R.string.network_error);
			isRefreshedSuccess = false;
		}
	}

	/**
	 * Paging stops once adapter.getCount() times two reaches totalCount: with 10 rows and
	 * totalCount 20, 20 >= 20 hides the footer and sends nothing; with 9 rows, 18 < 20 asks for
	 * the next page.
	 */
	private void venueDataLoadingMore() {
		if (adapter.getCount() * 2 >= totalCount) {
			if (footerContant.getVisibility() != View.GONE) {
				footerContant.setVisibility(View.GONE);
			}
		}else {
			if(footerContant.getVisibility()!=View.VISIBLE) {
				 footerContant.setVisibility(View.VISIBLE);
			}
			// isLoadingMore lets only one page request run at a time; last-item events that arrive
			// while one is out fall to the else branch.
			if (VRUtils.isNetworkConnected(context) && !isLoadingMore) {
				isLoadingMore = true;
				String url=Urls.BASEURL;
				AjaxParams ajaxParams=new AjaxParams();
				ajaxParams.put("gr", Urls.GR);
				ajaxParams.put("mr", Urls.MR);
				ajaxParams.put("ar", Urls.AR_HOMEPAGE);
				ajaxParams.put("venueID", venueId);
				// Asks for the page after the last one appended: pageNumber 1 asks for page 2 with
				// the stamp under "7lastModify2" for venue "7".
				ajaxParams.put("lastModify", sp.get(venueId+"lastModify"+(pageNumber+1), "0").toString());
				ajaxParams.put("pageNumber", (pageNumber+1)+"");
				fh.get(context, url, ajaxParams, new AjaxCallBack<Object>(){
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						if (t != null) {
							ToastUtil.showMessage(context, R.string.service_busy, ToastUtil.FAILED);
						}
						isLoadingMore = false;
						super.onFailure(t, errorNo, strMsg);
					}
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						
						Gson gson=new Gson();
						PageJson<List<Video>> njson=gson.fromJson(t.toString(), new TypeToken<PageJson<List<Video>>>() {}.getType());
						List<Video> vs=njson.getResult();
						switch (njson.getCode()) {
							case 0:
								// An absent or empty list appends nothing and leaves pageNumber
								// and the stamp unchanged, so the same page is asked for next
								// time.
								if (vs != null && !vs.isEmpty()) {
									datas.addAll(vs);
									adapter.notifyDataSetChanged();
									pageNumber++;
									sp.set(venueId + "lastModify" + pageNumber, njson.getLastModify());
									// The file name is taken from pageNumber now, so a later page
									// change cannot write this body under another page number.
									final String fileName = pageNumber + "";
									new Thread(new Runnable() {
										@Override
										public void run() {
											String path = FileUtils.getCachePath(context) + File.separator + venueId;
											FileUtils.DeleteFileOrDir(path + File.separator + fileName);
											FileUtils.writeObjectToFile(path, fileName, t.toString());
										}
									}).start();
								}  
								if (footerContant.getVisibility() != View.INVISIBLE) {
									footerContant.setVisibility(View.INVISIBLE);
								}
								handler.post(new Runnable() {
									@Override
									public void run() {
										pullToRefreshVenue.onRefreshComplete();
									}
								});
								isLoadingMore = false;
								break;
							// The stamp sent still matches, so the next page comes from its cache
							// file instead of the reply.
							case 2:
								new AsyncTask<Void, Void, PageJson<List<Video>>>(){

									@Override
									protected PageJson<List<Video>> doInBackground(Void... params) {
										// On the local-copy code, the next page is read from its
										// cache file. pageNumber only advances if that file holds
										// any videos; an unreadable file drops that page's stamp.
										String s = (String) FileUtils.readObjectFromFile(FileUtils.getCachePath(context) + File.separator + venueId, (pageNumber + 1) + "");
										Gson localJson=new Gson();
										PageJson<List<Video>> localVs=localJson.fromJson(s, new TypeToken<PageJson<List<Video>>>() {}.getType());
										return localVs;
									}

									@Override
									protected void onPostExecute(PageJson<List<Video>> result) {
										super.onPostExecute(result);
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
										// isLoadingMore must be cleared on every branch, or
										// onLastItemVisible will never start another request. The
										// failure callback clears it too.
										isLoadingMore = false;
									}
								}.execute();
								break;
							// Only hides the footer and clears the flag; pageNumber stays, so a
							// later last-item event asks for the same page again.
							case 3://没有更多数据
								if(footerContant.getVisibility() != View.INVISIBLE) {
									footerContant.setVisibility(View.INVISIBLE);
								}
								isLoadingMore = false;
								break;
							// Any other code toasts and clears the flag, so a later scroll to the
							// end retries the same page.
							default:
								ToastUtil.showMessage(context, R.string.service_busy, ToastUtil.SERVER_BUSY);
								if(footerContant.getVisibility() != View.INVISIBLE) {
									footerContant.setVisibility(View.INVISIBLE);
								}
								isLoadingMore = false;
								break;
						}
					}
				});
			}else{
				// Reached both when offline and when a load is already running; no request is sent
				// and isLoadingMore is left as it is.
				ToastUtil.showMessage(context, R.string.network_error, ToastUtil.FAILED);
				 if(footerContant.getVisibility() != View.INVISIBLE) {
					 footerContant.setVisibility(View.INVISIBLE);
				 }
			}
		}
	}
	
	/**
	 * Fetches every home-page venue in one request, sending the "homePagelastModify" stamp and the
	 * stored token as "code".
	 */
	private void initHomePageData() {
		if (VRUtils.isNetworkConnected(context)) {
			String url=Urls.BASEURL;
			AjaxParams ajaxParams=new AjaxParams();
			ajaxParams.put("gr", Urls.GR);
			ajaxParams.put("mr", Urls.MR);
			ajaxParams.put("ar", Urls.AR_HOMEPAGE);
			ajaxParams.put("lastModify", sp.get("homePagelastModify", "0").toString());
			ajaxParams.put("code", sp.get("token", "").toString());
			fh.get(context, url, ajaxParams, new AjaxCallBack<Object>(){
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {

					if (t != null) {
						ToastUtil.showMessage(context, R.string.service_busy, ToastUtil.FAILED);
						handler.post(new Runnable() {
							@Override
							public void run() {
								pullToRefreshVenue.onRefreshComplete();
							}
						});
					}
					super.onFailure(t, errorNo, strMsg);
				}
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Gson gson=new Gson();
					LastModifyJson<List<Venue>> njson=gson.fromJson(t.toString(), new TypeToken<LastModifyJson<List<Venue>>>() {}.getType());
					List<Venue> vs=njson.getResult();
					switch (njson.getCode()) {
						case 0:
							// An absent or empty list keeps the venues already shown and leaves
							// both the stamp and the cache file untouched.
							if (vs != null && !vs.isEmpty()) {
								homeDatas.clear();
								homeDatas.addAll(vs);
								adapter.notifyDataSetChanged();
								sp.set("homePagelastModify", njson.getLastModify());
								new Thread(new Runnable() {
									@Override
									public void run() {
										String path = FileUtils.getCachePath(context) + File.separator + "homePage";
										// The home page keeps a single cache file, "0", in a
										// "homePage" folder; unlike venue pages it holds only the
										// venue list, not the whole reply.
										String fileName = 0 + "";
										FileUtils.DeleteFileOrDir(path + File.separator + fileName);
										// The reply's own list is serialized, which nothing changes,
										// not homeDatas, which the UI thread may refill meanwhile.
										FileUtils.writeObjectToFile(path, fileName, new Gson().toJson(vs));
									}
								}).start();
							}  
							handler.post(new Runnable() {
								@Override
								public void run() {
									pullToRefreshVenue.onRefreshComplete();
								}
							});
							isRefreshedSuccess = true;
							break;
						// Code 1 means the sent stamp is current, so the venues are read from the
						// cache file that case 0 writes.
						case 1:
							new AsyncTask<Void, Void, List<Venue>>(){

								@Override
								protected List<Venue> doInBackground(Void... params) {
									String s = (String) FileUtils.readObjectFromFile(FileUtils.getCachePath(context) + File.separator + "homePage", 0 + "");
									Gson localJson=new Gson();
									List<Venue> localVs=localJson.fromJson(s, new TypeToken<List<Venue>>() {}.getType());
									return localVs;
								}

								@Override
								protected void onPostExecute(List<Venue> result) {
									// If the file is missing or holds no venues, the list on
									// screen stays as it is; the refresh indicator ends either
									// way.
									if (result != null && !result.isEmpty()) {
										homeDatas.clear();
										homeDatas.addAll(result);
										adapter.notifyDataSetChanged();
									}
									handler.post(new Runnable() {
										@Override
										public void run() {
											pullToRefreshVenue.onRefreshComplete();
										}
									});
								}
							}.execute();
							// Set as soon as the task starts, before the cached venues are shown.
							isRefreshedSuccess = true;
							break;
						default:
							ToastUtil.showMessage(context, R.string.service_busy, ToastUtil.SERVER_BUSY);
							handler.post(new Runnable() {
								@Override
								public void run() {
									pullToRefreshVenue.onRefreshComplete();
								}
							});
							// Left false so the next setRefreshing call tries again.
							isRefreshedSuccess = false;
							break;			
					}
				}
			});
		}else{
			ToastUtil.showMessage(context, R.string.network_error, ToastUtil.FAILED);
			 handler.post(new Runnable() {
			 	@Override
			 	public void run() {
			 		pullToRefreshVenue.onRefreshComplete();
			 	}
			 });
			isRefreshedSuccess = false;
		}
	}
	
	/**
	 * Starts a refresh from code only after onCreateView and only until one refresh has succeeded;
	 * later calls do nothing. If the widget is already refreshing, no second request is sent.
	 * doScroll is passed straight to the widget, and isRefreshed records that a call got this far.
	 */
	public void setRefreshing(boolean doScroll) {
		if (pullToRefreshVenue != null && !isRefreshedSuccess) {
			// the served PullToRefresh calls no onRefresh for a refresh started in code
			if (!pullToRefreshVenue.isRefreshing()) {
				if (menu.getGlobleMenuId() != null) {
					venueDataRefresh();
				} else {
					initHomePageData();
				}
			}
			pullToRefreshVenue.setRefreshing(doScroll);
			isRefreshed = true;
		}
	}
}
