package com.jaltazo.yofotovr.beanjson;

/**
 * A paged reply: pageCount is the page size, totalCount the number of items in all pages.
 */
public class PageJson<T> extends NormalJson<T> {

	/**
	 * This is the page size, not the number of pages. VRUtils.getPageNumber(pageCount, totalCount)
	 * gives the number of pages, e.g. 10 and 25 make 3.
	 */
	private int pageCount;
	private int totalCount;
	private long lastModify;

	public int getPageCount() {
		return pageCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public long getLastModify() {
		return lastModify;
	}
}
