/*
 * Shared base for two-per-row grid adapters over MTD_Bean download entries, leaving getView to
 * subclasses. Selection lives on each bean's selected flag. Every notifyDataSetChanged rebuilds
 * the caller-supplied selectedVideos list from those flags, then tells the optional listener
 * whether the list is empty and whether everything is selected. setSelectAll sets every flag and
 * triggers that same refresh.
 */
package com.jaltazo.yofotovr.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.jaltazo.yofotovr.hoder.CustomGridHoder;
import com.jaltazo.yofotovr.mdownloader.MTD_Bean;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public abstract class BaseDownLoadAdapter extends BaseAdapter {
	protected List<MTD_Bean> videos;
	/**
	 * Owned by the caller and refilled in place, so the caller's reference always reflects the
	 * selection as of the last notifyDataSetChanged.
	 */
	protected List<MTD_Bean> selectedVideos;
	/**
	 * Records only the last setSelectAll value; selecting items one by one does not change it.
	 */
	protected boolean isSelectAll;
	protected Context mContext;
	protected CustomGridHoder ch;
	protected VideoClickMode mode = VideoClickMode.NORMAL;
	protected FinalBitmap fb;

	protected OnFavoriteGridAdapterNotifyCompleteListener onFavoriteGridAdapterNotifyCompleteListener;

	public BaseDownLoadAdapter(List<MTD_Bean> videos, List<MTD_Bean> selectedVideos, Context mContext) {
		super();
		this.videos = videos;
		this.selectedVideos = selectedVideos;
		this.mContext = mContext;
		fb = FinalBitmap.create(this.mContext);
	}

	public boolean isSelectAll() {
		return isSelectAll;
	}

	public void setSelectAll(boolean isSelectAll) {
		this.isSelectAll = isSelectAll;
		for (MTD_Bean v : videos) {
			v.setSelected(isSelectAll);
		}
		notifyDataSetChanged();
	}

	public VideoClickMode getMode() {
		return mode;
	}

	public void setMode(VideoClickMode mode) {
		this.mode = mode;
	}

	@Override
	public int getCount() {
		// 行数
		return (videos.size() + 1) / 2;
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
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// 更新选中的Video
		selectedVideos.clear();
		for (MTD_Bean v : videos) {
			if (v.isSelected()) {
				selectedVideos.add(v);
			}
		}
		// 通知收藏页面判断时候侧边栏更新的方法回调
		if (onFavoriteGridAdapterNotifyCompleteListener != null) {
			// isAllSelected compares sizes, so an empty list reports both isEmpty and
			// isAllSelected as true.
			onFavoriteGridAdapterNotifyCompleteListener.onFavoriteGridAdapterNotifyComplete(videos.size() == 0,selectedVideos.size() == videos.size());
		}
	}

	public void setOnFavoriteGridAdapterNotifyCompleteListener(OnFavoriteGridAdapterNotifyCompleteListener onFavoriteGridAdapterNotifyCompleteListener) {
		this.onFavoriteGridAdapterNotifyCompleteListener = onFavoriteGridAdapterNotifyCompleteListener;
	}

	public interface OnFavoriteGridAdapterNotifyCompleteListener {
		/**
		 * @param isEmpty       		是否为空
		 * @param isAllSelected       	是否全选了
		 */
		void onFavoriteGridAdapterNotifyComplete(boolean isEmpty, boolean isAllSelected);
	}
}
