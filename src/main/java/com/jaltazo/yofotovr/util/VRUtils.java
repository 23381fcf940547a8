package com.jaltazo.yofotovr.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.jaltazo.baseapplication.utils.AppUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 工具类
 */
public class VRUtils {

	/**
	 * dp转px
	 */
	public static int dpToPx(Context context, int dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 3 dp at density 1.5
		// is 4.5, which gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * MD5 hash, as 32 lower-case hex digits.
	 */
	public static String encryptStr(String str) {
		try {
			// The UTF-8 bytes give the same hash on every device. A null str throws.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so %02x always gives two digits. For
				// example, -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these exceptions are not
			// expected.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 系统SDK版本
	 */
	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Milliseconds as a date text, e.g. 2015-03-01.
	 */
	public static String getDataTime(long time) {
		// The device's time zone is used, so the same time can give a different date elsewhere. A
		// new formatter is made per call because SimpleDateFormat must not be shared between
		// threads.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/**
	 * Page count: the number of pages of pageSize items that hold totalCount items; 0 when pageSize is 0.
	 */
	public static int getPageNumber(int pageSize, int totalCount) {
		// Rounds up: 25 items at 10 a page is 3 pages, and 0 items is 0 pages.
		return pageSize == 0 ? 0 : (totalCount + pageSize - 1) / pageSize;
	}

	/**
	 * Resolution, as width*height in pixels.
	 */
	public static String getResolutionCode(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Depends on orientation, e.g. 1080*1920 upright and 1920*1080 turned.
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * User number, the same as getUserNo.
	 */
	public static String getUUID(Context context) throws UnsupportedEncodingException {
		return getUserNo(context);
	}

	/**
	 * 设备型号
	 */
	public static String getUserAgent() {
		return Build.MODEL;
	}

	/**
	 * User number: made once and kept in the "User" preferences, which clearing the "Setting"
	 * preferences leaves alone.
	 */
	public static String getUserNo(Context context) {
		SharedPreferences user = context.getSharedPreferences("User", Context.MODE_PRIVATE);
		// The null default marks the first call. After that, this method never replaces the stored
		// value.
		String userNo = user.getString("userNo", null);
		if (userNo == null) {
			userNo = UUID.randomUUID().toString();
			// commit writes at once, so the number is stored before it is returned.
			user.edit().putString("userNo", userNo).commit();
		}
		return userNo;
	}

	/**
	 * Version name; "" when the package cannot be read.
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 网络是否连接
	 */
	public static boolean isNetworkConnected(Context context) {
		return AppUtils.isNetworkConnected(context);
	}

	/**
	 * 首字母大写
	 */
	public static String toUpperCaseFirstOne(String s) {
		// Needs at least one character. An empty string throws, and so does null.
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/**
	 * Clears the cache: deletes the cache folder of FileUtils.getCachePath and everything in the app's
	 * cache dir.
	 */
	public void clearCache(Context context) {
		FileUtils.DeleteFileOrDir(FileUtils.getCachePath(context));
		// listFiles gives null when the folder cannot be read, so that case is checked.
		File[] files = context.getCacheDir().listFiles();
		if (files != null) {
			for (File f : files) {
				FileUtils.DeleteFileOrDir(f.getAbsolutePath());
			}
		}
	}
}
