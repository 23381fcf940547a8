/*
 * Builds a vertical home page section from a title and a list of videos: a title bar whose red
 * line matches the title text width, followed by rows of two video cells. setDatas sets the
 * orientation and then runs initTitle before initContent, because initTitle creates the inflater
 * that initContent uses. Each cell gets a sized image loaded through FinalBitmap and a click
 * listener that opens that video's detail screen. Constructors without data only create the
 * loader, so the view stays empty until setDatas is called.
 */
package com.jaltazo.yofotovr.itemview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltazo.baseapplication.config.AppConfig;
import com.jaltazo.yofotovr.R;
import com.jaltazo.yofotovr.bean.Video;
import com.jaltazo.yofotovr.listener.OnCustomGridItemClikListener;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HomePageItem extends LinearLayout {
	private Context mContext;
	private String title;
	private List<Video> videos;
	private TextView homepageTitleView;
	private ImageView redline;
	private LayoutInflater inflater;
	private FinalBitmap fb;

	/**
	 * Every constructor calls this, so fb exists before setDatas loads any image.
	 */
	private void init(Context mContext) {
		fb = FinalBitmap.create(mContext);
	}

	@SuppressLint("NewApi")
	public HomePageItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init(context);

	}

	public HomePageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(context);
	}

	public HomePageItem(Context context) {
		super(context);
		this.mContext = context;
		init(context);
	}

	public HomePageItem(Context context, String title, List<Video> videos) {
		super(context);
		this.mContext = context;
		init(context);
		setDatas(title, videos);
	}

	/**
	 * videos must not be null, since initContent calls size on it; each call adds new children
	 * after any already present.
	 */
	public void setDatas(String title, List<Video> videos) {
		this.title = title;
		this.videos = videos;

		setOrientation(LinearLayout.VERTICAL);
		initTitle();
		initContent();

	}

	private void initTitle() {
		inflater = LayoutInflater.from(mContext);
		RelativeLayout rl_homePage = (RelativeLayout) inflater.inflate(R.layout.home_page_title, null);
		homepageTitleView = (TextView) rl_homePage.findViewById(R.id.tv_homepage_title);
		redline = (ImageView) rl_homePage.findViewById(R.id.iv_homepage_redline);
		homepageTitleView.setText(title);

		// 红线宽度与标题文字宽度一致
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED on both axes gives the text's natural size, unconstrained by
		// any parent, which is then copied to the red line.
		homepageTitleView.measure(w, h);
		redline.getLayoutParams().width = homepageTitleView.getMeasuredWidth();

		addView(rl_homePage);
	}

	private void initContent() {

		int homePageSideMargin = getResources()
				.getDimensionPixelOffset(R.dimen.homepage_sidemargin);
		int videoItemTopMargin = getResources().getDimensionPixelOffset(R.dimen.homepage_topmargin);
		int videoItemMidleMargin = getResources().getDimensionPixelOffset(R.dimen.videoitem_midlemargin);

		// Half the screen less the side and middle margins; e.g. a 1080 px screen with 20 px side
		// and 10 px middle margins gives 540 - 20 - 10 = 510 px, and the height below becomes
		// round(510 / 2f) = 255, a 2:1 image.
		int imageWidth = AppConfig.SCREENWIDTH / 2 - homePageSideMargin - videoItemMidleMargin;

		// Declared outside the loop so the row made on one iteration is still the target on the
		// next; 5 videos give rows at indexes 0, 2 and 4, the last holding one cell.
		LinearLayout ll = null;

		for (int i = 0; i < videos.size(); i++) {
			// An even index starts and attaches a new row; the odd index after it is its right cell.
			if (i % 2 == 0) {
				ll = new LinearLayout(mContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, videoItemTopMargin, 0, 0);
				addView(ll, lp);
			}

			Video v = videos.get(i);

			View videoItem = inflater.inflate(R.layout.video_item, null);

			ImageView iv_video_item = (ImageView) videoItem
					.findViewById(R.id.iv_video_item);
			TextView tv_video_item_first = (TextView) videoItem
					.findViewById(R.id.tv_video_item_first);
			TextView tv_video_item_second = (TextView) videoItem
					.findViewById(R.id.tv_video_item_second);

			tv_video_item_first.setText(v.getLongTitle());
			tv_video_item_second.setText(v.getShortTitle());

			// Zero width with weight 1 shares the row's width equally among its cells.
			LinearLayout.LayoutParams item_lp = new LinearLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT, 1);

			iv_video_item.getLayoutParams().width = imageWidth;
			iv_video_item.getLayoutParams().height = Math
					.round(imageWidth / (2f));

			iv_video_item.setOnClickListener(new OnCustomGridItemClikListener(
					v, mContext));

			if (i % 2 == 1) {
				item_lp.setMargins(videoItemMidleMargin, 0, 0, 0);
				ll.addView(videoItem, item_lp);
			} else {
				item_lp.setMargins(0, 0, videoItemMidleMargin, 0);
				ll.addView(videoItem, item_lp);
			}

			// The image is requested at the cell size set above.
			fb.display(iv_video_item, v.getsImg(), iv_video_item
					.getLayoutParams().width, iv_video_item.getLayoutParams().height);
		}

	}

}
