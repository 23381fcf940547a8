package com.jaltazo.yofotovr.beanjson;

/**
 * 广告图片的返回
 */
public class AdvertisePicJson<T> extends BaseJson {

	private T result;
	private int totalCount;

	public T getResult() {
		return result;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
