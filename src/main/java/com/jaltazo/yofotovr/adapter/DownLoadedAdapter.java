/*
 * Shows downloaded videos two per row: row position p binds items p*2 and p*2+1 of the inherited
 * videos list, with a CustomGridHoder kept in the view tag. The inherited mode chooses the
 * behaviour. In NORMAL, tapping a thumbnail hands its MTD_Bean to
 * OnDownLoadedGridItemClikListener. In EDIT, tapping toggles the bean's selected flag and calls
 * notifyDataSetChanged so the delete badges redraw. Thumbnail frames are sized from the screen
 * width each time a row is inflated.
 */
package com.jaltazo.yofotovr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltazo.baseapplication.config.AppConfig;
import com.jaltazo.yofotovr.R;
import com.jaltazo.yofotovr.hoder.CustomGridHoder;
import com.jaltazo.yofotovr.listener.OnDownLoadedGridItemClikListener;
import com.jaltazo.yofotovr.listener.OnEditModeDownLoadItemClickListener;
import com.jaltazo.yofotovr.mdownloader.MTD_Bean;

import java.util.List;

/**
 * 下载完成
 *
 */
public class DownLoadedAdapter extends BaseDownLoadAdapter{

	/**
	 * Both lists go straight to the base adapter, which owns the fields used below.
	 */
	public DownLoadedAdapter(List<MTD_Bean> videos,List<MTD_Bean> selectedVideos, Context mContext) {
		super(videos,selectedVideos, mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is only one row type here, so the plain tag always holds a CustomGridHoder.
		if (convertView == null) {
			ch = new CustomGridHoder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.custom_grid_item, null);
			//初始化控件
			RelativeLayout ll_0 = (RelativeLayout) convertView.findViewById(R.id.custom_grid_item_0);
	        ImageView iv_0 = (ImageView) ll_0.findViewById(R.id.iv_video_item);
	        TextView tv_0_first = (TextView) ll_0.findViewById(R.id.tv_video_item_first);
	        TextView tv_0_second = (TextView) ll_0.findViewById(R.id.tv_video_item_second);
	        //删除控件
	        ImageView iv_0_delete = (ImageView) ll_0.findViewById(R.id.iv_video_item_delete);
	        //视频
	        FrameLayout fl_0 = (FrameLayout) ll_0.findViewById(R.id.fl_video_item);
	        
	        RelativeLayout ll_1 = (RelativeLayout) convertView.findViewById(R.id.custom_grid_item_1);
	        ImageView iv_1 = (ImageView) ll_1.findViewById(R.id.iv_video_item);
	        TextView tv_1_first = (TextView) ll_1.findViewById(R.id.tv_video_item_first);
	        TextView tv_1_second = (TextView) ll_1.findViewById(R.id.tv_video_item_second);
	        //删除控件
	        ImageView iv_1_delete = (ImageView) ll_1.findViewById(R.id.iv_video_item_delete);
	        //视频
	        FrameLayout fl_1 = (FrameLayout) ll_1.findViewById(R.id.fl_video_item);
			
			//修改VideoItem的宽高
			int videoItemSideMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.videoitem_sidemargin);
			int videoItemMidleMargin =  mContext.getResources().getDimensionPixelOffset(R.dimen.videoitem_midlemargin);
			// Example: screen width 1080 with margins 30 and 10 gives a frame 540 - 30 - 10 = 500
			// wide and 250 high.
			int imageWidth = AppConfig.SCREENWIDTH/2 - videoItemSideMargin - videoItemMidleMargin;
			fl_0.getLayoutParams().width = imageWidth;
			fl_0.getLayoutParams().height = Math.round(imageWidth/2.0F);
			fl_1.getLayoutParams().width = imageWidth;
			fl_1.getLayoutParams().height = Math.round(imageWidth/2.0F);
	        
			// Only the right cell's container is kept, since it is the only cell that is ever
			// hidden.
			ch.setLl_1(ll_1);
			ch.setIv_0(iv_0);
			ch.setIv_1(iv_1);
			ch.setTv_0_first(tv_0_first);
			ch.setTv_1_first(tv_1_first);
			ch.setTv_0_second(tv_0_second);
			ch.setTv_1_second(tv_1_second);
			
			ch.setIv_0_delete(iv_0_delete);
			ch.setIv_1_delete(iv_1_delete);
			convertView.setTag(ch);
		}else {
			ch = (CustomGridHoder) convertView.getTag();
		}
		//每一个gridview里面单item中第一个对象
        final MTD_Bean v0 = videos.get(position*2);
        // Example: position 2 binds videos 4 and 5; with five videos in all, v1 stays null and the
        // right cell is made INVISIBLE, keeping its space.
        MTD_Bean v1 = null;
        if (videos.size() > position*2+1) {//有第2个对象时才显示
        	//每一个gridview里面单item中第2个对象
        	v1 = videos.get(position*2+1);
        	RelativeLayout ll_1 = ch.getLl_1();
        	if (!ll_1.isShown()) {
				ll_1.setVisibility(View.VISIBLE);
			}
		}else {
			ch.getLl_1().setVisibility(View.INVISIBLE);
		}
        ch.getTv_0_first().setText(v0.getLongTitle());
        ch.getTv_0_second().setText(v0.getShortTitle());
        fb.display(ch.getIv_0(), v0.getSmallImg(), ch.getIv_0().getLayoutParams().width,ch.getIv_0().getLayoutParams().height);
        
		// With v1 null the right cell keeps the text, image and listener from whatever row last
		// used this view.
		if (v1 != null) {
			ch.getTv_1_first().setText(v1.getLongTitle());
	        ch.getTv_1_second().setText(v1.getShortTitle());
	        fb.display(ch.getIv_1(), v1.getSmallImg(),ch.getIv_1().getLayoutParams().width,ch.getIv_1().getLayoutParams().height);
		} 
		// The left badge's current visibility stands in for the row's state; both badges are
		// flipped only when it differs from what the mode needs.
		int deleteVisible = ch.getIv_0_delete().getVisibility();//先获取一下原有状态
        switch (mode) {
		case NORMAL://普通状态
			if (deleteVisible == View.VISIBLE) {
				//如果是编辑状态变普通状态
				ch.getIv_0_delete().setVisibility(View.GONE);
				ch.getIv_1_delete().setVisibility(View.GONE);
			}
			// New listeners replace any edit-mode ones left on a recycled row.
			ch.getIv_0().setOnClickListener(new OnDownLoadedGridItemClikListener(v0, mContext));
			if (v1 != null) {
				ch.getIv_1().setOnClickListener(new OnDownLoadedGridItemClikListener(v1, mContext));
			}
			break;
		case EDIT:
			if (deleteVisible == View.GONE) {
				//如果是正常状态变编辑状态
				ch.getIv_0_delete().setVisibility(View.VISIBLE);
				ch.getIv_1_delete().setVisibility(View.VISIBLE);
			}
			// The badge image shows whether this bean is marked for deletion.
			if (v0.isSelected()) {//2边item分别判断是否已选择
				ch.getIv_0_delete().setImageResource(R.drawable.video_delete_selected_bg);
			}else {
				ch.getIv_0_delete().setImageResource(R.drawable.video_delete_defaut_bg);
			}
			// Each tap flips the flag on the listener's bean and refreshes the whole adapter, so
			// the badge images are redrawn by the next getView.
			ch.getIv_0().setOnClickListener(new OnEditModeDownLoadItemClickListener(v0) {
				@Override
				public void onClick(View v) {
					bean.setSelected(!bean.isSelected());//设置删除状态反向
					notifyDataSetChanged();
				}
			});
			
			if (v1 != null) {
				if (v1.isSelected()) {
					ch.getIv_1_delete().setImageResource(R.drawable.video_delete_selected_bg);
				}else {
					ch.getIv_1_delete().setImageResource(R.drawable.video_delete_defaut_bg);
				}
				ch.getIv_1().setOnClickListener(new OnEditModeDownLoadItemClickListener(v1) {
					@Override
					public void onClick(View v) {
						bean.setSelected(!bean.isSelected());
						notifyDataSetChanged();
					}
				});
			}
			break;
		// Any other mode leaves badges and listeners as they were.
		default:
			break;
		}
		return convertView;
	}

}
