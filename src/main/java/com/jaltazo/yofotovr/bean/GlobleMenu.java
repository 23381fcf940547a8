/*
 * Channel menu entry, Serializable so it can be passed or saved whole; globleMenuId and title have
 * setters, gOrder and lastModify only getters, and id has neither.
 */
package com.jaltazo.yofotovr.bean;

import java.io.Serializable;

/**
 * 全局菜单(频道)
 * Stored through FinalDb with "id" as its key.
 */
public class GlobleMenu implements Serializable {

	private int id;
	private String globleMenuId;
	private String title;
	private int gOrder;// 排序
	private long lastModify;

	public String getGlobleMenuId() {
		return globleMenuId;
	}

	public void setGlobleMenuId(String globleMenuId) {
		this.globleMenuId = globleMenuId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getgOrder() {
		return gOrder;
	}

	public long getLastModify() {
		return lastModify;
	}
}
