package com.jaltazo.yofotovr.mdownloader;

import com.jaltazo.yofotovr.bean.Video;

import java.io.Serializable;

/**
 * 下载任务
 * Stored through FinalDb with "id" as its key. mtdId is the video id and names the file,
 * status is one of MTD_Status, and the sizes are in bytes.
 */
public class MTD_Bean implements Serializable {

	/**
	 * The row key, 0 until the bean is stored.
	 */
	private int id;
	private String mtdId;
	private String shortTitle;
	private String longTitle;
	private String url;
	private String smallImg;
	private int status;
	private long totalSize;
	private long downloadedSize;
	/**
	 * Used only for edit mode, but still serialized with the rest.
	 */
	private boolean selected;// 编辑模式是否选中

	public MTD_Bean() {
	}

	/**
	 * Copies the video's fields and starts as IDLE. Both sizes stay 0 until a download sets them.
	 */
	public MTD_Bean(Video video) {
		mtdId = video.getVideoId();
		shortTitle = video.getShortTitle();
		longTitle = video.getLongTitle();
		url = video.getPlayUrl();
		smallImg = video.getsImg();
		status = MTD_Status.IDLE;
	}

	public String getMtdId() {
		return mtdId;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public String getLongTitle() {
		return longTitle;
	}

	public String getUrl() {
		return url;
	}

	public String getSmallImg() {
		return smallImg;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
