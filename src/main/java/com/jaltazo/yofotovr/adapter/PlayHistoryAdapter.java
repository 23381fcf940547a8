/*
 * Shows a play history as rows of two videos each, binding titles and thumbnails into a reused
 * two-cell row through a holder. The mode field decides what a tap on a thumbnail does. In NORMAL
 * mode the tap opens the video; in EDIT mode it shows delete markers and toggles the video's
 * selection. Selection is kept as a flag on each Video. notifyDateSetChanged rebuilds the caller's
 * selectedVideos list from those flags and reports the empty and all-selected state to an optional
 * listener. setMode only stores the mode, so rows show a new mode on their next bind.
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

import com.jaltazo.baseapplication.config.AppConfig;
import com.jaltazo.yofotovr.R;
import com.jaltazo.yofotovr.bean.Video;
import com.jaltazo.yofotovr.hoder.CustomGridHoder;
import com.jaltazo.yofotovr.listener.OnCustomGridItemClikListener;
import com.jaltazo.yofotovr.listener.OnEditModeItemClickListener;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PlayHistoryAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Holds the holder of the row bound most recently; every getView call overwrites it, so it
	 * only means something within one call.
	 */
	private CustomGridHoder ch;
	private FinalBitmap fb;

	private List<Video> videos;
	/**
	 * The list is supplied by the caller and is cleared and refilled in place, so the caller's
	 * reference always sees the current selection after notifyDateSetChanged.
	 */
	private List<Video> selectedVideos;

	public PlayHistoryAdapter(List<Video> videos,
			List<Video> selectedVideos,Context mContext) {
		this.videos = videos;
		this.selectedVideos = selectedVideos;
		this.mContext = mContext;
		this.fb = FinalBitmap.create(this.mContext);
	}

	private boolean isSelectAll;
	public boolean isSelectALL(){
		return isSelectAll;
	}
	/**
	 * Sets the flag on every video and redraws, but unlike notifyDateSetChanged it neither
	 * rebuilds selectedVideos nor calls the listener.
	 */
	public void setSelectAll(boolean isSelectAll){
		this.isSelectAll = isSelectAll;
		for(Video v:videos){
			v.setSelected(isSelectAll);
		}
		this.notifyDataSetChanged();
	}

	private VideoClickMode mode = VideoClickMode.NORMAL;

	public VideoClickMode getMode() {
		return mode;
	}

	public void setMode(VideoClickMode mode) {
		this.mode = mode;
	}

	public int getCount() {
		// Two videos per row, rounded up: 5 videos give (5+1)/2 = 3 rows, the last with one filled
		// cell, and 0 videos give 0 rows.
		return (videos.size() + 1) / 2;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			this.ch = new CustomGridHoder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.custom_grid_item, null);
			RelativeLayout ll_0 = (RelativeLayout) convertView
					.findViewById(R.id.custom_grid_item_0);
			ImageView iv_0 = (ImageView) ll_0.findViewById(R.id.iv_video_item);
			TextView tv_0_first = (TextView) ll_0
					.findViewById(R.id.tv_video_item_first);
			TextView tv_0_second = (TextView) ll_0
					.findViewById(R.id.tv_video_item_second);
			ImageView iv_0_delete = (ImageView) ll_0
					.findViewById(R.id.iv_video_item_delete);

			RelativeLayout ll_1 = (RelativeLayout) convertView
					.findViewById(R.id.custom_grid_item_1);
			ImageView iv_1 = (ImageView) ll_1.findViewById(R.id.iv_video_item);
			TextView tv_1_first = (TextView) ll_1
					.findViewById(R.id.tv_video_item_first);
			TextView tv_1_second = (TextView) ll_1
					.findViewById(R.id.tv_video_item_second);
			ImageView iv_1_delete = (ImageView) ll_1
					.findViewById(R.id.iv_video_item_delete);

			int videoItemSideMargin = mContext
					.getResources().getDimensionPixelOffset(
							R.dimen.videoitem_sidemargin);
			int videoItemMidleMargin = mContext
					.getResources().getDimensionPixelOffset(
							R.dimen.videoitem_midlemargin);
			// Each image takes half the screen width minus both margins, and its height is half
			// that width; for example, a 1080 px screen with margins of 20 and 10 gives 510 by
			// 255.
			int imageWidth = (AppConfig.SCREENWIDTH / 2)
					- videoItemSideMargin - videoItemMidleMargin;
			iv_0.getLayoutParams().width = imageWidth;
			iv_0.getLayoutParams().height = Math.round(imageWidth / 2.0F);

			iv_1.getLayoutParams().width = imageWidth;
			iv_1.getLayoutParams().height = Math.round(imageWidth / 2.0F);

			// Only the second cell's container is kept, because it is the only one whose
			// visibility changes between rows.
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
		} else {
			ch = (CustomGridHoder) convertView.getTag();
		}

		// 数据填充-start
		Video v0 = videos.get(position * 2);
		Video v1 = null;
		// Row n shows the videos at indexes 2n and 2n+1; with 5 videos, row 2 has index 4 only, so
		// its second cell is made INVISIBLE, which still keeps its space in the layout.
		if (videos.size() > position * 2 + 1) {
			v1 = videos.get(position * 2 + 1);
			RelativeLayout ll_1 = ch.getLl_1();
			// A recycled row may carry a second cell hidden by an earlier short row, so it has to
			// be shown again here.
			if (!ll_1.isShown()) {
				ll_1.setVisibility(View.VISIBLE);
			}
		} else {
			ch.getLl_1().setVisibility(View.INVISIBLE);
		}
		ch.getTv_0_first().setText(v0.getLongTitle());
		ch.getTv_0_second().setText(v0.getShortTitle());
		// The image is requested at the size fixed when the row was inflated.
		fb.display(ch.getIv_0(), v0.getsImg(),ch.getIv_0().getLayoutParams().width,ch.getIv_0().getLayoutParams().height);
		if (v1 != null) {
			ch.getTv_1_first().setText(v1.getLongTitle());
			ch.getTv_1_second().setText(v1.getShortTitle());
			fb.display(ch.getIv_1(), v1.getsImg(),ch.getIv_1().getLayoutParams().width,ch.getIv_1().getLayoutParams().height);
		}
		// 数据填充-end

		// 响应点击事件-start
		int deleteVisible = ch.getIv_0_delete().getVisibility();
		switch (mode) {
		case NORMAL:
			// Only the first delete icon is checked, because both icons are always switched
			// together.
			if (deleteVisible == View.VISIBLE) {
				ch.getIv_0_delete().setVisibility(View.GONE);
				ch.getIv_1_delete().setVisibility(View.GONE);
			}
			// New listeners are set on every bind because recycled rows still hold the listeners,
			// and the video, of the row they showed before, including EDIT-mode ones.
			ch.getIv_0().setOnClickListener(
					new OnCustomGridItemClikListener(v0, mContext));
			if (v1 != null) {
				ch.getIv_1().setOnClickListener(
						new OnCustomGridItemClikListener(v1, mContext));
			}
			break;
		case EDIT:
			if (deleteVisible == View.GONE) {
				ch.getIv_0_delete().setVisibility(View.VISIBLE);
				ch.getIv_1_delete().setVisibility(View.VISIBLE);
			}

			// The delete icon's image mirrors the selection flag of that cell's video.
			if (v0.isSelected()) {
				ch.getIv_0_delete().setImageResource(
						R.drawable.video_delete_selected_bg);
			} else {
				ch.getIv_0_delete().setImageResource(
						R.drawable.video_delete_defaut_bg);
			}
			// A tap flips the flag on the Video itself and then calls notifyDateSetChanged, which
			// redraws and rebuilds selectedVideos.
			ch.getIv_0().setOnClickListener(new OnEditModeItemClickListener(v0) {

				public void onClick(View v) {
					this.video.setSelected(!this.video.isSelected());
					notifyDateSetChanged();
				}
			});
			if (v1 != null) {
				if (v1.isSelected()) {
						ch.getIv_1_delete().setImageResource(
								R.drawable.video_delete_selected_bg);
				} else {
					ch.getIv_1_delete().setImageResource(
							R.drawable.video_delete_defaut_bg);
				}
				
				ch.getIv_1().setOnClickListener(
						new OnEditModeItemClickListener(v1) {
							public void onClick(View v) {
								this.video.setSelected(!this.video.isSelected());
								notifyDateSetChanged();
							}
						});
			}
			break;
		}
		// 响应点击事件-end
		return convertView;
	}

	// 回调
	public void notifyDateSetChanged() {
		super.notifyDataSetChanged();
		// The selection is rebuilt from scratch from the flags, in the order of videos, so no
		// video can appear twice.
		selectedVideos.clear();
		for (Video video : videos) {
			if (video.isSelected()) {
				selectedVideos.add(video);
			}
		}
		// With an empty list isAllSelected is also true (0 == 0), so isEmpty is what tells an
		// empty history from a full selection.
		if (onHistoryGridAdapterNotifyCompleteListener != null) {
			onHistoryGridAdapterNotifyCompleteListener
					.OnHistoryGridAdapterNotifyComplete(videos.size()==0,
							selectedVideos.size() == videos.size());
		}
	}

	private OnHistoryGridAdapterNotifyCompleteListener onHistoryGridAdapterNotifyCompleteListener;

	public interface OnHistoryGridAdapterNotifyCompleteListener {
		public void OnHistoryGridAdapterNotifyComplete(boolean isEmpty,
				boolean isAllSelected);
	}

	public void setOnHistoryGridAdapterNotifyCompleteListener(
			OnHistoryGridAdapterNotifyCompleteListener onHistoryGridAdapterNotifyCompleteListener) {
		this.onHistoryGridAdapterNotifyCompleteListener = onHistoryGridAdapterNotifyCompleteListener;
	}
}
