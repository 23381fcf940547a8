/*
 * Lists ShareSDK platforms for a grid and filters them by the Activity that creates the adapter. A
 * ConcernActivity gets only Sina and Tencent Weibo, an AuthorizeActivity gets only platforms
 * ShareCore can authorize, and any other gets all platforms. getView fills the text template with
 * each platform's name, picks the icon by position and stores the Platform as the text view's tag
 * for the click handler.
 */
package com.jaltazo.yofotovr.sharesdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.ShareCore;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.jaltazo.yofotovr.R;

import java.util.ArrayList;

public class SharePlatAdapter extends BaseAdapter {
	public Context context;
	/**
	 * This list stays empty when getPlatformList returns null.
	 */
	private ArrayList<Platform> platforms;
	private String text;

	public void setText(String text) {
		this.text = text;
	}

	public SharePlatAdapter(Activity context) {
		this.context = context;
		Platform[] tmp = ShareSDK.getPlatformList(context);
		platforms = new ArrayList<Platform>();
		if (tmp != null) {
			boolean isAttention = false;
			boolean isAuthorize = false;
			// ConcernActivity is checked first, so at most one of the two flags is set.
			if (context instanceof ConcernActivity) {
				isAttention = true;
			} else if (context instanceof AuthorizeActivity) {
				isAuthorize = true;
			}
			for (Platform p : tmp) {
				// 关注时只获取新浪微博和腾讯微博
				if (isAttention && (p.getName().equals(SinaWeibo.NAME) || p.getName().equals(TencentWeibo.NAME))) {
					platforms.add(p);
				} else if (!isAttention && !isAuthorize) {
					platforms.add(p);
				} else if (isAuthorize && ShareCore.canAuthorize(context, p.getName())) {
					platforms.add(p);
				}
			}
		}
	}

	public int getCount() {
		return platforms == null ? 0 : platforms.size();
	}

	public Platform getItem(int position) {
		return platforms.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;

		// A recycled row reuses the ViewHolder stored in its tag instead of looking up its views
		// again.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.common_list_item, null);
			vh = new ViewHolder();
			vh.tv = (TextView) convertView.findViewById(R.id.rlTv);
			vh.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Platform plat = platforms.get(position);

		String text = this.text;
		// setText must be called before the grid is shown, because text is dereferenced here. For
		// example, "Share to %s" becomes "Share to " followed by the platform's name.
		if (text.contains("%s")) {
			text = text.replace("%s", getName(plat));
		}
		
		// The icon follows list position, not platform. Only positions 0 to 3 set a background, so
		// a later cell keeps whatever its recycled view had.
		switch(position)
		{
		case 0:
			vh.imageView.setBackgroundResource(R.drawable.sina_share);
			break;
		case 1:
			vh.imageView.setBackgroundResource(R.drawable.tencent_share);
			break;
		case 2:
			vh.imageView.setBackgroundResource(R.drawable.weixin_share);
			break;
		case 3:
			vh.imageView.setBackgroundResource(R.drawable.friend_share);
			break;	
		}
		vh.tv.setText(text);
		// onItemClick reads this tag to find out which platform to share to.
		vh.tv.setTag(plat);


		return convertView;
	}

	private class ViewHolder {
		public TextView tv;
		public ImageView imageView;

	}

	private String getName(Platform plat) {
		if (plat == null) {
			return "";
		}

		String name = plat.getName();
		if (name == null) {
			return "";
		}

		// The platform name is used as the name of a string resource, and that string becomes the
		// label.
		int resId = cn.sharesdk.framework.utils.R.getStringRes(context, plat.getName());
		return context.getString(resId);
	}
}
