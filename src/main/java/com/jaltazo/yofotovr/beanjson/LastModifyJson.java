/*
 * A NormalJson reply that also carries a lastModify time.
 */
package com.jaltazo.yofotovr.beanjson;

/**
 * 带最后修改时间的返回
 */
public class LastModifyJson<T> extends NormalJson<T> {

	private long lastModify;

	public long getLastModify() {
		return lastModify;
	}
}
