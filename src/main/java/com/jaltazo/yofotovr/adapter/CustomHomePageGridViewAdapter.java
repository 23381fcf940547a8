/*
 * Builds the home page list: position 0 is an advertising carousel, and each later position is one
 * venue showing up to four of its videos. getView inflates a row only when the recycled view lacks
 * a holder tagged under that row's layout id, then binds data into the holder on every call.
 * Tapping a video cell hands its Video to OnCustomGridItemClikListener. Tapping a venue's more
 * label opens HoteActivity for one fixed venue id and otherwise reports the id through
 * OnHomeMoreClikListener. Images for video cells load through one FinalBitmap created with the
 * adapter.
 */
package com.jaltazo.yofotovr.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltazo.yofotovr.R;
import com.jaltazo.yofotovr.activity.HoteActivity;
import com.jaltazo.yofotovr.bean.Advertising;
import com.jaltazo.yofotovr.bean.Venue;
import com.jaltazo.yofotovr.bean.Video;
import com.jaltazo.yofotovr.conf.Conf;
import com.jaltazo.yofotovr.listener.OnCustomGridItemClikListener;
import com.jaltazo.yofotovr.util.VRUtils;
import com.jaltazo.yofotovr.widget.PopGallery;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 主页Listview的adapter
 *
 */
public class CustomHomePageGridViewAdapter extends BaseAdapter{
	/**
	 * May be null, in which case tapping more on an ordinary venue does nothing.
	 */
	private OnHomeMoreClikListener homeMoreClikListener;//更多点击事件
	private List<Advertising> ads;//广告
	private List<Venue> venues ;//场馆
	private Context mContext;
	private FinalBitmap fb;
	/**
	 * Reassigned from the view tag on every getView call, so these two only point at the holder of
	 * the row being bound and carry nothing between rows.
	 */
	private HomePageAdHoder adHoder;
	private HomePageVenueHoder venueHoder;
	
	/**
	 * 更多点击回调
	 */
	public interface OnHomeMoreClikListener{
		/**
		 * Receives the venue id of the tapped more label, for every venue except the fixed id that
		 * opens HoteActivity directly.
		 */
		public void moreClik(String venueId);
	}

	/**
	 * The lists are kept by reference, so the venues list must be non-null and must keep at least
	 * as many entries as the list rows being bound.
	 */
	public CustomHomePageGridViewAdapter(Context mContext,List<Advertising> ads,List<Venue> venues,OnHomeMoreClikListener homeMoreClikListener) {
		this.ads = ads;
		this.venues = venues;
		this.mContext = mContext;
		this.homeMoreClikListener = homeMoreClikListener;
		fb = FinalBitmap.create(this.mContext);
	}
	@Override
	public int getCount() {
		// One extra row for the carousel, so an empty venues list still gives a single row.
		return venues.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 returns the whole ad list rather than one Advertising; later positions shift
		// by one, e.g. position 3 gives venues.get(2).
		return position == 0 ? ads:venues.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (position == 0) {
			// Tags are keyed by layout id, so a recycled view holding the other row type has no
			// tag under this key and a fresh view is inflated instead.
			if (convertView == null || convertView.getTag(R.layout.gallery_pic)==null) {
				adHoder = new HomePageAdHoder();
				convertView = (RelativeLayout) inflater.inflate(R.layout.gallery_pic, null);
				
				RadioGroup mRadioGroup = (RadioGroup) convertView.findViewById(R.id.home_pop_gallery_mark);
				TextView titleTV = (TextView) convertView.findViewById(R.id.news_gallery_text);
				PopGallery mPopGallery = (PopGallery) convertView.findViewById(R.id.gallerypop);
				// The PopGallery acts as its own selection, click and touch listener.
				mPopGallery.setOnItemSelectedListener(mPopGallery);
				mPopGallery.setOnItemClickListener(mPopGallery);
				mPopGallery.setOnTouchListener(mPopGallery);
				// The gallery is given the dot group and title view so it can update them as it
				// moves between ads.
				mPopGallery.setRadioGroup(mRadioGroup);
				mPopGallery.setPicText(titleTV);
				mPopGallery.setSoundEffectsEnabled(false);//设置滑动听不到音效
				
				adHoder.setmPopGallery(mPopGallery);
				adHoder.setmRadioGroup(mRadioGroup);
				adHoder.setTitleTV(titleTV);
				convertView.setTag(R.layout.gallery_pic,adHoder);//设置tag
			}
		}else {
			// Same per-key check as the carousel branch, so a recycled carousel view is never
			// bound as a venue row.
			if (convertView == null || convertView.getTag(R.layout.venue_item)==null) {
				venueHoder = new HomePageVenueHoder();
				convertView = inflater.inflate(R.layout.venue_item, null);
				//初始化视频标题、更多、红线
				TextView tv_venue_title = (TextView) convertView.findViewById(R.id.tv_venue_title);
				TextView tv_venue_more = (TextView) convertView.findViewById(R.id.tv_venue_more);
				ImageView iv_venue_redline = (ImageView) convertView.findViewById(R.id.iv_venue_redline);
				
				//初始化四个视频
				RelativeLayout venue_v1 = (RelativeLayout) convertView.findViewById(R.id.venue_v1);
				RelativeLayout venue_v2 = (RelativeLayout) convertView.findViewById(R.id.venue_v2);
				RelativeLayout venue_v3 = (RelativeLayout) convertView.findViewById(R.id.venue_v3);
				RelativeLayout venue_v4 = (RelativeLayout) convertView.findViewById(R.id.venue_v4);
				//视频、标题、场馆
				ImageView iv_video_item1 = (ImageView) venue_v1.findViewById(R.id.iv_video_item);
				ImageView iv_video_item2 = (ImageView) venue_v2.findViewById(R.id.iv_video_item);
				ImageView iv_video_item3 = (ImageView) venue_v3.findViewById(R.id.iv_video_item);
				ImageView iv_video_item4 = (ImageView) venue_v4.findViewById(R.id.iv_video_item);
				//给图片设置宽高
				iv_video_item1.getLayoutParams().width = Conf.IMAGEWIDTHSMALL;
				iv_video_item1.getLayoutParams().height = Conf.IMAGEHIGHTSMALL;
				iv_video_item2.getLayoutParams().width = Conf.IMAGEWIDTHSMALL;
				iv_video_item2.getLayoutParams().height = Conf.IMAGEHIGHTSMALL;
				iv_video_item3.getLayoutParams().width = Conf.IMAGEWIDTHSMALL;
				iv_video_item3.getLayoutParams().height = Conf.IMAGEHIGHTSMALL;
				iv_video_item4.getLayoutParams().width = Conf.IMAGEWIDTHSMALL;
				iv_video_item4.getLayoutParams().height = Conf.IMAGEHIGHTSMALL;
				
				TextView tv_video_item_first1 = (TextView) venue_v1.findViewById(R.id.tv_video_item_first);
				TextView tv_video_item_first2 = (TextView) venue_v2.findViewById(R.id.tv_video_item_first);
				TextView tv_video_item_first3 = (TextView) venue_v3.findViewById(R.id.tv_video_item_first);
				TextView tv_video_item_first4 = (TextView) venue_v4.findViewById(R.id.tv_video_item_first);
				TextView tv_video_item_second1 = (TextView) venue_v1.findViewById(R.id.tv_video_item_second);
				TextView tv_video_item_second2 = (TextView) venue_v2.findViewById(R.id.tv_video_item_second);
				TextView tv_video_item_second3 = (TextView) venue_v3.findViewById(R.id.tv_video_item_second);
				TextView tv_video_item_second4 = (TextView) venue_v4.findViewById(R.id.tv_video_item_second);
				
				venueHoder.setTv_venue_title(tv_venue_title);
				venueHoder.setTv_venue_more(tv_venue_more);
				venueHoder.setIv_venue_redline(iv_venue_redline);
				venueHoder.setIv_video_item1(iv_video_item1);
				venueHoder.setIv_video_item2(iv_video_item2);
				venueHoder.setIv_video_item3(iv_video_item3);
				venueHoder.setIv_video_item4(iv_video_item4);
				venueHoder.setTv_video_item_first1(tv_video_item_first1);
				venueHoder.setTv_video_item_first2(tv_video_item_first2);
				venueHoder.setTv_video_item_first3(tv_video_item_first3);
				venueHoder.setTv_video_item_first4(tv_video_item_first4);
				venueHoder.setTv_video_item_second1(tv_video_item_second1);
				venueHoder.setTv_video_item_second2(tv_video_item_second2);
				venueHoder.setTv_video_item_second3(tv_video_item_second3);
				venueHoder.setTv_video_item_second4(tv_video_item_second4);
				
				// The holder is stored under the venue layout id, matching the lookup at the start
				// of this branch.
				convertView.setTag(R.layout.venue_item, venueHoder);
			}
		}
		if (position == 0) {//如果是0加载图片
			// Read back from the tag because convertView may be a recycled row whose holder was
			// built by an earlier call.
			adHoder = (HomePageAdHoder) convertView.getTag(R.layout.gallery_pic);
			// The dots are rebuilt on every bind of row 0, one per ad; the decoded point_1 bitmap
			// serves only to size them.
			addRadioButtons(adHoder.getmRadioGroup(), ads.size(), BitmapFactory.decodeResource(mContext.getResources(), R.drawable.point_1));
			adHoder.getmRadioGroup().setVisibility(View.VISIBLE);			
			// initialize, setList and startAutoScroll run on every bind of row 0, not only after a
			// fresh inflate.
			adHoder.getmPopGallery().initialize(mContext, 6000, ads, null, null);
			adHoder.getmPopGallery().setList(ads);
			adHoder.getmPopGallery().startAutoScroll();
		} else {
			venueHoder = (HomePageVenueHoder) convertView.getTag(R.layout.venue_item);
			final Venue venue = venues.get(position-1);
			// A null video list is treated as empty, so all four cells below get blank Videos and
			// are hidden.
			List<Video> vs = venue.getVideos() != null ? venue.getVideos() : new ArrayList<Video>();
			
			//给视频标题赋值
			venueHoder.getTv_venue_title().setText(venue.getVenueTitle());
			//赋予more点击事件
			venueHoder.getTv_venue_more().setOnClickListener(new View.OnClickListener() {
				
				// The listener captures this row's venue, and each bind sets a new one, so a
				// recycled row always acts for the venue it now shows.
				@Override
				public void onClick(View v) {
					String venueId = venue.getVenueId();
					// The literal is on the left, so a null venueId is not equal and falls through
					// to the callback.
					if ("11111111-1111-1111-1111-111111111111".equals(venueId)) {
						Intent intent = new Intent(mContext, HoteActivity.class);
						intent.putExtra("venueId", venueId);
						mContext.startActivity(intent);
					}else {
						if (homeMoreClikListener != null) {
							homeMoreClikListener.moreClik(venueId);
						}
					}
				}
			});
			
			//红线宽度与标题宽度一致
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);   
			// Measuring with UNSPECIFIED on both axes gives the title's natural width regardless
			// of its parent, and that width becomes the red line's width.
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);   
			venueHoder.getTv_venue_title().measure(w, h);   
			venueHoder.getIv_venue_redline().getLayoutParams().width = venueHoder.getTv_venue_title().getMeasuredWidth();
			
			//给四个视频赋值，第一行长title，第二行短title
			// A venue with fewer than four videos gets blank ones for the rest, whose cells are hidden.
			Video v1 = vs.size() > 0 ? vs.get(0) : new Video();
			// Example: with two videos, v1 and v2 are real, v3 and v4 are new Video objects, and
			// cells 3 and 4 become INVISIBLE, so they keep their space in the row.
			Video v2 = vs.size() > 1 ? vs.get(1) : new Video();
			Video v3 = vs.size() > 2 ? vs.get(2) : new Video();
			Video v4 = vs.size() > 3 ? vs.get(3) : new Video();
			((View) venueHoder.getIv_video_item1().getParent()).setVisibility(vs.size() > 0 ? View.VISIBLE : View.INVISIBLE);
			((View) venueHoder.getIv_video_item2().getParent()).setVisibility(vs.size() > 1 ? View.VISIBLE : View.INVISIBLE);
			((View) venueHoder.getIv_video_item3().getParent()).setVisibility(vs.size() > 2 ? View.VISIBLE : View.INVISIBLE);
			((View) venueHoder.getIv_video_item4().getParent()).setVisibility(vs.size() > 3 ? View.VISIBLE : View.INVISIBLE);
			// Display is called for all four cells, including those holding blank Videos.
			fb.display(venueHoder.getIv_video_item1(), v1.getsImg(),Conf.IMAGEWIDTHSMALL,Conf.IMAGEHIGHTSMALL);
			fb.display(venueHoder.getIv_video_item2(), v2.getsImg(),Conf.IMAGEWIDTHSMALL, Conf.IMAGEHIGHTSMALL);
			fb.display(venueHoder.getIv_video_item3(), v3.getsImg(),Conf.IMAGEWIDTHSMALL, Conf.IMAGEHIGHTSMALL);
			fb.display(venueHoder.getIv_video_item4(), v4.getsImg(),Conf.IMAGEWIDTHSMALL, Conf.IMAGEHIGHTSMALL);
			
			// A new listener is set on each bind so a recycled cell never keeps the previous
			// venue's video; hidden cells still get one for their blank Video.
			venueHoder.getIv_video_item1().setOnClickListener(new OnCustomGridItemClikListener(v1,mContext));
			venueHoder.getIv_video_item2().setOnClickListener(new OnCustomGridItemClikListener(v2,mContext));
			venueHoder.getIv_video_item3().setOnClickListener(new OnCustomGridItemClikListener(v3,mContext));
			venueHoder.getIv_video_item4().setOnClickListener(new OnCustomGridItemClikListener(v4,mContext));
			
			// The first text line of each cell takes the long title and the second line the short
			// title.
			venueHoder.getTv_video_item_first1().setText(v1.getLongTitle());
			venueHoder.getTv_video_item_first2().setText(v2.getLongTitle());
			venueHoder.getTv_video_item_first3().setText(v3.getLongTitle());
			venueHoder.getTv_video_item_first4().setText(v4.getLongTitle());
			
			venueHoder.getTv_video_item_second1().setText(v1.getShortTitle());
			venueHoder.getTv_video_item_second2().setText(v2.getShortTitle());
			venueHoder.getTv_video_item_second3().setText(v3.getShortTitle());
			venueHoder.getTv_video_item_second4().setText(v4.getShortTitle());
		}
		return convertView;
	}
	
	/**
	 * Clears the group, then adds num buttons with ids Conf.ID.gallery_radiobutton + i; e.g. three
	 * ads give ids base, base+1 and base+2, and zero ads leave the group empty.
	 */
	public void addRadioButtons(RadioGroup mRadioGroup, int num, Bitmap bitmap) {
		mRadioGroup.removeAllViews();
		RadioButton radioButton;
		// Each button is the bitmap's width and height plus 5dp, converted with VRUtils.dpToPx.
		LinearLayout.LayoutParams params = 
				new LinearLayout.LayoutParams(bitmap.getWidth()+VRUtils.dpToPx(mContext,5), bitmap.getHeight()+VRUtils.dpToPx(mContext,5));
		for (int i = 0; i < num; i++) {
			radioButton = new RadioButton(mContext);
		    radioButton.setId(Conf.ID.gallery_radiobutton + i);
		    radioButton.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.gallery_selector));
		    mRadioGroup.addView(radioButton, params);
		}
	}
	/**
	 * 广告标签
	 *
	 */
	class HomePageAdHoder{
		/**
		 * Views of one carousel row, looked up once at inflate time and reused while the row is
		 * recycled.
		 */
		private RadioGroup mRadioGroup;//pop自定义控件位置点
		private PopGallery mPopGallery;//pop自定义控件
		private TextView titleTV;//广告上面的文字
		public RadioGroup getmRadioGroup() {
			return mRadioGroup;
		}
		public void setmRadioGroup(RadioGroup mRadioGroup) {
			this.mRadioGroup = mRadioGroup;
		}
		public TextView getTitleTV() {
			return titleTV;
		}
		public void setTitleTV(TextView titleTV) {
			this.titleTV = titleTV;
		}
		public PopGallery getmPopGallery() {
			return mPopGallery;
		}
		public void setmPopGallery(PopGallery mPopGallery) {
			this.mPopGallery = mPopGallery;
		}
		
	}
	/**
	 * 主页视频标签
	 *
	 */
	class HomePageVenueHoder{
		//视频标题，更多，红线
		private TextView tv_venue_title;
		private TextView tv_venue_more ;
		private ImageView iv_venue_redline ;

		//四个视频
		private	ImageView iv_video_item1;
		private ImageView iv_video_item2 ;
		private ImageView iv_video_item3 ;
		private ImageView iv_video_item4 ;
		
		//每个视频两行文字
		private TextView tv_video_item_first1;
		private TextView tv_video_item_first2;
		private TextView tv_video_item_first3;
		private TextView tv_video_item_first4;
		private TextView tv_video_item_second1;
		private TextView tv_video_item_second2;
		private TextView tv_video_item_second3;
		private TextView tv_video_item_second4;
		public TextView getTv_venue_title() {
			return tv_venue_title;
		}
		public void setTv_venue_title(TextView tv_venue_title) {
			this.tv_venue_title = tv_venue_title;
		}
		public TextView getTv_venue_more() {
			return tv_venue_more;
		}
		public void setTv_venue_more(TextView tv_venue_more) {
			this.tv_venue_more = tv_venue_more;
		}
		public ImageView getIv_venue_redline() {
			return iv_venue_redline;
		}
		public void setIv_venue_redline(ImageView iv_venue_redline) {
			this.iv_venue_redline = iv_venue_redline;
		}
		public ImageView getIv_video_item1() {
			return iv_video_item1;
		}
		public void setIv_video_item1(ImageView iv_video_item1) {
			this.iv_video_item1 = iv_video_item1;
		}
		public ImageView getIv_video_item2() {
			return iv_video_item2;
		}
		public void setIv_video_item2(ImageView iv_video_item2) {
			this.iv_video_item2 = iv_video_item2;
		}
		public ImageView getIv_video_item3() {
			return iv_video_item3;
		}
		public void setIv_video_item3(ImageView iv_video_item3) {
			this.iv_video_item3 = iv_video_item3;
		}
		public ImageView getIv_video_item4() {
			return iv_video_item4;
		}
		public void setIv_video_item4(ImageView iv_video_item4) {
			this.iv_video_item4 = iv_video_item4;
		}
		public TextView getTv_video_item_first1() {
			return tv_video_item_first1;
		}
		public void setTv_video_item_first1(TextView tv_video_item_first1) {
			this.tv_video_item_first1 = tv_video_item_first1;
		}
		public TextView getTv_video_item_first2() {
			return tv_video_item_first2;
		}
		public void setTv_video_item_first2(TextView tv_video_item_first2) {
			this.tv_video_item_first2 = tv_video_item_first2;
		}
		public TextView getTv_video_item_first3() {
			return tv_video_item_first3;
		}
		public void setTv_video_item_first3(TextView tv_video_item_first3) {
			this.tv_video_item_first3 = tv_video_item_first3;
		}
		public TextView getTv_video_item_first4() {
			return tv_video_item_first4;
		}
		public void setTv_video_item_first4(TextView tv_video_item_first4) {
			this.tv_video_item_first4 = tv_video_item_first4;
		}
		public TextView getTv_video_item_second1() {
			return tv_video_item_second1;
		}
		public void setTv_video_item_second1(TextView tv_video_item_second1) {
			this.tv_video_item_second1 = tv_video_item_second1;
		}
		public TextView getTv_video_item_second2() {
			return tv_video_item_second2;
		}
		public void setTv_video_item_second2(TextView tv_video_item_second2) {
			this.tv_video_item_second2 = tv_video_item_second2;
		}
		public TextView getTv_video_item_second3() {
			return tv_video_item_second3;
		}
		public void setTv_video_item_second3(TextView tv_video_item_second3) {
			this.tv_video_item_second3 = tv_video_item_second3;
		}
		public TextView getTv_video_item_second4() {
			return tv_video_item_second4;
		}
		public void setTv_video_item_second4(TextView tv_video_item_second4) {
			this.tv_video_item_second4 = tv_video_item_second4;
		}
		

		
	}
}
