/*
 * Adds a result of type T to BaseJson's code and message.
 */
package com.jaltazo.yofotovr.beanjson;

/**
 * 带结果的返回
 */
public class NormalJson<T> extends BaseJson {

	private T result;

	public T getResult() {
		return result;
	}
}
