/*
 * Code and message plus a play count, with no result field.
 */
package com.jaltazo.yofotovr.beanjson;

/**
 * 播放次数的返回
 */
public class PlayCountJson extends BaseJson {

	private int playCount;

	public int getPlayCount() {
		return playCount;
	}
}
