package com.jaltazo.yofotovr.beanjson;

/**
 * 带最后修改时间的返回
 */
public class LastModifyJson<T> extends BaseJson {

	private T result;
	private long lastModify;

	public T getResult() {
		return result;
	}

	public long getLastModify() {
		return lastModify;
	}
}
