package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Stand-in for a ShareSDK platform: share and authorize succeed locally and report back through
 * the listener, posted to the main thread; the bound state lasts for the life of the process.
 */
public abstract class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;

	// names of the bound platforms
	private static final HashSet<String> bound = new HashSet<String>();

	private final String name;
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public boolean isValid() {
		return bound.contains(name);
	}

	public void authorize() {
		bound.add(name);
		complete(ACTION_AUTHORIZING);
	}

	public void removeAccount() {
		bound.remove(name);
	}

	/**
	 * The params are ignored in this stub, while ShareSDK sends their title, text, image and link
	 * to the platform.
	 */
	public void share(ShareParams params) {
		complete(ACTION_SHARE);
	}

	private void complete(final int action) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(Platform.this, action, new HashMap<String, Object>());
			}
		});
	}

	/**
	 * What to share.
	 */
	public static class ShareParams {
		private String venueName;
		private int shareType;
		private String site;
		private String title;
		private String text;
		private String imageUrl;
		private String url;

		public void setVenueName(String venueName) {
			this.venueName = venueName;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
