/*
 * Shows the user's downloads as tabbed pages of DownLoadFragment, one per entry of the
 * mydownload_titles array, with a tab indicator, a two-button toolbar under the title bar and an
 * edit/cancel button in the title bar. A tab tap moves the ViewPager. Each page change checks the
 * indicator, relabels and shows or hides the toolbar from the page adapter's VideoClickMode, and
 * refreshes that page. In normal mode the toolbar broadcasts start-all or pause-all to the
 * download service, while in edit mode it toggles select-all or opens a delete dialog. Deletions
 * run on a worker thread that removes cached .mp4 files and database rows, broadcasts INIT, then
 * posts a page refresh back through the shared Handler.
 */
package com.jaltazo.yofotovr.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltazo.baseapplication.config.AppConfig;
import com.jaltazo.baseapplication.widget.SimpleToolBar;
import com.jaltazo.tabpageindicator.CustomRadioGroup;
import com.jaltazo.tabpageindicator.TabPageIndicator;
import com.jaltazo.yofotovr.BaseActivity;
import com.jaltazo.yofotovr.DownLoadFragment;
import com.jaltazo.yofotovr.R;
import com.jaltazo.yofotovr.adapter.VideoClickMode;
import com.jaltazo.yofotovr.bean.GlobleMenu;
import com.jaltazo.yofotovr.mdownloader.DownLoadService;
import com.jaltazo.yofotovr.mdownloader.MTD_Bean;
import com.jaltazo.yofotovr.util.FileUtils;
import com.jaltazo.yofotovr.widget.WarnDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownLoadActivity extends BaseActivity {

	private ViewPager viewPager;

	private List<GlobleMenu> globleMenuArray;

	/**
	 * Pages indexed by tab position, filled both from fragments restored by the fragment manager
	 * and from getItem. Every click and page-change handler reads it with the pager's current
	 * item, so it must hold an entry for the current page before they run.
	 */
	private List<DownLoadFragment> fragments;
	
	private TabPageIndicator indicator;

	private SimpleToolBar toolbar;
	
	private Button rightButton;
	
	/**
	 * Created during field initialisation on the UI thread, so runnables posted from the deletion
	 * threads run on the UI thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Shared by the start-all and pause-all buttons; each click overwrites its action extra before
	 * sending.
	 */
	private Intent serviceIntent = new Intent("com.jaltazo.yofotovr.SERVICERECEIVER");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before initContainer adds restored pages to it.
		fragments = new ArrayList<DownLoadFragment>();
		setContentView(R.layout.down_load_activity);
		//title之下的标题栏
		initToolBar();
		//fragment 容器
		initContainer();
	}

	private void initContainer() {
		indicator = (TabPageIndicator) findViewById(R.id.indicator_dl);
		viewPager = (ViewPager) findViewById(R.id.viewpager_dl);
		View shadowView = LayoutInflater.from(this).inflate(R.layout.shadow, null);
		indicator.setShadow(shadowView);
		// Height is one fourteenth of the screen height after integer division, so a 1920 px
		// screen gives 137 px.
		indicator.getLayoutParams().height = AppConfig.SCREENHEIGHT/14;

		globleMenuArray = new ArrayList<GlobleMenu>();

		String[] globleTitles = getResources().getStringArray(
				R.array.mydownload_titles);
		for (int i = 0; i < globleTitles.length; i++) {
			GlobleMenu m = new GlobleMenu();
			// Menu ids are the tab positions as strings: "0", "1" and so on.
			m.setGlobleMenuId(i + "");
			m.setTitle(globleTitles[i]);
			globleMenuArray.add(m);
		}
		// A recreated activity gets its pages back from the fragment manager, where the adapter
		// looks them up by this tag instead of calling getItem.
		for (int i = 0; i < globleTitles.length; i++) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + i);
			if (fragment != null) {
				fragments.add(i, (DownLoadFragment) fragment);
			}
		}
		indicator.setData(globleTitles, null, 0);
		indicator.setBackgroundResource(android.R.color.white);
		
		CustomRadioGroup cr = indicator.getCr();
		cr.getLayoutParams().width = AppConfig.SCREENWIDTH;
		// Zero width with weight 1 splits the group's screen-wide width evenly, so two tabs on a
		// 1080 px screen get 540 px each.
		for(int i = 0; i < cr.getChildCount(); i++){
			View mButton = cr.getChildAt(i);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mButton.getLayoutParams();
			lp.weight = 1;
			lp.width = 0;
		}
		
		indicator.setOnIndicatorCheckedChangeListener(new TabPageIndicator.OnIndicatorCheckedChangeListener() {
			public void onItemChecked(View v, int position) {
				// false skips the scroll animation; the page-change listener below then updates
				// the indicator and toolbar.
				viewPager.setCurrentItem(position, false);
			}
		});
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return globleMenuArray.size();
			}

			@Override
			public Fragment getItem(int position) {
				// Each new page gets its tab position as the "type" argument and is stored at that
				// position so the handlers can reach it by the pager's current item.
				DownLoadFragment fragment = new DownLoadFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("type", position);
				fragment.setArguments(bundle);
				fragments.add(position, fragment);
				return fragment;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// Only the first tab in normal mode shows start-all and pause-all; edit mode on
				// any tab, or normal mode on the second, gets select-all and delete.
				indicator.Check(position);
				VideoClickMode mode = fragments.get(position).getAdapter().getMode();
				if(VideoClickMode.NORMAL == mode && position == 0){
					toolbar.setText(new String[]{getResources().getString(R.string.start_all), getResources().getString(R.string.pause_all)});
				} else {
					toolbar.setText(new String[]{getResources().getString(R.string.select_all), getResources().getString(R.string.delete)});
				}
				
				if(VideoClickMode.NORMAL == mode){
					rightButton.setBackgroundResource(R.drawable.titlebar_edit_selector);
					
					// In normal mode a visible toolbar is hidden on the second tab; otherwise the
					// toolbar is made visible.
					if(1 == position && View.GONE != toolbar.getVisibility()){
						toolbar.setVisibility(View.GONE);
					} else {
						if(toolbar.getVisibility() != View.VISIBLE){
							toolbar.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// Edit mode shows the cancel drawable and keeps the toolbar visible for
					// select-all and delete.
					rightButton.setBackgroundResource(R.drawable.titlebar_cancle_selector);
					if(toolbar.getVisibility() != View.VISIBLE){
						toolbar.setVisibility(View.VISIBLE);
					}
				}
				// The selected page reloads its data each time it is selected.
				fragments.get(position).refreshDatas();
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Marks the first tab as checked to match the pager's first page.
		indicator.Check(0);
	}

	/*
	 *  title 之下的title
	 */
	private void initToolBar() {
		
		toolbar = (SimpleToolBar) findViewById(R.id.toolbar_downloading);
		// Starts with the labels for tab 0 in normal mode, matching the first page shown.
		toolbar.setData(new String[]{getResources().getString(R.string.start_all), getResources().getString(R.string.pause_all)},
				null, R.drawable.favorite_toolbar_bg_selector);
		toolbar.setBackgroundResource(R.drawable.favorite_toolbar_bg);
		toolbar.getLayoutParams().height = AppConfig.SCREENHEIGHT / 12;
		// Its buttons share ids 0 and 1 with the tab buttons, whose saved state they would overwrite.
		toolbar.setSaveFromParentEnabled(false);
		// The buttons are found by ids 0 and 1. The first gets the side margin on its left and the
		// second on its right, with the middle margin on the sides that face each other.
		Button firstButton = (Button)toolbar.findViewById(0);
		Button secondButton = (Button)toolbar.findViewById(1);
		int sideMargin = getResources().getDimensionPixelOffset(R.dimen.favorite_toolbar_item_sideMargin);
		int midleMargin = getResources().getDimensionPixelOffset(R.dimen.favorite_toolbar_item_midleMargin);
		int topMargin = getResources().getDimensionPixelOffset(R.dimen.favorite_toolbar_item_topMargin);
		int textSize = getResources().getDimensionPixelOffset(R.dimen.favorite_toolbar_item_textsize);
		firstButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		secondButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		LinearLayout.LayoutParams firstButtonParam = (LinearLayout.LayoutParams) firstButton.getLayoutParams();
		firstButtonParam.setMargins(sideMargin, topMargin, midleMargin, topMargin);
		LinearLayout.LayoutParams secondButtonParam = (LinearLayout.LayoutParams) secondButton.getLayoutParams();
		secondButtonParam.setMargins(midleMargin, topMargin, sideMargin, topMargin);
		toolbar.setOnToolBarItemClickListener(new SimpleToolBar.OnToolBarItemClickListener() {
			@Override
			public void onClick(int index) {
				// What an index does depends on the current page's adapter mode: edit mode handles
				// selection and deletion, and normal mode sends download commands to the service.
				final int currentItem = viewPager.getCurrentItem();
				final DownLoadFragment fragment = fragments.get(currentItem);
				VideoClickMode mode = fragment.getAdapter().getMode();
				if(VideoClickMode.EDIT == mode){
					switch (index) {
					case 0:
						// The label shows the next action, so after selecting all it reads
						// deselect-all. The fragment flag and the adapter flag are both flipped to
						// stay in step, then the list redraws.
						TextView textView0 = (TextView) toolbar.getChildAt(index);
						boolean isSelectAll = fragment.isSelectAll();
						if(isSelectAll){
							textView0.setText(R.string.select_all);
						} else {
							textView0.setText(R.string.deselect_all);
						}
						fragment.setSelectAll(!isSelectAll);
						fragment.getAdapter().setSelectAll(!isSelectAll);
						fragment.getAdapter().notifyDataSetChanged();
						break;
					case 1:
						List<MTD_Bean> videos = fragment.getVideos();
						List<MTD_Bean> selectedVideos = fragment.getSelectedVideos();
						// With no selection nothing happens. Selecting every video, say 5 of 5,
						// opens the clear dialog, which deletes by the tab's download state; a
						// partial selection, say 2 of 5, deletes only those ids.
						if (selectedVideos.size() != 0) {
							if(videos.size() == selectedVideos.size()){
								showClearDialog();
							} else {
								showRemoveDialog();
							}
						}
						break;
					default:
						break;
					}
				} else {
					switch (index) {
					case 0:
						// start all downloads
						serviceIntent.putExtra("action", DownLoadService.STARTALL);
						sendBroadcast(serviceIntent);
						break;
					case 1:
						// pause all downloads
						serviceIntent.putExtra("action", DownLoadService.PAUSEALL);
						sendBroadcast(serviceIntent);
						break;
					default:
						break;
					}
				}
			}
		});
	}
	
	@Override
	protected void initTitleView() {
		super.initTitleView();
		Button leftButton = tb.getLeftBotton();
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.titlebar_back_selector);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rightButton = tb.getRightButton();
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.titlebar_edit_selector);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int currentItem = viewPager.getCurrentItem();
				final DownLoadFragment fragment = fragments.get(currentItem);
				VideoClickMode mode = fragment.getAdapter().getMode();
				// Labels are chosen for the mode being entered: leaving edit mode on the first tab
				// restores start-all and pause-all, and every other case gets select-all and
				// delete.
				if(VideoClickMode.EDIT == mode && currentItem == 0){
					toolbar.setText(new String[]{getResources().getString(R.string.start_all), getResources().getString(R.string.pause_all)});
				} else {
					toolbar.setText(new String[]{getResources().getString(R.string.select_all), getResources().getString(R.string.delete)});
				}
				
				// Leaving edit mode on the second tab hides the toolbar, matching the normal-mode
				// rule in onPageSelected for that tab; all other cases show it.
				if(1 == currentItem && VideoClickMode.EDIT == mode){
					if(View.GONE != toolbar.getVisibility()){
						toolbar.setVisibility(View.GONE);
					}
				} else {
					if(toolbar.getVisibility() != View.VISIBLE){
						toolbar.setVisibility(View.VISIBLE);
					}
				}
				
				// Flips the mode, swaps the icon between edit and cancel, then redraws the list in
				// the new mode.
				if(VideoClickMode.NORMAL == mode){
					fragment.getAdapter().setMode(VideoClickMode.EDIT);
					rightButton.setBackgroundResource(R.drawable.titlebar_cancle_selector);
				} else {
					fragment.getAdapter().setMode(VideoClickMode.NORMAL);
					rightButton.setBackgroundResource(R.drawable.titlebar_edit_selector);
				}
				fragment.getAdapter().notifyDataSetChanged();
			}
		});
		tb.getCenterTextView().setText(R.string.mydownload);
	}
	
	private void showClearDialog(){
		WarnDialog.Builder builder = new WarnDialog.Builder(this);
		builder.setIcon(R.drawable.warning_frame);
		builder.setTitle(getResources().getString(R.string.cozy_prompt));
		builder.setMessage(getResources().getString(R.string.delete_video));
		
		// The positive button is labelled cancel and the negative one ok, so confirming runs the
		// negative listener.
		builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Database and file work runs off the UI thread, and the dialog is dismissed at
				// once without waiting for it.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The page index is read once when the thread starts, so the refresh
						// posted at the end targets that same page.
						final int index = viewPager.getCurrentItem();
						String where = "";
						// Tab 0 clears unfinished rows, including those with an unknown total size
						// of 0, and other tabs clear finished rows. For example, downloadedSize 40
						// of totalSize 100 is cleared only from tab 0.
						if(index == 0){
							where = "downloadedSize < totalSize or totalSize = 0";
						} else {
							where = "downloadedSize >= totalSize and totalSize > 0";
						}
						List<MTD_Bean> beans = db.findAllByWhere(MTD_Bean.class, where);
						if(beans != null){
							for (MTD_Bean bean : beans) {
								// Only rows with a known total size have their cached file
								// removed, at videoCache/<mtdId>.mp4 under the cache path.
								if(bean.getTotalSize() > 0){
									FileUtils.DeleteFileOrDir(FileUtils.getCachePath(DownLoadActivity.this) + File.separator + "videoCache" + File.separator + bean.getMtdId() + ".mp4");
								}
							}
						}
						
						// Rows are deleted after their files, using the same where clause.
						db.deleteByWhere(MTD_Bean.class, where);
						// tell the download service the list changed; a new intent, as the UI thread
						// may be writing the shared one
						sendBroadcast(new Intent("com.jaltazo.yofotovr.SERVICERECEIVER").putExtra("action", DownLoadService.INIT));
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								// Runs on the UI thread through the Handler, so the page can
								// update its views.
								fragments.get(index).refreshDatas();
							}
						});
					}
				}).start();
				dialog.dismiss();
			}
		});
		
		WarnDialog dialog = builder.create();
		dialog.show();
	}
	
	private void showRemoveDialog(){
		WarnDialog.Builder builder = new WarnDialog.Builder(this);
		builder.setIcon(R.drawable.warning_frame);
		builder.setTitle(getResources().getString(R.string.cozy_prompt));
		builder.setMessage(getResources().getString(R.string.delete_video));
		
		builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						final int index = viewPager.getCurrentItem();
						// Builds a clause such as mtdId in ('7','9') from the page's selected
						// videos, removing the trailing comma before closing the list. This dialog
						// is only opened when at least one video is selected.
						StringBuilder where = new StringBuilder();
						where.append("mtdId in (");
						List<MTD_Bean> selectedVideos = fragments.get(index).getSelectedVideos();
						for (MTD_Bean bean : selectedVideos) {
							// quotes are doubled so the id stays a single SQL literal
							where.append("'" + String.valueOf(bean.getMtdId()).replace("'", "''") + "',");
						}
						where.deleteCharAt(where.length() - 1);
						where.append(")");
						// Rows are looked up first so files can be removed for those with a known
						// total size, then deleted with the same clause.
						List<MTD_Bean> beans = db.findAllByWhere(MTD_Bean.class, where.toString());
						if(beans != null){
							for (MTD_Bean bean : beans) {
								if(bean.getTotalSize() > 0){
									FileUtils.DeleteFileOrDir(FileUtils.getCachePath(DownLoadActivity.this) + File.separator + "videoCache" + File.separator + bean.getMtdId() + ".mp4");
								}
							}
						}
						db.deleteByWhere(MTD_Bean.class, where.toString());
						// tell the download service the list changed; a new intent, as the UI thread
						// may be writing the shared one
						sendBroadcast(new Intent("com.jaltazo.yofotovr.SERVICERECEIVER").putExtra("action", DownLoadService.INIT));
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								fragments.get(index).refreshDatas();
							}
						});
					}
				}).start();
				dialog.dismiss();
			}
		});
		
		WarnDialog dialog = builder.create();
		dialog.show();
	}
	

}
