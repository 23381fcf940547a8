/*
 * Runs the video search screen: it lists recommended videos on open, keeps a history of search
 * keywords through VideoSearchKeyDao, and fetches keyword results page by page from one base URL.
 * The search button saves the keyword, hides the recommendation list and calls initSearchResult,
 * which rebuilds the result list and asks for page 0; that first response then asks
 * getSearchMoreResult for the next page, and both append to resultList. A server code of 2 goes
 * through mHandler, which shows the no-result panel and reloads recommendations. The loading
 * dialog pd is shared: pdDismiss closes it and sets it to null, and each loader makes a new one
 * when it is null.
 */
package com.jaltazo.yofotovr.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jaltazo.baseapplication.config.AppConfig;
import com.jaltazo.baseapplication.utils.Loger;
import com.jaltazo.yofotovr.BaseActivity;
import com.jaltazo.yofotovr.R;
import com.jaltazo.yofotovr.VRApplication;
import com.jaltazo.yofotovr.adapter.CustomGridAdapter;
import com.jaltazo.yofotovr.bean.Video;
import com.jaltazo.yofotovr.bean.VideoSearchKey;
import com.jaltazo.yofotovr.beanjson.NormalJson;
import com.jaltazo.yofotovr.beanjson.PageJson;
import com.jaltazo.yofotovr.conf.Urls;
import com.jaltazo.yofotovr.dao.VideoSearchKeyDao;
import com.jaltazo.yofotovr.net.CheckTokenFinalHttp;
import com.jaltazo.yofotovr.util.ToastUtil;
import com.jaltazo.yofotovr.util.VRUtils;
import com.jaltazo.yofotovr.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 视频搜索
 */
public class VideoSearchActivity extends BaseActivity {

	private RelativeLayout searchBar;
	private ImageView clearBtn;
	private Button searchBtn;
	private EditText searchET;
	private ListView searchKeyListView;
	private LinearLayout hintFocusLayout;
	/**
	 * Last list read from the DAO; item clicks check positions against its size, and the index
	 * equal to its size is the extra clear row of keyWordListAdapter.
	 */
	private List<VideoSearchKey> historyKeyList;
	/**
	 * Read once in initViews; searches pass the text from searchET, and the keyWords parameters of
	 * the search methods hide this field.
	 */
	private String keyWords=null;
	private ListView mListView;// 刷新显示的listview
	private RelativeLayout searchNull;
	private TextView videoresult_count_tv;

	private PullToRefreshListView mPullResultListView,mPullListView;
	private ListView mRefreshListView;
	
	protected FinalBitmap fb;

	/**
	 * Static, so it is shared by every instance; onCreate copies it from VRApplication before any
	 * request is made.
	 */
	public static CheckTokenFinalHttp fh;
	
	private BaseAdapter resultAdapter,recommendAdapter;
	private List<Video> resultList,recommendList;
	/**
	 * Both are overwritten by each search response and passed to VRUtils.getPageNumber for the
	 * total page count and for the next page to load.
	 */
	private int pageCount = 0;
	private int totalCount =0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because every findViewById there reads from it.
		setContentView(R.layout.videosearch);
		// Assigned before initViews because initRefreshListViews calls getRecommendList at once,
		// and that uses fh.
		fh=VRApplication.fh;
		initViews();
		addListener();
		
	}

	private void addListener() {
		searchBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Empty input only shows a toast; history, lists and results stay as they are.
				if (TextUtils.isEmpty(searchET.getText())) {
					ToastUtil.showMessage(VideoSearchActivity.this, 
							getResources().getString(R.string.search_none_key), 
							ToastUtil.FAILED);
				} else{
					//数据库缓存数据
					VideoSearchKeyDao dao = new VideoSearchKeyDao();
					// The keyword is stored with the current time, and the history list is
					// reloaded only when addOrUpdate returns true.
					boolean flag = dao.addOrUpdate(new VideoSearchKey(1, searchET.getText().toString(), 
							System.currentTimeMillis()));
					if (flag) {
						historyKeyList = dao.querySearchKeyList();
						searchKeyListView.setAdapter(new keyWordListAdapter(VideoSearchActivity.this).setList(historyKeyList));
						((BaseAdapter)searchKeyListView.getAdapter()).notifyDataSetChanged();
						// Moving focus to hintFocusLayout takes it from searchET, so the dropdown
						// and soft keyboard close together.
						if (searchKeyListView.getVisibility() == View.VISIBLE) {
							hintFocusLayout.requestFocus();
							searchKeyListView.setVisibility(View.GONE);
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchBtn.getWindowToken(), 0);
						}
					}
					//隐藏相应listview
					mPullListView.setVisibility(View.GONE);
					// Both the pull wrapper and its inner list are hidden so that only the result
					// list built next can be seen.
					mRefreshListView.setVisibility(View.GONE);
					//初始化搜索
					initSearchResult();
				}
				
			}
		});
		searchET.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only gaining focus acts: history is reloaded from the DAO each time, and the
				// dropdown and clear button are shown.
				if (hasFocus) {
					VideoSearchKeyDao dao = new VideoSearchKeyDao();
					historyKeyList = dao.querySearchKeyList();
					searchKeyListView.setAdapter(new keyWordListAdapter(VideoSearchActivity.this).setList(historyKeyList));
					searchKeyListView.setVisibility(View.VISIBLE);
					clearBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		searchKeyListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions below the size pick a keyword; the only other row is the clear row at
				// index size.
				if (position < historyKeyList.size()) {
					searchET.setText(historyKeyList.get(position).getWord());
					// performClick runs the whole search handler above, so the chosen keyword is
					// saved again with a new time and a new search starts.
					searchBtn.performClick();
					if (searchKeyListView.getVisibility() == View.VISIBLE) {
						hintFocusLayout.requestFocus();
						searchKeyListView.setVisibility(View.GONE);
						searchET.setText(historyKeyList.get(position).getWord());
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchBtn.getWindowToken(), 0);
					}
					
				}else{
					//清理搜索记录
					VideoSearchKeyDao dao = new VideoSearchKeyDao();
					// After clearing, the reloaded list is empty, so the new adapter shows no rows
					// at all, not even the clear row.
					dao.clearSearchKeys();
					historyKeyList = dao.querySearchKeyList();
					searchKeyListView.setAdapter(new keyWordListAdapter(VideoSearchActivity.this).setList(historyKeyList));
					((BaseAdapter)searchKeyListView.getAdapter()).notifyDataSetChanged();
					initialize();
				}
			}
			
		});
		clearBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the text is cleared; history, results and the dropdown's visibility stay as
				// they are.
				searchET.setText("");
			}
		});
	}

	private void initViews() {
		pd.setDialogText(getResources().getString(R.string.data_loading));
		fb=FinalBitmap.create(this);
		searchBar = (RelativeLayout) findViewById(R.id.edit_search);
		searchBtn = (Button) searchBar.findViewById(R.id.searchBtn);
		clearBtn=(ImageView) searchBar.findViewById(R.id.clearBtn);
		searchET = (EditText) searchBar.findViewById(R.id.searchKey);
		searchKeyListView = (ListView) findViewById(R.id.videosearch_keylist);
		hintFocusLayout = (LinearLayout) searchBar.findViewById(R.id.linearLayout_focus);
		keyWords=searchET.getText().toString();
		searchNull = (RelativeLayout) findViewById(R.id.search_null);
		videoresult_count_tv=(TextView) searchNull.findViewById(R.id.videoresult_count_tv);
		// Recommendations are loaded as the screen opens, before any search.
		initRefreshListViews();
	}
	
	/**
	 * Called from initViews and again from mHandler on a no-result search; each call makes a new
	 * recommendList and adapter and shows the recommendation list again.
	 */
	private void initRefreshListViews() {
		//初始化推荐列表
		if (pd==null) {
			pd= new LoadingDialog(this);
			pd.setDialogText(getResources().getString(R.string.data_loading));
			pd.show();
		}else {
			pd.show();
		}
		mPullListView=(PullToRefreshListView) findViewById(R.id.pulltorefresh_recommend);
		mPullListView.setVisibility(View.VISIBLE);
		mRefreshListView=mPullListView.getRefreshableView();
		mRefreshListView.setDivider(null);
		mRefreshListView.setSelector(R.drawable.transparent);
		mRefreshListView.setCacheColorHint(Color.TRANSPARENT);
		//初始化数据源
		recommendList=new ArrayList<Video>();
		LinearLayout footer = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.footer, null);
		TextView emptyFooter = (TextView) footer.findViewById(R.id.footer_empty);
		LayoutParams emptylp = emptyFooter.getLayoutParams();
		// The footer's empty row is one twelfth of the screen height, for example 1920 / 12 = 160
		// pixels.
		emptylp.height = (AppConfig.SCREENHEIGHT)/12;
		footer.setId(0);
		mRefreshListView.addFooterView(footer);
		footer.setVisibility(View.GONE);
		//初始化适配器
		recommendAdapter=new CustomGridAdapter(recommendList, VideoSearchActivity.this);
		mPullListView.setAdapter(recommendAdapter);
		//获取列表数据
		getRecommendList();
		//刷新
		mPullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling to refresh sends the same recommendation request again.
				getRecommendList();
			}
		});
		//加载
		mPullListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
			}
		});
		mPullListView.setEmptyView(null);
	}
	
	private void getRecommendList() {
		// With no network only a toast is shown; the pull indicator is not completed here.
		if (VRUtils.isNetworkConnected(this)) {
			final String url = Urls.BASEURL;
			AjaxParams params = new AjaxParams();
			params.put("gr", Urls.GR);
			params.put("mr", Urls.MR);
			params.put("ar", Urls.AR_RECOMMEND_APISECTIONS);
			// The stored token is sent as "code", or an empty string when none is stored.
			params.put("code", sp.get("token", "").toString());
			
			fh.get(this,url, params, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					pdDismiss();
					// The busy toast is shown only when a throwable comes with the failure; the
					// dialog is dismissed either way.
					if (null != t) {
						ToastUtil.showMessage(VideoSearchActivity.this, R.string.service_busy, ToastUtil.FAILED);
					}
					super.onFailure(t, errorNo, strMsg);
				}
				
				@Override
				public void onSuccess(Object t) {
					Loger.e(t.toString());
					pdDismiss();
					Gson gson = new Gson();
					try {
						// A parse failure, or a null result reaching data.size(), throws inside
						// this try; the catch only prints it, so the refresh indicator is left
						// running.
						NormalJson<List<Video>> recommendJson = gson
								.fromJson(
										t.toString(),
										new TypeToken<NormalJson<List<Video>>>() {
										}.getType());
						Loger.e("code=="+recommendJson.getCode());
						int code=recommendJson.getCode();
						String msg=recommendJson.getMessage();
						final List<Video> data=recommendJson.getResult();
						// Code 0 with an empty result leaves the list unchanged and only ends the
						// refresh. Code 1 shows the server's message, and any other code shows a
						// generic busy notice.
						if (code==0) {
							if (data.size()!=0) {
								// doInBackground only returns the parsed list; onPostExecute runs
								// on the UI thread, where the list and adapter can be changed.
								new AsyncTask<Void, Void, List<Video>>() {

									@Override
									protected List<Video> doInBackground(
											Void... params) {
										return data;
									}

									@Override
									protected void onPostExecute(
											List<Video> result) {
										// The contents are replaced in place, not by assigning a
										// new list, and then the adapter is told to redraw.
										recommendList.clear();
										recommendList.addAll(result);
										recommendAdapter.notifyDataSetChanged();
										mPullListView.onRefreshComplete();
										super.onPostExecute(result);
									}

								}.execute();
								
							} else {
								mPullListView.onRefreshComplete();
							}
						} else if (1 == code) {
							ToastUtil.showMessage(VideoSearchActivity.this,
									msg, ToastUtil.FAILED);
						} else{
							ToastUtil.showMessage(VideoSearchActivity.this, R.string.service_busy, ToastUtil.FAILED);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.onSuccess(t);
				}
			});
		} else {
			ToastUtil.showMessage(this, R.string.network_error,
					ToastUtil.FAILED);
		}
	}
	
	/**
	 * Each search rebuilds the result view: a new resultList, a new footer added to the same
	 * ListView, a new adapter and new listeners, then a request for page 0.
	 */
	private void initSearchResult() {
		if (pd==null) {
			pd= new LoadingDialog(this);
			pd.setDialogText(getResources().getString(R.string.data_loading));
			pd.show();
		}else {
			pd.show();
		}
		//初始化列表
		mPullResultListView=(PullToRefreshListView) findViewById(R.id.pulltorefresh_search_result);
		// Made visible again here because mHandler hides this view when a search finds nothing.
		mPullResultListView.setVisibility(View.VISIBLE);
		mListView=mPullResultListView.getRefreshableView();
		mListView.setDivider(null);
		mListView.setSelector(R.drawable.transparent);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		//初始化数据源
		resultList=new ArrayList<Video>();
		LinearLayout footer = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.footer, null);
		TextView emptyFooter = (TextView) footer.findViewById(R.id.footer_empty);
		LayoutParams emptylp = emptyFooter.getLayoutParams();
		emptylp.height = (AppConfig.SCREENHEIGHT)/12;
		footer.setId(0);
		mListView.addFooterView(footer);
		footer.setVisibility(View.GONE);
		//初始化适配器
		resultAdapter=new CustomGridAdapter(resultList, VideoSearchActivity.this);
		mListView.setAdapter(resultAdapter);
		//获取列表数据
		getSearchResult(searchET.getText().toString(),0);
		//刷新
		mPullResultListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			//上拉
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Short toast shown on each pull, before the list is emptied and reloaded.
				Toast.makeText(VideoSearchActivity.this, "Pull Up!",
						Toast.LENGTH_SHORT).show();
				// Pull-to-refresh empties resultList and asks for page 0 again.
				resultList.clear();
				resultAdapter.notifyDataSetChanged();
				getSearchResult(searchET.getText().toString(), 0);
			}
		});
		//加载
		mPullResultListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				Toast.makeText(VideoSearchActivity.this, "Last!",
						Toast.LENGTH_SHORT).show();
				// Reaching the end requests the page after those already loaded.
				int loadPage=VRUtils.getPageNumber(pageCount, resultList.size());
				getSearchMoreResult(searchET.getText().toString(),loadPage);
			}
		});

		mListView.setEmptyView(null);
	}

	/**
	 * Returns resultList at once; the request is asynchronous, so the returned list does not yet
	 * hold this page.
	 */
	private List<Video> getSearchResult(String keyWords,int page) {
		if (VRUtils.isNetworkConnected(this)) {
			final String url = Urls.BASEURL;
			AjaxParams params = new AjaxParams();
			params.put("gr", Urls.GR);
			params.put("mr", Urls.MR);
			params.put("ar", Urls.AR_SEARCH_RESULT);
			params.put("code", sp.get("token", "").toString());
			params.put("keyString", keyWords);
			// Pages are sent as decimal strings; initSearchResult and pull-to-refresh both start
			// at 0.
			params.put("pageNumber", String.valueOf(page));
			fh.get(this,url, params, new AjaxCallBack<Object>() {
				
				@Override
				public void onSuccess(Object t) {
					Loger.e(t.toString());
					pdDismiss();
					Gson gson = new Gson();
					try {
						PageJson<List<Video>> resultJson = gson
								.fromJson(
										t.toString(),
										new TypeToken<PageJson<List<Video>>>() {
										}.getType());
						final int code=resultJson.getCode();
						String msg=resultJson.getMessage();
						
						// Stored in the fields so that onLastItemVisible can work out the next
						// page from the latest response.
						pageCount = resultJson.getPageCount();
						totalCount = resultJson.getTotalCount();
						final int totalPage = VRUtils.getPageNumber(pageCount, totalCount);
						final List<Video> data= resultJson.getResult();
						// Code 0 hides the no-result panel; with an empty page nothing is appended
						// and the pull indicator is not completed.
						if (code==0) {
							searchNull.setVisibility(View.GONE);
							if (data.size()!=0) {
								new AsyncTask<Void, Void, List<Video>>(){
									// page is copied into the task through an instance initializer
									// so onPreExecute can compare it with totalPage.
									int prePage = 0;
									{
										prePage = page; 
									}
									@Override
									protected List<Video> doInBackground(
											Void... params) {
										return data;
									}

									@Override
									protected void onPostExecute(
											List<Video> result) {
										resultList.addAll(result);
										resultAdapter.notifyDataSetChanged();
										mPullResultListView.onRefreshComplete();
										super.onPostExecute(result);
									}

									@Override
									protected void onPreExecute() {
										// onPreExecute runs on the UI thread before this page is
										// appended and asks for one more page; for example page 0
										// with totalPage 3 asks getSearchMoreResult for page 1.
										// The order of appending follows whichever finishes first.
										if (prePage < totalPage) {
											prePage++;
											Loger.e("onPreExecute=="+prePage);
											getSearchMoreResult(searchET.getText().toString(),prePage);
										}
										super.onPreExecute();
									}
									
								}.execute();
							}
						} else if (2 == code) {
							// Code 2 goes to mHandler with what = 1, which shows the no-result
							// panel and reloads recommendations.
							mHandler.sendEmptyMessage(1);
						} else{
							ToastUtil.showMessage(VideoSearchActivity.this, R.string.service_busy, ToastUtil.FAILED);
						}
						
					} catch (Exception e) {
						// Unlike getSearchMoreResult, a parse error here shows the busy toast and
						// ends the pull indicator.
						e.printStackTrace();
						ToastUtil.showMessage(VideoSearchActivity.this, R.string.service_busy, ToastUtil.FAILED);
						mPullResultListView.onRefreshComplete();
					}
					super.onSuccess(t);
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					pdDismiss();
					// A failed request dismisses the dialog, shows the busy toast and ends the
					// pull indicator.
					ToastUtil.showMessage(VideoSearchActivity.this, R.string.service_busy, ToastUtil.FAILED);
					mPullResultListView.onRefreshComplete();
					super.onFailure(t, errorNo, strMsg);
				}
			});
		} else {
			ToastUtil.showMessage(this, R.string.network_error,
					ToastUtil.FAILED);
		}
		
		return resultList;
	}
	
	
	/**
	 * Sends the same request as getSearchResult, but through the fh.get overload without a
	 * context, and never asks for a further page itself.
	 */
	private List<Video> getSearchMoreResult(String keyWords,int page) {
		if (VRUtils.isNetworkConnected(this)) {
			final String url = Urls.BASEURL;
			AjaxParams params = new AjaxParams();
			params.put("gr", Urls.GR);
			params.put("mr", Urls.MR);
			params.put("ar", Urls.AR_SEARCH_RESULT);
			params.put("code", sp.get("token", "").toString());
			params.put("keyString", keyWords);
			params.put("pageNumber", String.valueOf(page));
			fh.get(url, params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					Loger.e(t.toString());
					// Dismisses whatever dialog is showing, even one shown by a later search.
					pdDismiss();
					Gson gson = new Gson();
					try {
						PageJson<List<Video>> resultJson = gson
								.fromJson(
										t.toString(),
										new TypeToken<PageJson<List<Video>>>() {
										}.getType());
						final int code=resultJson.getCode();
						String msg=resultJson.getMessage();
						pageCount = resultJson.getPageCount();
						totalCount = resultJson.getTotalCount();
						final int totalPage = VRUtils.getPageNumber(pageCount, totalCount);
						
						final List<Video> data= resultJson.getResult();
						if (code==0) {
							searchNull.setVisibility(View.GONE);
							Loger.e("listSize=="+resultList.size()); 
							if (data.size()!=0) {
								new AsyncTask<Void, Void, List<Video>>(){
									 int prePage = 0;
									{
										prePage = page; 
									}
									@Override
									protected List<Video> doInBackground(
											Void... params) {
										return data;
									}

									@Override
									protected void onPostExecute(
											List<Video> result) {
										// A page is appended only when it is below totalPage; for
										// example with totalPage 3, page 2 is added and page 3 is
										// dropped, though the indicator still ends.
										if(prePage < totalPage){
											resultList.addAll(result);
										}
										
										resultAdapter.notifyDataSetChanged();
										mPullResultListView.onRefreshComplete();
										super.onPostExecute(result);
									}

									@Override
									protected void onPreExecute() {
											super.onPreExecute();
									}
									
									
								}.execute();
							}
						} else if (2 == code) {
							mHandler.sendEmptyMessage(1);
						} else{
							ToastUtil.showMessage(VideoSearchActivity.this, R.string.service_busy, ToastUtil.FAILED);
						}
						
					} catch (Exception e) {
						// The exception is only printed; no toast is shown and the pull indicator
						// is left running.
						e.printStackTrace();
					}
					super.onSuccess(t);
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// On failure only the dialog is dismissed; no toast is shown and the pull
					// indicator is not ended.
					pdDismiss();
					super.onFailure(t, errorNo, strMsg);
				}
			});
		} else {
			ToastUtil.showMessage(this, R.string.network_error, ToastUtil.FAILED);
		}
		
		return resultList;
	}

	@Override
	protected void initTitleView() {
		tb.getCenterTextView().setText(
				getResources().getString(R.string.video_search_hint));
	}


	
	/**
	 * Made as an activity field, so it is bound to the thread that creates the activity, and
	 * handleMessage can touch the views.
	 */
	Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 1:
					mPullResultListView.setVisibility(View.GONE);
					// The no-result text is the prefix string, the current keyword and the suffix
					// string joined together.
					searchNull.setVisibility(View.VISIBLE);
					videoresult_count_tv.setText(getResources().getText(R.string.search_result_pre)+
							searchET.getText().toString()+
							getResources().getText(R.string.search_result_end));
					// Shows the loading dialog again and asks for recommendations, so the
					// recommendation list takes the hidden results' place.
					initRefreshListViews();
					break;

				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
		
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open keyword dropdown; only when it is hidden does Back finish the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (searchKeyListView.getVisibility() == View.VISIBLE) {
				initialize();
			} else {
				finish();
			}
		}
		// Back is consumed here; every other key goes on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Moves focus off searchET first, hides the history dropdown, empties the field and closes the
	 * soft keyboard.
	 */
	private void initialize() { 
		hintFocusLayout.requestFocus();
		searchKeyListView.setVisibility(View.GONE);
		searchET.setText("");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchBtn.getWindowToken(), 0);
	}
	
	/**
	 * 
	 *视频搜索记录列表适配器
	 */
	class keyWordListAdapter extends BaseAdapter {
		/**
		 * Must be set through setList before the adapter is used, because getCount and getView
		 * read it directly.
		 */
		List<VideoSearchKey> list;
		Context context;
		LayoutInflater inflater;

		public keyWordListAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public keyWordListAdapter setList(List<VideoSearchKey> list) {
			this.list = list;
			return this;
		}

		@Override
		public int getCount() {
			// A non-empty history gets one extra row for clearing; for example 3 keywords give 4
			// rows with the clear row at index 3, and an empty history gives 0 rows.
			return list.size() != 0 ? list.size() + 1 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Item clicks read historyKeyList directly, so no item or id is returned here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// convertView is ignored and a new view is inflated each time, so the clear row's text
			// size cannot carry over into a keyword row.
			View view = inflater.inflate(R.layout.videosearchlist_item, null);
			TextView title = (TextView) view.findViewById(R.id.videosearchlist_item_title);
			if (position < list.size()) {
				title.setText(list.get(position).getWord());
			} else {
				title.setText(context.getResources().getString(
						R.string.clear_search_keys));
				// The clear row uses its own text size, 14 dp converted to pixels and passed to
				// setTextSize as pixels, so it is drawn differently from the keyword rows.
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, VRUtils.dpToPx(VideoSearchActivity.this, 14));
				
			}
			return view;
		}

	}
	
	/**
	 * Setting pd to null after dismissing it is what makes the loaders create a new dialog the
	 * next time.
	 */
	public void pdDismiss() {
		if (pd != null) {
			pd.dismiss();
			pd=null;
		}
	}

}
