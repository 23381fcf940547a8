package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Stand-in for the ShareSDK entry point: a fixed list of local platforms, nothing to set up and
 * nothing sent over the network.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	/**
	 * Always in this order: SinaWeibo, TencentWeibo, Wechat, WechatMoments.
	 */
	public static Platform[] getPlatformList(Context context) {
		return new Platform[] { new SinaWeibo(), new TencentWeibo(), new Wechat(), new WechatMoments() };
	}

	/**
	 * No statistics are kept.
	 */
	public static void logDemoEvent(int event, Platform plat) {
	}
}
