/*
 * Shows a pull-to-refresh list of download entries read from the FinalDb table of MTD_Bean rows.
 * The "type" argument picks the unfinished list or the finished list. refreshDatas refills the
 * shared videos list in place and then posts an adapter refresh; it runs on resume, on pull and
 * after some broadcasts. For the downloading type, a receiver registered in onCreateView copies
 * status and sizes from each broadcast bean into the matching entry and redraws that entry's
 * visible cell directly. The adapter is built over the same videos and selectedVideos list objects
 * that the fragment fills.
 */
package com.jaltazo.yofotovr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jaltazo.baseapplication.config.AppConfig;
import com.jaltazo.baseapplication.utils.Loger;
import com.jaltazo.yofotovr.adapter.BaseDownLoadAdapter;
import com.jaltazo.yofotovr.adapter.DownLoadedAdapter;
import com.jaltazo.yofotovr.adapter.DownLoadingAdapter;
import com.jaltazo.yofotovr.mdownloader.MTD_Bean;
import com.jaltazo.yofotovr.net.CheckTokenFinalHttp;
import com.jaltazo.yofotovr.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class DownLoadFragment extends Fragment {

	private Context context;
	public SpUtil sp;
	public CheckTokenFinalHttp fh;
	public FinalDb db;
	/**
	 * Intent extra keys for download broadcasts; the receiver below reads only BEANKEY and
	 * ACTIONKEY.
	 */
	public static final String BEANKEY = "bean";
	public static final String PROGRESSKEY = "progress";
	public static final String ACTIONKEY = "action";
	/**
	 * Action codes carried under ACTIONKEY: ONSTARTALL and ONPAUSEALL reload the whole list, and
	 * the others update one cell.
	 */
	public static final int ONPROGRESSUPDATE = 0;
	public static final int ONPREDOWNLOAD = 1;
	public static final int ONPOSTDOWNLOAD = 2;
	public static final int ONPAUSE = 3;
	public static final int ONCANCELLED = 4;
	public static final int ONFAIL = 5;
	public static final int ONIDLE = 6;
	public static final int ONPAUSEALL = 7;
	public static final int ONSTARTALL = 8;
	
	private PullToRefreshListView pullToRefreshVenue;
	private ListView mListView;
	private Handler handler = new Handler();
	private DownLoadCallbackReceiver downloadReceiver;
	private LinearLayout footerContant;
	/**
	 * Values of the "type" argument: DOWNLOADING shows unfinished entries and listens for
	 * broadcasts, and any other value gives the finished list.
	 */
	public static int DOWNLOADING = 0;
	public static int FINISHED = 1;
	private BaseDownLoadAdapter adapter;
	private List<MTD_Bean> videos;	
	private List<MTD_Bean> selectedVideos;
	private boolean isSelectAll;
	private int type;
	
	public List<MTD_Bean> getVideos() {
		return videos;
	}

	public void setVideos(List<MTD_Bean> videos) {
		this.videos = videos;
	}

	public List<MTD_Bean> getSelectedVideos() {
		return selectedVideos;
	}

	public void setSelectedVideos(List<MTD_Bean> selectedVideos) {
		this.selectedVideos = selectedVideos;
	}

	public boolean isSelectAll() {
		return isSelectAll;
	}

	public void setSelectAll(boolean isSelectAll) {
		this.isSelectAll = isSelectAll;
	}

	public BaseDownLoadAdapter getAdapter() {
		return adapter;
	}

	/**
	 * onCreateView builds a new adapter every time the view is created, so an adapter set here is
	 * replaced then.
	 */
	public void setAdapter(DownLoadingAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// Arguments must be set before the view is built; a bundle without "type" yields 0, which
		// is the DOWNLOADING list.
		type = getArguments().getInt("type");
		if(DOWNLOADING == type){
			downloadReceiver = new DownLoadCallbackReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.jaltazo.yofotovr.DOWNLOADRECEIVER");
			// Only senders with the app's signature permission reach it, so no other app can.
			context.registerReceiver(downloadReceiver, intentFilter, "com.jaltazo.yofotovr.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		pullToRefreshVenue = new PullToRefreshListView(context);
		mListView = pullToRefreshVenue.getRefreshableView();
		
		LinearLayout footer = (LinearLayout) inflater.inflate(
				R.layout.footer, null);
		
		TextView emptyFooter = (TextView) footer
				.findViewById(R.id.footer_empty);
		// The spacer is one twelfth of the screen height, so a 1920 px screen gives a 160 px
		// spacer.
		emptyFooter.getLayoutParams().height = AppConfig.SCREENHEIGHT / 12;
		mListView.addFooterView(footer);
		footerContant = (LinearLayout) footer
				.findViewById(R.id.footer_contant);
		TextView footer_text = (TextView) footer
				.findViewById(R.id.footer_text);
		footer_text.setText(R.string.loading);
		
		pullToRefreshVenue
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						refreshDatas();
					}
				});
		
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		pullToRefreshVenue.setEmptyView(tv);
		// Both adapters get the fragment's own lists, so refreshDatas only needs to mutate them
		// and notify.
		if(DOWNLOADING == type){
			adapter = new DownLoadingAdapter(videos, selectedVideos, context);
			tv.setText(R.string.empty_loading);
		}else{
			adapter = new DownLoadedAdapter(videos, selectedVideos, context);
			tv.setText(R.string.empty_loaded);
		}
		mListView.setDivider(null);
		mListView.setSelector(R.drawable.transparent);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setAdapter(adapter);
		
		return pullToRefreshVenue;
	}
	
	/**
	 * Reads the shared objects from VRApplication statics, so VRApplication.onCreate must have run
	 * first; the lists are created here so no adapter is ever built over null.
	 */
	public DownLoadFragment(){
		init();
	}
	
	private void init() {
		sp = VRApplication.sp;
		fh = VRApplication.fh;
		db = VRApplication.db;
		videos = new ArrayList<MTD_Bean>();
		selectedVideos = new ArrayList<MTD_Bean>();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the database each time the fragment becomes visible, which picks up changes
		// made while it was hidden.
		refreshDatas();
	}
	
	@Override
	public void onDestroyView() {
		// The receiver goes with the view that onCreateView registered it for.
		if(downloadReceiver != null){
			context.unregisterReceiver(downloadReceiver);
		}
		super.onDestroyView();
	}

	public class DownLoadCallbackReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The bean may be absent, for example on bulk actions; the row-update path then finds
			// no position and does nothing.
			MTD_Bean bean = (MTD_Bean) intent.getSerializableExtra(DownLoadFragment.BEANKEY);
			int action = intent.getIntExtra(DownLoadFragment.ACTIONKEY, -1);
			if((DownLoadFragment.ONSTARTALL == action) || (DownLoadFragment.ONPAUSEALL == action)){
				Loger.e("onstartall or onpauseall");
				refreshDatas();
			}else{
				int position = -1;
				if(bean != null){
					// The loop does not stop at the first match: every entry with the same mtdId
					// is updated, and position ends on the last match.
					for(int i = 0; i < videos.size(); i++){
						if(videos.get(i).getMtdId().equals(bean.getMtdId())){
							position = i;
							MTD_Bean video = videos.get(i);
							video.setStatus(bean.getStatus());
							video.setTotalSize(bean.getTotalSize());
							video.setDownloadedSize(bean.getDownloadedSize());
						}
					}
				}
				if(-1 != position){
					// two videos share one list row
					final View v = mListView.getChildAt(position/2
							- mListView.getFirstVisiblePosition()
							+ mListView.getHeaderViewsCount()); 
					if(v != null){
						RelativeLayout rv = null;
						// Even positions are the left cell of a row and odd positions the right
						// one.
						if(position % 2 == 0){
							rv = (RelativeLayout) v.findViewById(R.id.custom_grid_item_0);
						}else{
							rv = (RelativeLayout) v.findViewById(R.id.custom_grid_item_1);
						}
						// Stays null when the cell is missing; each case checks rv before touching
						// it.
						TextView download_tv_playcontroller = rv == null ? null : (TextView) rv.findViewById(R.id.download_tv_playcontroller);
						switch (action) {
							case DownLoadFragment.ONPROGRESSUPDATE:
								Loger.e("onprogressupdate");
								if(rv != null){
									ProgressBar download_progress = (ProgressBar) rv.findViewById(R.id.download_progressbar);
									// Percent from the sizes, for example 30 MB of 120 MB gives
									// 0.25 * 100 = 25; a total of 0 gives 0 and avoids dividing by
									// zero.
									int progress = (int) (bean.getTotalSize() == 0 ? 0 : (((float) bean.getDownloadedSize() / bean.getTotalSize()) * 100));
									download_progress.setProgress(progress);
									download_tv_playcontroller.setText(R.string.operation);
									
									TextView download_tv_downloadedsize = (TextView) rv.findViewById(R.id.download_tv_downloadedsize);
									TextView download_tv_totalsize = (TextView) rv.findViewById(R.id.download_tv_totalsize);
									// Bytes to megabytes with one decimal, so 31457280 bytes shows
									// as "30.0M".
									download_tv_downloadedsize.setText(String.format("%.1f", (float)bean.getDownloadedSize() / (1024 * 1024)) + "M");
									download_tv_totalsize.setText(String.format("%.1f", (float)bean.getTotalSize() / (1024 * 1024)) + "M");
								}
								break;
							case DownLoadFragment.ONPREDOWNLOAD:
								Loger.e("onpredownload");
								break;
							case DownLoadFragment.ONPOSTDOWNLOAD:
								Loger.e("onpostdownload");
								if(rv != null){
									download_tv_playcontroller.setText(R.string.complete);
								}
								// A finished entry no longer matches the downloading query, so the
								// reload drops it from this list.
								refreshDatas();
								break;
							case DownLoadFragment.ONPAUSE:
								Loger.e("onpause");
								if(rv != null){
									download_tv_playcontroller.setText(R.string.onpause);
								}
								break;
							case DownLoadFragment.ONCANCELLED:
								Loger.e("oncancelled");
								break;
							case DownLoadFragment.ONFAIL:
								Loger.e("onfile");
								if(rv != null){
									download_tv_playcontroller.setText(R.string.onfile);
								}
								break;
							case DownLoadFragment.ONIDLE:
								Loger.e("onidle");
								if(rv != null){
									download_tv_playcontroller.setText(R.string.onidle);
								}
								break;
						}
					}
				}
			}
		}
	}

	public void refreshDatas() {
		String where;
		if(DOWNLOADING == type){
			where = "downloadedSize < totalSize or totalSize = 0";
		}else{
			where = "downloadedSize >= totalSize and totalSize > 0";
		}
		// The list is cleared in place rather than replaced because the adapter holds this same
		// object; rows come back ordered by id.
		videos.clear();
		List<MTD_Bean> beans = db.findAllByWhere(MTD_Bean.class, where, "id");
		if(beans != null && !beans.isEmpty()){
			videos.addAll(beans);
		}
		// Runs the adapter notification and ends the pull animation on the looper of the thread
		// that created this fragment's Handler.
		handler.post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				pullToRefreshVenue.onRefreshComplete();
			}
		});
	}
}
