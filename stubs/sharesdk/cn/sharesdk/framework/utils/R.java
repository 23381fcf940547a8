package cn.sharesdk.framework.utils;

import android.content.Context;

/**
 * Stand-in for ShareSDK's resource lookup by name in the app's package.
 */
public class R {

	/**
	 * The id of the string resource named by the lower-cased name, or 0 when there is none.
	 */
	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name.toLowerCase(), "string", context.getPackageName());
	}
}
