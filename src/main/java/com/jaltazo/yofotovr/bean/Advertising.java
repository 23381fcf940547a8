/*
 * Ad record passed between components as a Parcelable; its fields go into the Parcel and come back
 * out in one fixed order: id, title, photoUrl, linkUrl, playUrl, shareUrl, adorder, createTime.
 */
package com.jaltazo.yofotovr.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告
 * Stored through FinalDb with "id" as its key; a linkUrl starting with http is a web page, any
 * other linkUrl is a video id.
 */
public class Advertising implements Parcelable {

	private int id;
	private String title;
	private String photoUrl;
	private String linkUrl;
	private String playUrl;
	private String shareUrl;
	private int adorder;// 排序
	private long createTime;

	public Advertising() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; a new field must go at the same position in
	 * both, or every later value shifts into the wrong field.
	 */
	private Advertising(Parcel in) {
		id = in.readInt();
		title = in.readString();
		photoUrl = in.readString();
		linkUrl = in.readString();
		playUrl = in.readString();
		shareUrl = in.readString();
		adorder = in.readInt();
		createTime = in.readLong();
	}

	public String getTitle() {
		return title;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public long getCreateTime() {
		return createTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(photoUrl);
		dest.writeString(linkUrl);
		dest.writeString(playUrl);
		dest.writeString(shareUrl);
		dest.writeInt(adorder);
		dest.writeLong(createTime);
	}

	/**
	 * Android looks up this static CREATOR by name to rebuild an Advertising from a Parcel through
	 * the private constructor.
	 */
	public static final Parcelable.Creator<Advertising> CREATOR = new Parcelable.Creator<Advertising>() {
		@Override
		public Advertising createFromParcel(Parcel source) {
			return new Advertising(source);
		}

		@Override
		public Advertising[] newArray(int size) {
			return new Advertising[size];
		}
	};
}
