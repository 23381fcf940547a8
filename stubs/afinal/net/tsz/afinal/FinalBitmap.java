package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Afinal FinalBitmap: shows the loading image at once, then loads the URL on a
 * background thread (from the disk cache file named after the URL's hash when there is one,
 * else over HTTP, keeping the bytes there), decodes it and sets it on the ImageView on the main
 * thread, or the fail image when it cannot. One instance per application.
 */
public class FinalBitmap {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "FinalBitmap");
		t.setDaemon(true);
		return t;
	});

	private static FinalBitmap instance;

	private final Context context;
	private final Map<ImageView, String> lastUrls = new WeakHashMap<ImageView, String>();
	private String diskCachePath;
	private int loadingImage;
	private int loadfailImage;
	private volatile boolean exitTasksEarly;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static synchronized FinalBitmap create(Context ctx) {
		Context app = ctx.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new FinalBitmap(app);
		}
		return instance;
	}

	public FinalBitmap configDiskCachePath(String strPath) {
		this.diskCachePath = strPath;
		return this;
	}

	public FinalBitmap configLoadingImage(int resId) {
		this.loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		this.loadfailImage = resId;
		return this;
	}

	/** true drops the loads still to run; false lets loads run again. */
	public void exitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	public void display(ImageView imageView, String uri, Bitmap loadingBitmap, Bitmap laodfailBitmap) {
		display(imageView, uri, 0, 0, loadingBitmap, laodfailBitmap);
	}

	public void display(ImageView imageView, String uri, int imageWidth, int imageHeight) {
		display(imageView, uri, imageWidth, imageHeight, null, null);
	}

	/** Decodes scaled down towards imageWidth x imageHeight when both are above 0. */
	public void display(final ImageView imageView, final String uri, final int imageWidth, final int imageHeight, final Bitmap loadingBitmap, final Bitmap laodfailBitmap) {
		lastUrls.put(imageView, uri);
		setImage(imageView, loadingBitmap, loadingImage);
		final Handler handler = new Handler(Looper.getMainLooper());
		final String cachePath = diskCachePath;
		executor.execute(() -> {
			if (exitTasksEarly) {
				return;
			}
			Bitmap bitmap = null;
			try {
				bitmap = decode(load(uri, cachePath), imageWidth, imageHeight);
			} catch (Exception e) {
				// shown as the fail image
			}
			final Bitmap result = bitmap;
			handler.post(() -> {
				if (!TextUtils.equals(uri, lastUrls.get(imageView))) {
					return;
				}
				if (result != null) {
					imageView.setImageBitmap(result);
				} else {
					setImage(imageView, laodfailBitmap, loadfailImage);
				}
			});
		});
	}

	private static void setImage(ImageView imageView, Bitmap bitmap, int resId) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (resId != 0) {
			imageView.setImageResource(resId);
		}
	}

	/** The image bytes: from the cache file when present, else downloaded and kept there. */
	private static byte[] load(String uri, String cachePath) throws IOException {
		// Without a configured path this stub caches nothing on disk, and it never keeps bitmaps
		// in memory. Afinal keeps a memory cache and uses a default disk cache path.
		File file = cachePath == null ? null : new File(cachePath, Integer.toHexString(uri.hashCode()));
		if (file != null && file.exists()) {
			return readAll(new FileInputStream(file));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		int status = conn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + status);
		}
		byte[] data = readAll(conn.getInputStream());
		conn.disconnect();
		if (file != null) {
			file.getParentFile().mkdirs();
			File tmp = new File(file.getPath() + ".tmp" + Thread.currentThread().getId());
			FileOutputStream out = new FileOutputStream(tmp);
			out.write(data);
			out.close();
			tmp.renameTo(file);
		}
		return data;
	}

	private static Bitmap decode(byte[] data, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (width > 0 && height > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (in) {
			return in.readAllBytes();
		}
	}
}
