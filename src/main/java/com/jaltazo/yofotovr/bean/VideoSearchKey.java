package com.jaltazo.yofotovr.bean;

/**
 * 搜索关键字
 * Stored through FinalDb with "id" as its key; time is when the word was last searched.
 */
public class VideoSearchKey {

	private int id;
	private String word;
	private long time;

	public VideoSearchKey() {
	}

	/**
	 * VideoSearchKeyDao replaces stored rows by word, not by this id.
	 */
	public VideoSearchKey(int id, String word, long time) {
		this.id = id;
		this.word = word;
		this.time = time;
	}

	public String getWord() {
		return word;
	}
}
