/*
 * An endless ad carousel: the adapter reports a huge item count, and every position is mapped back
 * to the ad list with position modulo list size. initialize must run first, since it sets the
 * list, adapter, interval and placeholder image that the other methods read. A Timer thread posts
 * ticks to a Handler that steps the selection by sending D-pad keys, and runflag, switched by
 * touch events, pauses those ticks. As a listener it shows the selected ad's title and
 * radio-button indicator, and a click opens either a web page or a video detail screen.
 */
package com.jaltazo.yofotovr.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltazo.baseapplication.utils.Loger;
import com.jaltazo.yofotovr.R;
import com.jaltazo.yofotovr.activity.VideoDetailActivity;
import com.jaltazo.yofotovr.activity.WebViewActivity;
import com.jaltazo.yofotovr.bean.Advertising;
import com.jaltazo.yofotovr.util.VRUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;

public class PopGallery extends Gallery implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener {

	private boolean isScrolling = false;
	private Context mContext;
	private String mSavePath;
	/**
	 * Repeat factor for the adapter count; because it is already Integer.MAX_VALUE, any non-empty
	 * list clamps to Integer.MAX_VALUE positions.
	 */
	private int LENGTH_TIMES = Integer.MAX_VALUE;
	private List<Advertising> mPopImages;
	private RadioGroup mRadioGroup;
	private TextView picText;
	private int mIntervalTime;
	private PopAdapter popAdapter;
	/**
	 * Starts false, so timer ticks do nothing until setRunFlag(true) or a touch that ends; it is
	 * read on the timer thread.
	 */
	private boolean runflag = false;
	Bitmap bitmap;
	/**
	 * Passed as both bitmap arguments of FinalBitmap.display; stays null if the asset cannot be
	 * read.
	 */
	Bitmap loadingBitmap;
	private OnItemClickListener itemClickListener;

	public PopGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PopGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public PopGallery(Context context) {
		super(context);
	}

	public void setRadioGroup(RadioGroup radioGroup) {
		mRadioGroup = radioGroup;
	}

	public void setPicText(TextView textView) {
		picText = textView;
	}

	public void initialize(final Context context,int intervalTime, List<Advertising> list,
			String savePath, OnItemClickListener clickListener) {
		mContext = context;
		mIntervalTime = intervalTime;
		mPopImages = list;
		mSavePath = savePath;
		// A null listener leaves any earlier item click listener in place.
		if (clickListener != null) {
			this.setOnItemClickListener(clickListener);
		}
		popAdapter = new PopAdapter(mContext);
		popAdapter.setList(mPopImages);
		this.setAdapter(popAdapter);
		// Starting far from 0 lets the user scroll left as well; e.g. with 5 ads the selection
		// starts at 500, which maps to ad 0.
		this.setSelection(mPopImages.size()*100);
		this.setFocusableInTouchMode(true);
		// The placeholder is decoded once here; on IOException it stays null and images show
		// without it.
		try (InputStream in = context.getAssets().open("default_gallery_pic.jpg")) {
			loadingBitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * initialize must run first, because popAdapter is created there.
	 */
	public void setList(List<Advertising> list) {
		mPopImages = list;
		popAdapter.setList(mPopImages);
		this.setFocusableInTouchMode(true);
	}

	
	public void setSavePath(String savePath) {
		mSavePath = savePath;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so the
	 * selection changes run on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isScrolling = true;
			int nextPosition = msg.what;
			// msg.what is the target position; at or past the last position it jumps to position 1
			// and steps left to land on 0, otherwise it steps one item right.
			if (nextPosition >= PopGallery.this.getCount() - 1) {
				PopGallery.this.setSelection(1, true);
				onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			} else {
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
			isScrolling = false;
		}
	};

	/**
	 * Turns any fling into a single one-item step instead of a momentum scroll; returning true
	 * consumes the fling.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		isScrolling = true;
		int keyCode;
		if (isScrollingLeft(e1, e2))
		{
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else
		{
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keyCode, null);
		isScrolling = false;
		return true;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		// Only a move of more than 50 px to the right counts; e.g. a 30 px drag to the right still
		// steps to the next item.
		return e2.getX() > e1.getX() + 50;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	/**
	 * Ticks run every mIntervalTime ms on the timer thread, and the handler moves the selection on
	 * the handler's thread; ticks do nothing while runflag is false. A new start replaces the
	 * timer of the one before, and the timer ends when the gallery leaves its window.
	 */
	public void startAutoScroll() {
		if (mTimer != null)
			mTimer.cancel();
		mTimer = new Timer();
		// The first tick comes after one interval and then one per interval, e.g. 3000 gives ticks
		// at 3 s, 6 s and so on; Timer.schedule throws IllegalArgumentException for an interval of
		// zero or less.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (runflag) {
					Message msg = new Message();
					// The selection is read from the timer thread; the else branch only runs if
					// the selection lies past the last position.
					if (PopGallery.this.getSelectedItemPosition() <= PopGallery.this
							.getCount() - 1) {
						msg.what = PopGallery.this.getSelectedItemPosition() + 1;
					} else
						msg.what = 0;
					// The move is handed to the handler because views must be changed on the
					// thread that owns them.
					handler.sendMessage(msg);
				}

			}
		}, mIntervalTime, mIntervalTime);
	}

	private Timer mTimer;

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clearing mTimer also makes isAutoScrolling report false.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	public void setRunFlag(boolean flag) {
		runflag = flag;
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// position modulo size picks the ad, e.g. position 503 with 5 ads gives ad 3; the size
		// check keeps an empty list from dividing by zero.
		if (mPopImages.size() != 0 && mPopImages.get(position % mPopImages.size()).getTitle() != null) {

			Message msg = new Message();
			String str = mPopImages.get(position % mPopImages.size())
					.getTitle().toString();
			// Titles longer than 14 characters show their first 14 characters followed by "...";
			// shorter titles show unchanged.
			if (str.length() > 14) {
				msg.obj = str.substring(0, 14) + "...";
			} else
				msg.obj = str;
			// setPicText must have been called before an ad with a title is selected.
			picText.setText((String) msg.obj);
		}

		// The radio group needs at least as many children as ads, since the child at the ad's
		// index is checked.
		if (mRadioGroup != null && mPopImages.size() != 0) {
			mRadioGroup.check(mRadioGroup.getChildAt(
					position % mPopImages.size()).getId());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Auto-scroll resumes when the finger lifts or the touch is cancelled, and pauses while it
	 * touches. Returning false lets the gallery still handle the touch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
			setRunFlag(true);
		} else
			setRunFlag(false);
		return false;
	}

	public class PopAdapter extends BaseAdapter {

		private List<Advertising> list;
		private Context context;

		public PopAdapter(Context context) {
			this.context = context;
		}

		/**
		 * An empty list gives 0, so the gallery then shows nothing.
		 */
		@Override
		public int getCount() {
			// clamp so that the repeated count cannot overflow into a negative value
			return (int) Math.min((long) list.size() * LENGTH_TIMES, Integer.MAX_VALUE);
		}

		public void setList(List<Advertising> list) {
			this.list = list;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (null == convertView) {
				// Views are sized only when first inflated; recycled views keep the size set here.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.pop, null);
				int galleryWidth = VRUtils.getScreenWidth(mContext);
				// The image is screen-wide and 7/16 as tall, e.g. 1080 px wide gives 472 px.
				int galleryHeight = galleryWidth * 7 / 16;
				viewHolder = new ViewHolder();
				viewHolder.imageview = (ImageView) convertView
						.findViewById(R.id.gallery_image);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.imageview.getLayoutParams();
				lp.width = galleryWidth;
				lp.height = galleryHeight;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The index uses the adapter's list size but reads mPopImages; setList keeps the two
			// pointing at the same list.
			FinalBitmap fb = FinalBitmap.create(mContext);
			// The requested image size is the view's current width and a 16:9 height, e.g. 1080
			// gives 607.
			fb.display(viewHolder.imageview,
					mPopImages.get(position % list.size()).getPhotoUrl(),
					viewHolder.imageview.getWidth(),
					viewHolder.imageview.getWidth() * 9 / 16, loadingBitmap,
					loadingBitmap);


			return convertView;
		}
	}

	/**
	 * Holds the image view found on inflate so recycled views skip findViewById.
	 */
	class ViewHolder {
		ImageView imageview;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A link starting with "http" or "Http" opens the web screen with url and title; any other
		// link is treated as a video id and opens the video detail screen.
		if(mPopImages.get(position%mPopImages.size()).getLinkUrl().toString().startsWith("Http")||
				mPopImages.get(position%mPopImages.size()).getLinkUrl().toString().startsWith("http")){
			Loger.e(mPopImages.get(position%mPopImages.size()).getLinkUrl().toString());
			Intent i = new Intent();
			i.setClass(mContext, WebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url",
					mPopImages.get(position % mPopImages.size()).getLinkUrl());
			bundle.putString("title", mPopImages.get(position%mPopImages.size()).getTitle());
			i.putExtras(bundle);
			mContext.startActivity(i);

		}else{

			// The video screen gets the ad's link as videoId plus its photo, title, play and share
			// URLs.
			Intent i = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("videoId", mPopImages.get(position%mPopImages.size()).getLinkUrl());
			bundle.putString("photoUrl", mPopImages.get(position%mPopImages.size()).getPhotoUrl());
			bundle.putString("title", mPopImages.get(position%mPopImages.size()).getTitle());
			bundle.putString("playUrl", mPopImages.get(position%mPopImages.size()).getPlayUrl());
			bundle.putString("shareUrl", mPopImages.get(position%mPopImages.size()).getShareUrl());
			i.putExtras(bundle);
			i.setClass(mContext, VideoDetailActivity.class);
			mContext.startActivity(i);
		}
	}
	
	public boolean isAutoScrolling() {
		
		// True from startAutoScroll until the gallery leaves its window, while ticks are not paused.
		return mTimer != null && runflag;
	}

}
