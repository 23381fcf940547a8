package com.jaltazo.yofotovr.conf;

import android.content.Context;

import java.io.File;

/**
 * 配置
 */
public class Conf {

	/** Width and height of the small and the large images: filled by VRApplication from the screen width */
	public static int IMAGEWIDTHSMALL;
	public static int IMAGEHIGHTSMALL;
	public static int IMAGEWIDTHBIG;
	public static int IMAGEHIGHTBIG;

	/**
	 * Ids for views made in code; the gallery's radio buttons take gallery_radiobutton + index.
	 */
	public static class ID {
		/**
		 * Ids made in code must not clash with other ids in the same layout. For example, index 2
		 * gives 0x00100002.
		 */
		public static final int gallery_radiobutton = 0x00100000;
	}

	/**
	 * The download save folder: the "download" folder in the app's cache dir, created if missing.
	 */
	public static String getSaveDir(Context context) {
		File dir = new File(context.getCacheDir(), "download");
		if (!dir.exists()) {
			// The result of mkdirs is not checked, so the path is returned even when the folder
			// could not be made.
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
