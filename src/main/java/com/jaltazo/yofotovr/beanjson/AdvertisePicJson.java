/*
 * An ad-image reply: a typed result plus a totalCount.
 */
package com.jaltazo.yofotovr.beanjson;

/**
 * 广告图片的返回
 */
public class AdvertisePicJson<T> extends NormalJson<T> {

	private int totalCount;

	public int getTotalCount() {
		return totalCount;
	}
}
