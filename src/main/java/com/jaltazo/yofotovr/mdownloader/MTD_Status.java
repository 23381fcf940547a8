package com.jaltazo.yofotovr.mdownloader;

/**
 * Bean status values saved in the database.
 */
public class MTD_Status {

	public static final int IDLE = 0;// 空闲
	public static final int RUNNING = 1;// 正在运行
	public static final int PAUSE = 2;// 暂停
	public static final int COMPLETE = 3;
	public static final int FAIL = 4;
}
