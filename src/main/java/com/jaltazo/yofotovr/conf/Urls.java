/*
 * Holds the names requests are built from: BASEURL is read from a system property once when the
 * class loads, falling back to a local address, and is public and not final, so it can be
 * reassigned; GR and MR are fixed strings, and each AR_ constant names one server call.
 */
package com.jaltazo.yofotovr.conf;

/**
 * 接口地址
 */
public class Urls {

	/** The server address: the system property "yofotovr.baseurl" points it at another server */
	public static String BASEURL = System.getProperty("yofotovr.baseurl",
			"http://127.0.0.1:8765/index.php");

	public static final String GR = "vr";
	public static final String MR = "video";

	public static final String AR_UPDATE = "update";
	public static final String AR_ADVERTISE_PIC = "advertisePic";
	public static final String AR_APISECTIONS = "apiSections";
	public static final String AR_HOMEPAGE = "homePage";
	public static final String AR_FIND = "find";
	public static final String AR_VIDEO_SEARCH_PLAYCOUNT = "videoSearchPlayCount";
	/**
	 * Recoder and collect each come as a plain name plus Query, Del and Clear variants.
	 */
	public static final String AR_VIDEO_RECODER = "videoRecoder";
	public static final String AR_VIDEO_RECODER_QUERY = "videoRecoderQuery";
	public static final String AR_VIDEO_RECODER_DEL = "videoRecoderDel";
	public static final String AR_VIDEO_RECODER_CLEAR = "videoRecoderClear";
	public static final String AR_VIDEO_COLLECT = "videoCollect";
	public static final String AR_VIDEO_COLLECT_QUERY = "videoCollectQuery";
	public static final String AR_VIDEO_COLLECT_DEL = "videoCollectDel";
	public static final String AR_VIDEO_COLLECT_CLEAR = "videoCollectClear";
	/**
	 * A separate call from AR_APISECTIONS, with its own name.
	 */
	public static final String AR_RECOMMEND_APISECTIONS = "recommendApiSections";
	public static final String AR_SEARCH_RESULT = "searchResult";
	public static final String AR_FEEDBACK = "feedback";
}
