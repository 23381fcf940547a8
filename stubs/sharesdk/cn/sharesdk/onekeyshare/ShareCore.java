package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

/**
 * Stand-in for ShareSDK's ShareCore: which platforms can authorize (the weibos; the Wechat ones
 * only share).
 */
public class ShareCore {

	public static boolean canAuthorize(Context context, String platform) {
		return SinaWeibo.NAME.equals(platform) || TencentWeibo.NAME.equals(platform);
	}
}
