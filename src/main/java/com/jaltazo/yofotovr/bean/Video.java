package com.jaltazo.yofotovr.bean;

import java.io.Serializable;

/**
 * 视频
 * Stored through FinalDb with "_id" as its key. DbModelUtils maps query rows back by calling a
 * setter for every declared field except "_id", so every other field has one and there is no
 * serialVersionUID.
 */
public class Video implements Serializable {

	/**
	 * This is the row key. It is the one field without a setter, since the row mapping skips it.
	 */
	private int _id;
	private String videoId;
	private String shortTitle;
	private String longTitle;
	private String sImg;// 小图
	private String bImg;// 大图
	private String playUrl;
	private String shareUrl;
	private String duration;// 时长,文本
	private String content;// 描述
	private int playCount;
	/**
	 * VideoDao sorts on this field, newest first, and getUpdateTime reads the newest value.
	 */
	private long lastModify;
	/**
	 * Used only for edit-mode selection, but it still has a setter and is serialized with the
	 * rest.
	 */
	private boolean selected;// 编辑模式是否选中

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public String getLongTitle() {
		return longTitle;
	}

	public void setLongTitle(String longTitle) {
		this.longTitle = longTitle;
	}

	public String getsImg() {
		return sImg;
	}

	/**
	 * A field added to this class also needs a setter, because the row mapping calls one for every
	 * declared field except _id.
	 */
	public void setSImg(String sImg) {
		this.sImg = sImg;
	}

	public String getbImg() {
		return bImg;
	}

	public void setBImg(String bImg) {
		this.bImg = bImg;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public long getLastModify() {
		return lastModify;
	}

	public void setLastModify(long lastModify) {
		this.lastModify = lastModify;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
