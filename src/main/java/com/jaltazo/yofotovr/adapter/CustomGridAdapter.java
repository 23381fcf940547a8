/*
 * Feeds a list of Video objects into a grid whose rows each hold two cells from custom_grid_item.
 * getView inflates a row once and caches its views in a CustomGridHoder tag. On every call it puts
 * the video at index 2*position in the left cell and, when it exists, the one at 2*position+1 in
 * the right cell; otherwise it hides the right cell. Each shown cell gets the long and short
 * titles, a thumbnail loaded through FinalBitmap at the small size from Conf, and a click listener
 * that opens that video.
 */
package com.jaltazo.yofotovr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltazo.yofotovr.R;
import com.jaltazo.yofotovr.bean.Video;
import com.jaltazo.yofotovr.conf.Conf;
import com.jaltazo.yofotovr.hoder.CustomGridHoder;
import com.jaltazo.yofotovr.listener.OnCustomGridItemClikListener;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class CustomGridAdapter extends BaseAdapter{

	private List<Video> videos;
	private Context mContext;
	/**
	 * Holder of the row handled by the latest getView call; it is reassigned on every call.
	 */
	private CustomGridHoder ch;
	private FinalBitmap fb;
		
	public CustomGridAdapter(List<Video> videos, Context mContext) {
		super();
		this.videos = videos;
		this.mContext = mContext;
		fb = FinalBitmap.create(this.mContext);
	}

	@Override
	public int getCount() {
		// 行数
		return (videos.size()+1)/2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ch = new CustomGridHoder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_grid_item, null);
			RelativeLayout ll_0 = (RelativeLayout) convertView
					.findViewById(R.id.custom_grid_item_0);
			ImageView iv_0 = (ImageView) ll_0.findViewById(R.id.iv_video_item);
			TextView tv_0_first = (TextView) ll_0
					.findViewById(R.id.tv_video_item_first);
			TextView tv_0_second = (TextView) ll_0
					.findViewById(R.id.tv_video_item_second);

			RelativeLayout ll_1 = (RelativeLayout) convertView
					.findViewById(R.id.custom_grid_item_1);
			ImageView iv_1 = (ImageView) ll_1.findViewById(R.id.iv_video_item);
			TextView tv_1_first = (TextView) ll_1.findViewById(R.id.tv_video_item_first);
			TextView tv_1_second = (TextView) ll_1.findViewById(R.id.tv_video_item_second);
			// Thumbnail sizes are set only when a row is inflated; the display calls below read
			// them back as the requested image size.
			iv_0.getLayoutParams().width = Conf.IMAGEWIDTHSMALL;
			iv_0.getLayoutParams().height = Conf.IMAGEHIGHTSMALL;
			iv_1.getLayoutParams().width = Conf.IMAGEWIDTHSMALL;
			iv_1.getLayoutParams().height = Conf.IMAGEHIGHTSMALL;
			ch.setLl_1(ll_1);
			ch.setIv_0(iv_0);
			ch.setIv_1(iv_1);
			ch.setTv_0_first(tv_0_first); 
			ch.setTv_1_first(tv_1_first);
			ch.setTv_0_second(tv_0_second);
			ch.setTv_1_second(tv_1_second);
			convertView.setTag(ch);
		} else {
			ch = (CustomGridHoder) convertView.getTag();
		}
		// Row 2 shows indices 4 and 5; with 5 videos index 5 is missing, so v1 stays null and the
		// right cell is hidden.
		Video v0 = videos.get(position*2);
		Video v1 = null;
		// When the right cell is hidden, INVISIBLE rather than GONE keeps its space in the row.
		if(videos.size()>position*2+1){
			v1 = videos.get(position*2+1);
			//第二个控件显示
			RelativeLayout ll_1 = ch.getLl_1();
			// A recycled row may have had its right cell hidden as an earlier last row, so it is
			// made visible again here.
			if(!ll_1.isShown()){
				ll_1.setVisibility(View.VISIBLE);
			}
		}else{
			//第二个控件隐藏
			ch.getLl_1().setVisibility(View.INVISIBLE);
		}
		//控件视频的第一个属性--大的
		ch.getTv_0_first().setText(v0.getLongTitle());
		//控件视频的第一个属性--小的
		ch.getTv_0_second().setText(v0.getShortTitle());
		fb.display(ch.getIv_0(), v0.getsImg(), ch.getIv_0().getLayoutParams().width, ch.getIv_0().getLayoutParams().height);
		//点击Grid跳转视频播放页面
		ch.getIv_0().setOnClickListener(new OnCustomGridItemClikListener(v0,mContext));
		// When v1 is null, the hidden right cell keeps the text, image and listener of whatever
		// row it last showed.
		if(v1!=null){
			ch.getTv_1_first().setText(v1.getLongTitle());
			ch.getTv_1_second().setText(v1.getShortTitle());
			ch.getIv_1().setOnClickListener(new OnCustomGridItemClikListener(v1,mContext));
			fb.display(ch.getIv_1(), v1.getsImg(), ch.getIv_1().getLayoutParams().width, ch.getIv_1().getLayoutParams().height);
		}
		return convertView;
	}
	/**
	 * @return the list
	 */
	public List<Video> getList() {
		return videos;
	}

	/**
	 * @param list the list to set
	 */
	public void setList(List<Video> list) {
		// Replaces the list without calling notifyDataSetChanged; the caller must do that for the
		// grid to redraw.
		this.videos = list;
	}
}
