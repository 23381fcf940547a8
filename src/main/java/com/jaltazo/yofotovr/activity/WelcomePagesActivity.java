/*
 * Shows the welcome images as swipeable pages in a ViewPager, one full-screen cropped image per
 * page, with a button on the last page that records this version as seen and opens
 * JaltazoVRActivity. All pages are built once in onCreate, and the adapter hands out those same
 * views instead of building new ones.
 */
package com.jaltazo.yofotovr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jaltazo.yofotovr.JaltazoVRActivity;
import com.jaltazo.yofotovr.R;
import com.jaltazo.yofotovr.VRApplication;
import com.jaltazo.yofotovr.util.VRUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页：每个版本第一次启动时翻看的图片，最后一页有进入按钮
 */
public class WelcomePagesActivity extends Activity {

	/** 欢迎页图片 */
	private static final int[] IMAGES = { R.drawable.a1, R.drawable.a2, R.drawable.a3 };

	/**
	 * Its size is the adapter's count: three, one page per image.
	 */
	private List<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_pages);
		for (int i = 0; i < IMAGES.length; i++) {
			FrameLayout page = new FrameLayout(this);
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageResource(IMAGES[i]);
			page.addView(iv);
			if (i == IMAGES.length - 1) {
				// The page is passed as parent only so the button's layout params are built; the
				// addView below attaches it.
				View jumpBtn = getLayoutInflater().inflate(R.layout.welcome_page_jumpbtn, page, false);
				jumpBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						jump();
					}
				});
				page.addView(jumpBtn);
			}
			pages.add(page);
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.guidePages);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same view is added on each call; destroyItem removes it, so it is free to be
				// added again later.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/**
	 * 记下本版本已看过欢迎页，进入主界面
	 */
	private void jump() {
		VRApplication.sp.set(VRUtils.getVersion(this), false);
		Intent i = new Intent();
		i.setClass(this, JaltazoVRActivity.class);
		startActivity(i);
		// Finishing takes this screen off the back stack, so pressing back on the main screen does
		// not return here.
		finish();
	}
}
