/*
 * Code and message shared by replies; NormalJson and PlayCountJson extend it.
 */
package com.jaltazo.yofotovr.beanjson;

/**
 * 所有返回都带的状态码和信息
 */
public class BaseJson {

	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
