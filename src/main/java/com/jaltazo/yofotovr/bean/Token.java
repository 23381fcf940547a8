/*
 * Holds the token reply's two fields, which have getters only and no setters.
 */
package com.jaltazo.yofotovr.bean;

/**
 * 令牌接口的返回
 */
public class Token {

	private String access_token;
	private int errcode;

	public String getAccess_token() {
		return access_token;
	}

	public int getErrcode() {
		return errcode;
	}
}
