/*
 * Runs the app's main screen: a tab indicator over a ViewPager of venue pages, a search button in
 * the title bar and a bottom bar that opens the download, favourite, history and help screens. On
 * creation it asks the server for advert pictures and for the venue menu. Menu replies are cached
 * in the database and turned into tabs by refreshIndicator. Advert replies are merged into
 * galleryPicList and signalled through galleryHandler. The isRequestRefresh flag is shared by
 * galleryHandler and the pager's setPrimaryItem, so the home page starts refreshing only on the
 * second of those two events. It also starts DownLoadService and a download-complete receiver, and
 * onDestroy stops both.
 */
package com.jaltazo.yofotovr;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jaltazo.baseapplication.config.AppConfig;
import com.jaltazo.baseapplication.utils.Loger;
import com.jaltazo.baseapplication.widget.SimpleToolBar;
import com.jaltazo.tabpageindicator.TabPageIndicator;
import com.jaltazo.yofotovr.activity.DownLoadActivity;
import com.jaltazo.yofotovr.activity.FavoriteActivity;
import com.jaltazo.yofotovr.activity.HelpCenterActivity;
import com.jaltazo.yofotovr.activity.PlayHistoryActivity;
import com.jaltazo.yofotovr.activity.SplashActivity;
import com.jaltazo.yofotovr.activity.VideoSearchActivity;
import com.jaltazo.yofotovr.adapter.CustomHomePageGridViewAdapter;
import com.jaltazo.yofotovr.bean.Advertising;
import com.jaltazo.yofotovr.bean.GlobleMenu;
import com.jaltazo.yofotovr.beanjson.AdvertisePicJson;
import com.jaltazo.yofotovr.beanjson.NormalJson;
import com.jaltazo.yofotovr.conf.Conf;
import com.jaltazo.yofotovr.conf.Urls;
import com.jaltazo.yofotovr.mdownloader.DownLoadService;
import com.jaltazo.yofotovr.service.AdvertisingService;
import com.jaltazo.yofotovr.util.ToastUtil;
import com.jaltazo.yofotovr.util.VRUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class JaltazoVRActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Venue pages cached by pager position; getItem fills the map lazily, and position 0 is the
	 * home page.
	 */
	private Map<Integer, BaseVenueFragment> fragments;
	/**
	 * Tab menus in display order; refreshIndicator appends a title-only home entry before the
	 * server's sorted menus, so list indices line up with pager positions.
	 */
	private List<GlobleMenu> globleMenuArray;
	private ViewPager viewPager;
	private TabPageIndicator indicator;
	private SimpleToolBar bottomBar;
	/**
	 * Advert entries handed to each venue page under the "ads" argument and refilled when an
	 * advert reply arrives.
	 */
	private ArrayList<Advertising> galleryPicList;
	private AdvertisingService adService;
	/**
	 * False until the first of two events: an advert update, or the home page becoming primary
	 * while not yet refreshed. The second of them starts the home page's refresh.
	 */
	private boolean isRequestRefresh;

	private long preTime;// 上次切换页面的时间

	/**
	 * Acts only on arg1 == 1, which is sent after galleryPicList has been filled; any other
	 * message is ignored.
	 */
	private Handler galleryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
				// The home page may have drawn its banner before the adverts came.
				BaseVenueFragment home = fragments.get(0);
				if (home != null) {
					home.notifyDataSetChanged();
				}
				// Example: adverts arrive first, so this sets the flag; when the home page later
				// becomes primary, setPrimaryItem sees it and starts the refresh. If the page came
				// first, the refresh starts here instead.
				if (isRequestRefresh) {
					fragments.get(0).setRefreshing(true);
				} else {
					isRequestRefresh = true;
				}
			} else {

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// 广告
		adService = new AdvertisingService();
		galleryPicList = new ArrayList<Advertising>();
		isRequestRefresh = false;
		fh.configCharset("utf-8");// 设置请求的解析编码
		// 初始化底部栏
		setBottomView(createBottomView(), true);
		// initContainer sends the advert request, which reads adService and fills galleryPicList,
		// so both must be created before this call.
		initContainer();

		// 设置app channel标识
		String BaiduMobAd_CHANNEL = "RepleceWithYourChannel";
		// Tags the statistics StatService reports with a channel label.
		StatService.setAppChannel(this, BaiduMobAd_CHANNEL, true);
		// 打开调试
		StatService.setDebugOn(true);

		// Starting point for the first page duration that onPageSelected reports.
		preTime = System.currentTimeMillis();

		Intent downloadService = new Intent(this, DownLoadService.class);
		startService(downloadService);
		// The download-complete receiver is registered once here and unregistered in onDestroy.
		registerReceiver(SplashActivity.receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	protected void initTitleView() {
		// The back button is hidden, and the right button becomes the search button, routed to
		// onClick through the videoSearch id.
		tb.getLeftBotton().setVisibility(View.INVISIBLE);
		Button rightButton = tb.getRightButton();
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.titlebar_search_selector);
		rightButton.setId(R.id.videoSearch);
		rightButton.setOnClickListener(this);
		Drawable drawable = getResources().getDrawable(R.drawable.logo);
		// setCompoundDrawables draws nothing for a drawable without bounds, hence the explicit
		// bounds at the logo's natural size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tb.getCenterTextView().setCompoundDrawables(drawable, null, null, null);
		tb.getCenterTextView().setCompoundDrawablePadding(5);
	}

	/**
	 * 初始化主体内容
	 */
	private void initContainer() {
		// 分页Indicator
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// The advert request goes out first; its reply reaches the pages later through
		// galleryHandler.
		getGalleryPicDataFromNet();

		// 主体内容
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		fragments = new HashMap<Integer, BaseVenueFragment>();

		View v = LayoutInflater.from(this).inflate(R.layout.shadow, null);
		indicator.setShadow(v);
		// Indicator height is a fourteenth of the screen height, using integer division, for
		// example 137 px on a 1920 px screen.
		indicator.getLayoutParams().height = AppConfig.SCREENHEIGHT / 14;

		globleMenuArray = new ArrayList<GlobleMenu>();
		// Sends the menu request; refreshIndicator rebuilds the titles when it answers, so the
		// titles built below reflect only what the list holds at this point.
		initGlobleMenuNetWork();

		String[] globleTitles = new String[globleMenuArray.size()];
		for (int i = 0; i < globleMenuArray.size(); i++) {
			globleTitles[i] = globleMenuArray.get(i).getTitle();
		}
		indicator.setData(globleTitles, null, 0);
		indicator.setBackgroundResource(android.R.color.white);

		indicator.setOnIndicatorCheckedChangeListener(new TabPageIndicator.OnIndicatorCheckedChangeListener() {

			@Override
			public void onItemChecked(View v, int position) {
				// Passing false switches pages without the scroll animation.
				viewPager.setCurrentItem(position, false);
			}
		});

		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return globleMenuArray.size();
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				// Only pages not yet refreshed are started here. Positions other than 0 start at
				// once, while the home page waits for the second of its two events.
				BaseVenueFragment current = fragments.get(position);
				if (null != current && !current.isRefreshed()) {
					if (position == 0) {
						if (isRequestRefresh) {
							current.setRefreshing(true);
						} else {
							isRequestRefresh = true;
						}
					} else {
						current.setRefreshing(true);
					}
				}
				super.setPrimaryItem(container, position, object);
			}

			@Override
			public Fragment getItem(int position) {
				// Reusing the cached page keeps one fragment per position, which galleryHandler
				// and onPageSelected look up through the map.
				BaseVenueFragment fragment = fragments.get(position);
				if (null == fragment) {
					fragment = new BaseVenueFragment();
					Bundle bundle = new Bundle();
					// Each page receives its own menu entry and the shared advert list as
					// arguments.
					bundle.putSerializable("menu", globleMenuArray.get(position));
					bundle.putParcelableArrayList("ads", galleryPicList);
					fragment.setArguments(bundle);
					fragment.setMoreClikListener(new CustomHomePageGridViewAdapter.OnHomeMoreClikListener() {

						@Override
						public void moreClik(String venueId) {
							// Starts at 1 to skip the home entry, and checks the first menu whose
							// id ends with venueId, for example venueId "12" against id "v12".
							// With no match the tab stays as it is.
							for (int i = 1; i < globleMenuArray.size(); i++) {
								if (globleMenuArray.get(i).getGlobleMenuId().endsWith(venueId)) {
									indicator.Check(i);
									break;
								}
							}
						}
					});
					fragments.put(position, fragment);
				}
				return fragment;
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the indicator in step with swipes.
				indicator.Check(position);
				BaseVenueFragment fragment = fragments.get(position);
				if (null != fragment) {
					// A page whose last load did not succeed retries when shown again; pages not
					// built yet are left to setPrimaryItem.
					if (!fragment.isRefreshedSuccess()) {
						fragment.setRefreshing(true);
					}
				}

				Loger.w("onPageSelected:" + position);
				long nowTime = System.currentTimeMillis();
				// Time spent since the previous switch, for example 5000 ms if this page is
				// selected 5 s later. It is reported under the newly selected position's key and
				// title.
				long event_duration = nowTime - preTime;
				preTime = nowTime;
				StatService.onEventDuration(JaltazoVRActivity.this, "venue-duration" + position,
						globleMenuArray.get(position).getTitle() + "留存时间", event_duration);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 获取视频专场推荐广告
	 */
	public void getGalleryPicDataFromNet() {
		// Without a connection nothing is requested and galleryPicList stays as it is.
		if (VRUtils.isNetworkConnected(this)) {
			String url = Urls.BASEURL;
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("gr", Urls.GR);// 管理角色
			ajaxParams.put("mr", Urls.MR);// 管理模块
			ajaxParams.put("ar", Urls.AR_ADVERTISE_PIC);// 行为角色
			ajaxParams.put("code", sp.get("token", "").toString());
			ajaxParams.put("imgWidth", Conf.IMAGEWIDTHBIG + "");// 图片宽度
			// Sends the stored adverts' update time; the reply code then decides between cached
			// and fresh data.
			ajaxParams.put("lastModify", String.valueOf(adService.getUpdateTime(null)));

			fh.get(this, url, ajaxParams, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					try {
						Gson gson = new Gson();
						final AdvertisePicJson<List<Advertising>> resultJson = gson.fromJson(t.toString(), new TypeToken<AdvertisePicJson<List<Advertising>>>() {
						}.getType());
						if (resultJson != null) {

							int status = resultJson.getCode();
							String message = resultJson.getMessage();
							final List<Advertising> result = resultJson.getResult();
							// Codes 1 and 2 reuse the adverts already in the database, code 0
							// brings a new list, and any other code changes nothing.
							switch (status) {
							case 2:
							case 1:
								// 查询数据库中的是否有数据
								AdvertisingService adService = new AdvertisingService();
								List<Advertising> dbAdvertisingList = adService.queryList();
								// A null query result sends no message, so the home page is not
								// notified.
								if (dbAdvertisingList != null) {
									Loger.e("dbAdvertisingList.size()=" + dbAdvertisingList.size());
									if (dbAdvertisingList.size() == 0) {
										// 如果数据为零，设置一个空的广告，显示默认图片
										Advertising ad = new Advertising();
										galleryPicList.add(ad);
									} else {
										// 刷新本地广告图片
										galleryPicList.clear();
										galleryPicList.addAll(dbAdvertisingList);
									}

									Message msg = new Message();
									msg.arg1 = 1;
									galleryHandler.sendMessage(msg);
								}

								break;
							case 0:
								// Database writes and reads run off the main thread. The list is
								// stored only when totalCount is positive; otherwise the rows
								// already stored are read back and shown.
								new Thread(new Runnable() {
									@Override
									public void run() {
										if (resultJson.getTotalCount() > 0) {
											saveAdvertisingToDB((ArrayList<Advertising>) result);
										}
										AdvertisingService adService = new AdvertisingService();
										final List<Advertising> stored = adService.queryList();
										// The home page's banner reads the list on the main thread, so it is
										// replaced there.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												galleryPicList.clear();
												galleryPicList.addAll(stored);

												Message msg = new Message();
												msg.arg1 = 1;
												galleryHandler.sendMessage(msg);
											}
										});
									}
								}).start();

								break;
							default:

								break;
							}
						}

					} catch (Exception e) {
						// A parse or database error ends the handling here with a stack trace and
						// sends no message to galleryHandler.
						e.printStackTrace();
					}
					super.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			});

		}
	}

	private void saveAdvertisingToDB(ArrayList<Advertising> list) {
		// Clears the whole table first, so the stored rows are exactly the latest list; this runs
		// on the worker thread started in onSuccess.
		adService.clearDB();
		for (Advertising ad : list) {
			adService.addOrUpdate(ad);
		}
	}

	private View createBottomView() {
		bottomBar = new SimpleToolBar(this);
		// 自定义底部栏
		String[] arr_text_string = getResources().getStringArray(R.array.bottom_array);
		int[] arr_icon_res = { R.drawable.bottombar_download_selector,
								R.drawable.bottombar_favorite_selector, R.drawable.bottombar_history_selector, R.drawable.bottombar_help_selector };
		bottomBar.setData(arr_text_string, arr_icon_res, R.drawable.bottombar_bg);
		bottomBar.setOnToolBarItemClickListener(new SimpleToolBar.OnToolBarItemClickListener() {

			@Override
			public void onClick(int index) {
				Loger.w("--" + index + "--");
				switch (index) {
				case 0:// 下载中心
					Intent i0 = new Intent();
					i0.setClass(JaltazoVRActivity.this, DownLoadActivity.class);
					startActivity(i0);
					break;
				case 1:// 我的收藏
					Intent i1 = new Intent();
					i1.setClass(JaltazoVRActivity.this, FavoriteActivity.class);
					startActivity(i1);
					break;
				case 2:// 播放记录
					Intent i2 = new Intent();
					i2.setClass(JaltazoVRActivity.this, PlayHistoryActivity.class);
					startActivity(i2);
					break;
				case 3:// 帮助中心
					Intent i3 = new Intent();
					i3.setClass(JaltazoVRActivity.this, HelpCenterActivity.class);
					startActivity(i3);
					break;


				default:
					break;
				}

			}
		});
		return bottomBar;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.jaltazo_vr, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's search button is given this listener, in initTitleView; the bottom
		// bar has its own listener.
		switch (v.getId()) {
		case R.id.videoSearch:
			Intent i = new Intent();
			i.setClass(this, VideoSearchActivity.class);
			startActivity(i);
			break;

		default:
			break;
		}

	}

	/**
	 * 获取全局菜单
	 */
	private void initGlobleMenuNetWork() {
		if (VRUtils.isNetworkConnected(this)) {

			String url = Urls.BASEURL;
			AjaxParams params = new AjaxParams();
			params.put("gr", Urls.GR);// 管理角色
			params.put("mr", Urls.MR);// 管理模块
			params.put("ar", Urls.AR_APISECTIONS);// 行为角色

			// The newest stored menu supplies lastModify, and "0" is sent when the table is empty.
			List<GlobleMenu> gs = db.findAll(GlobleMenu.class, "lastModify desc limit 1");
			if (gs.isEmpty()) {
				params.put("lastModify", "0");
			} else {
				params.put("lastModify", gs.get(0).getLastModify() + "");
			}
			params.put("code", sp.get("token", "").toString());

			fh.get(this, url, params, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// A toast is shown only when the failure carries a throwable.
					if (t != null) {
						ToastUtil.showMessage(JaltazoVRActivity.this, R.string.service_busy, ToastUtil.FAILED);
					}
					super.onFailure(t, errorNo, strMsg);
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Gson gson = new Gson();
					NormalJson<List<GlobleMenu>> njson = null;
					try {
						njson = gson.fromJson(t.toString(), new TypeToken<NormalJson<List<GlobleMenu>>>() {
						}.getType());
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
					// 网络请求成功，判断返回状态; an empty or unreadable body counts as a busy server
					switch (njson == null ? -1 : njson.getCode()) {
					case 0:
						// The tabs are rebuilt from the reply at once. The table is replaced on a
						// worker thread by deleting all rows and then saving each menu.
						final List<GlobleMenu> gs = njson.getResult();
						refreshIndicator(gs);
						new Thread(new Runnable() {
							@Override
							public void run() {
								db.deleteAll(GlobleMenu.class);

								for (GlobleMenu globleMenu : gs) {
									
									db.save(globleMenu);
								}
							}
						}).start();
						break;
					case 1:
						// Code 1 reloads the cached menus off the main thread, ordered by gOrder,
						// and builds the tabs in onPostExecute on the main thread.
						new AsyncTask<Void, Void, List<GlobleMenu>>() {

							@Override
							protected List<GlobleMenu> doInBackground(Void... params) {

								return db.findAll(GlobleMenu.class, "gOrder");

							}

							@Override
							protected void onPostExecute(List<GlobleMenu> result) {
								refreshIndicator(result);
								
							}

						}.execute();

						break;
					default:
						ToastUtil.showMessage(JaltazoVRActivity.this, R.string.service_busy, ToastUtil.SERVER_BUSY);
						break;
					}
				}
			});
		} else {
			ToastUtil.showMessage(this, R.string.network_error, ToastUtil.FAILED);
		}
	}

	private void refreshIndicator(List<GlobleMenu> globleMenus) {
		// The home entry has only a title and is added before the fetched menus.
		GlobleMenu firstGlobleMenu = new GlobleMenu();
		firstGlobleMenu.setTitle(getResources().getString(R.string.homepage));
		globleMenuArray.add(firstGlobleMenu);
		// Sorts the caller's list in place, ascending by gOrder.
		Collections.sort(globleMenus, new globleComparator());
	
		globleMenuArray.addAll(globleMenus);
		// The adapter is told first so getCount sees the new size; the indicator then gets the
		// same titles and the home tab is checked.
		viewPager.getAdapter().notifyDataSetChanged();
		String[] globleTitles = new String[globleMenuArray.size()];
		for (int i = 0; i < globleMenuArray.size(); i++) {
			
			globleTitles[i] = globleMenuArray.get(i).getTitle();
	
		}
		indicator.setData(globleTitles, null, 0);
		indicator.Check(0);
	}

	public class globleComparator implements Comparator<GlobleMenu> {

		@Override
		public int compare(GlobleMenu lhs, GlobleMenu rhs) {

			// Ascending by gOrder: for orders 3 and 1 this returns 2, so the menu with order 1
			// comes first.
			return lhs.getgOrder() - rhs.getgOrder();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The check guards against a null shared static receiver; the service started in onCreate
		// is stopped right after.
		if (SplashActivity.receiver != null) {
			unregisterReceiver(SplashActivity.receiver);
		}
		Intent downloadService = new Intent(this, DownLoadService.class);
		stopService(downloadService);
		VRApplication.remove(this);
		super.onDestroy();
	}

}
