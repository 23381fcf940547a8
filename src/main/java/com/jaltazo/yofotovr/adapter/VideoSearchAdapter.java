/*
 * Shows search results one video per row, filling the thumbnail, both titles, duration and play
 * count into a reused row through a holder. Thumbnails load through the supplied FinalBitmap. A
 * default bitmap is decoded once in the constructor; it is passed as both placeholder bitmaps when
 * loading, and shown directly when a video has no image URL. setList only swaps the backing list,
 * so rows change after the next notifyDataSetChanged.
 */
package com.jaltazo.yofotovr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltazo.yofotovr.R;
import com.jaltazo.yofotovr.bean.Video;
import com.jaltazo.yofotovr.conf.Conf;
import com.jaltazo.yofotovr.hoder.VideoSearchHoder;
import com.jaltazo.yofotovr.util.RegexUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class VideoSearchAdapter extends BaseAdapter {
	private FinalBitmap fb;
	private Context mContext;
	/**
	 * Holds the holder of the row bound most recently; every getView call overwrites it.
	 */
	private VideoSearchHoder vh;
	private List<Video> videoList;
	/**
	 * Decoded once and shared by every row rather than decoded per bind.
	 */
	private Bitmap defaultBitmap;

	public VideoSearchAdapter(FinalBitmap fb, Context mContext,
			List<Video> videoList) {
		this.fb = fb;
		this.mContext = mContext;
		this.videoList = videoList;
		this.defaultBitmap = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.video_small_defaut_bg_layer);
	}

	public int getCount() {
		return videoList.size();
	}

	public Object getItem(int position) {
		return videoList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			vh = new VideoSearchHoder();
			convertView = View.inflate(mContext,
					R.layout.video_search_item, null);
			ImageView iv_video_item = (ImageView) convertView
					.findViewById(R.id.iv_video_item);
			RelativeLayout rl_video_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_video_item);

			TextView tv_video_item_long_title = (TextView) convertView
					.findViewById(R.id.tv_video_item_title);
			TextView tv_video_item__short_title = (TextView) convertView
					.findViewById(R.id.tv_video_item_des);

			TextView tv_video_item_playTime = (TextView) convertView
					.findViewById(R.id.tv_video_item_playTime);
			TextView tv_video_item_playCount = (TextView) convertView
					.findViewById(R.id.tv_video_item_playCount);

			// The image container gets its fixed size only at inflation, since recycled rows keep
			// their layout params.
			rl_video_item.getLayoutParams().width = Conf.IMAGEWIDTHSMALL;
			rl_video_item.getLayoutParams().height = Conf.IMAGEHIGHTSMALL;

			vh.setVideoItem_image(iv_video_item);
			vh.setVideoItem_longTitle(tv_video_item_long_title);
			vh.setVideoItem_shortTitle(tv_video_item__short_title);
			vh.setVideoItem_playTime(tv_video_item_playTime);
			vh.setVideoItem_playCount(tv_video_item_playCount);
			vh.setVideoItem_rl(rl_video_item);

			convertView.setTag(vh);
		} else {
			vh = (VideoSearchHoder) convertView.getTag();
		}
		Video v = videoList.get(position);

		ImageView iv = vh.getVideoItem_image();
		String url = v.getsImg();

		// An empty or null URL skips loading. The default is still set explicitly, because a
		// recycled ImageView would otherwise keep the previous row's picture.
		if (!TextUtils.isEmpty(url)) {
			fb.display(iv, url, defaultBitmap, defaultBitmap);
		} else {
			iv.setImageBitmap(defaultBitmap);
		}
		vh.getVideoItem_longTitle().setText(v.getLongTitle());

        // The short title is cleaned and then written back into the Video's short title, so a
        // later bind of this row shows the same titles.
        String des = RegexUtil.clearString( v.getShortTitle() );
        v.setShortTitle( des );
		vh.getVideoItem_shortTitle().setText(des);

		vh.getVideoItem_playTime().setText(v.getDuration());

		// Concatenating with an empty string turns the count into a String before it is shown.
		vh.getVideoItem_playCount().setText("" + v.getPlayCount());

		return convertView;
	}

	/**
	 * Returns the live list that the adapter reads, not a copy.
	 */
	public List<Video> getList() {
		return videoList;
	}

	/**
	 * Only the reference changes; nothing is redrawn until notifyDataSetChanged is called.
	 */
	public void setList(List<Video> list) {
		this.videoList = list;
	}

	
}
