package com.jaltazo.yofotovr.download;

/**
 * A stored download task; FinalDb keeps one row per task with id as the key.
 */
public class Bean {
	/**
	 * This is the row key. BeanHelper.update and delete find the row by it, so a bean must keep
	 * the id it was loaded with.
	 */
	private int id;
	private String guid;
	private String url;
	/** also the name of the file in Conf.getSaveDir */
	private String title;
	/** the Downloader state the task was stored with; 5 is ready to be assigned */
	private int state;
	/** 1 while a downloader has the task (running or paused) */
	private int isEnabled;
	/** 1 once every byte is saved */
	private int isFinished;
	/** bytes saved so far, where a resume starts */
	private long completeSize;
	private int percent;

	public Bean() {
	}

	/**
	 * isEnabled, isFinished and percent start at 0, and so does id until the bean is stored.
	 */
	public Bean(String guid, String url, String title, int state,
			long completeSize) {
		this.guid = guid;
		this.url = url;
		this.title = title;
		this.state = state;
		this.completeSize = completeSize;
	}

	public int getId() {
		return id;
	}

	public String getGuid() {
		return guid;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public int getIsEnabled() {
		return isEnabled;
	}

	public void setIsEnabled(int isEnabled) {
		this.isEnabled = isEnabled;
	}

	public int getIsFinished() {
		return isFinished;
	}

	public void setIsFinished(int isFinished) {
		this.isFinished = isFinished;
	}

	public long getCompleteSize() {
		return completeSize;
	}

	public void setCompleteSize(long completeSize) {
		this.completeSize = completeSize;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}
}
