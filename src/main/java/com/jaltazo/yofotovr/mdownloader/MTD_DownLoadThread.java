/*
 * Downloads one bean's URL into a file, resuming from the bean's downloaded size with an HTTP
 * Range request and writing at that offset. run reads 1 KB chunks on the worker thread while the
 * bean's status is RUNNING and the cancel flag is clear, so the loader stops it by changing
 * either. Progress, completion and the final status go as Messages to a Handler, whose callback
 * updates the bean and calls MTD_Listener and ComplteListener on the constructing thread's Looper.
 * onPreDownLoad and onCancelled are called directly from the worker thread, and onCancelled ends
 * every run, whatever its outcome.
 */
package com.jaltazo.yofotovr.mdownloader;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class MTD_DownLoadThread extends Thread {

	/**
	 * Timeouts in milliseconds, read each time a run opens its connection; being public static, a
	 * change affects every later run.
	 */
	public static int NET_TIMEOUT_CONNECT = 5000;
	public static int NET_TIMEOUT_READ = 5000;
	/**
	 * Private message codes for the handler below, whose cases use the literals 0, 1, 3 and 4;
	 * IDLE (2) has no case there, so an IDLE message does nothing.
	 */
	private int RUNNING = 0;
	private int PAUSE = 1;
	private int IDLE = 2;
	private int COMPLETE = 3;
	private int FAIL = 4;
	private MTD_Listener downLoadlistener;
	/**
	 * The same bean object held in the loader's work queue; the loader's pause changes its status
	 * and so ends the read loop.
	 */
	private volatile MTD_Bean bean;
	private String dir;
	private String fileName;
	/**
	 * Last size taken from a handler message; only the handler writes it.
	 */
	private long downLoadedBytes;
	private ComplteListener complteListener;

	public MTD_DownLoadThread(MTD_Bean bean, String dir, String fileName,
			MTD_Listener downLoadlistener, ComplteListener complteListener) {
		super();
		this.bean = bean;
		this.downLoadlistener = downLoadlistener;
		this.dir = dir;
		this.fileName = fileName;
		this.complteListener = complteListener;
	}

	public MTD_Bean getBean() {
		return this.bean;
	}

	/**
	 * Set by the loader's cancle and cancleAll; the read loop checks it after each read, so the
	 * run stops at the next chunk.
	 */
	private boolean isCancled;

	public boolean isCancled() {
		return isCancled;
	}

	public void setCancled(boolean isCancled) {
		this.isCancled = isCancled;
	}

	@Override
	public void run() {
		synchronized (this) {
			if (downLoadlistener != null) {
				downLoadlistener.onPreDownLoad(this.bean);
			}

			RandomAccessFile randomAccessFile = null;
			// Counts the bytes held in the file; it is reset to 0 below when the file is missing,
			// then grown by each chunk written.
			long completedSize = bean.getDownloadedSize();
			InputStream is = null;
			HttpURLConnection conn = null;

			File file = new File(dir + File.separator + fileName);

			if (!file.exists()) {
				// A missing file restarts from byte 0, so the Range request begins at the start and
				// the count with it.
				bean.setDownloadedSize(0);
				completedSize = 0;
				new File(dir).mkdirs();
				try {
					// If creation fails the status is FAIL, so the read loop, which needs RUNNING,
					// writes nothing and the run ends with a FAIL message.
					file.createNewFile();
				} catch (IOException e1) {
					bean.setStatus(MTD_Status.FAIL);
					e1.printStackTrace();
				}
			}

			URL url = null;

			// A bad URL or a failed step leaves the connection steps after it undone.
			try {
				url = new URL(createUrl(bean.getUrl()));
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(NET_TIMEOUT_CONNECT);
				conn.setReadTimeout(NET_TIMEOUT_READ);

				// "identity" asks for an unencoded body, so the bytes read are the file's bytes
				// and getContentLength counts them.
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty(
						"User-Agent",
						"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322;"
								+ " .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152;"
								+ " .NET CLR 3.5.30729)");

				// 从已下载的位置继续下载
				conn.setRequestProperty("Range", "bytes="
						+ bean.getDownloadedSize() + "-");

				conn.connect();
			} catch (IOException e) {
				bean.setStatus(MTD_Status.FAIL);
				e.printStackTrace();
			}

			long fileSize;

			// A known total size is kept, since a Range reply reports only the remaining length.
			// With no connection there is no size, and the run fails below.
			if (null == conn) {
				fileSize = -1;
			} else if (bean.getTotalSize() > 0) {
				fileSize = bean.getTotalSize();
			} else {
				// getContentLength is -1 when the server sends no length, which leads the run to
				// FAIL below.
				fileSize = conn.getContentLength();
			}

			if (-1 != fileSize) {

				bean.setTotalSize(fileSize);

				try {
					// Example: a total of 10000 with 4000 saved sends "bytes=4000-"; the file is
					// sized to 10000 and writing starts at offset 4000. "rwd" writes each content
					// update to storage synchronously.
					randomAccessFile = new RandomAccessFile(file, "rwd");
					randomAccessFile.setLength(fileSize);
					randomAccessFile.seek(bean.getDownloadedSize());

					is = conn.getInputStream();
					byte[] buffer = new byte[1024];
					int length = 0;
					while ((-1 != (length = is.read(buffer)))
							&& bean.getStatus() == MTD_Status.RUNNING && !isCancled) {

						randomAccessFile.write(buffer, 0, length);
						completedSize += length;

						long currentTime = System.currentTimeMillis();

						if (completedSize < fileSize) {
							// Progress messages are held to one per 1500 ms through preUpdateTime,
							// which starts at 0 so the first chunk reports.
							if (currentTime - preUpdateTime > 1500) {
								preUpdateTime = currentTime;
								Message msg = Message.obtain();
								msg.obj = completedSize;
								msg.what = RUNNING;
								handler.sendMessage(msg);
							}

						} else {
							// Once completedSize reaches fileSize, a COMPLETE message carries the
							// total; the handler then marks the bean COMPLETE.
							Message msg = Message.obtain();
							msg.obj = fileSize;
							msg.what = COMPLETE;
							handler.sendMessage(msg);
						}
					}
				} catch (IOException e) {
					bean.setStatus(MTD_Status.FAIL);
					e.printStackTrace();
				} finally {
					if (null != randomAccessFile) {
						try {
							randomAccessFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (null != is) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			} else {

				bean.setStatus(MTD_Status.FAIL);
			}
			if (null != conn) {
				conn.disconnect();
			}

			// Only IDLE, PAUSE and FAIL get a final message here; a RUNNING or COMPLETE status
			// sends none.
			Message msg = Message.obtain();
			switch (bean.getStatus()) {
			case MTD_Status.IDLE:
				msg.what = IDLE;
				handler.sendMessage(msg);
				break;
			case MTD_Status.PAUSE:
				msg.what = PAUSE;
				handler.sendMessage(msg);
				break;
			case MTD_Status.FAIL:
				msg.what = FAIL;
				handler.sendMessage(msg);
				break;
			default:
				break;
			}

			// Called at the end of every run, also after completion, pause or failure; the service
			// relays it as ONCANCELLED.
			if (downLoadlistener != null) {
				downLoadlistener.onCancelled(this.bean);
			}
		}

	}

	private long preUpdateTime;

	/**
	 * new Handler(Callback) binds to the Looper of the thread that constructs this object, which
	 * must have one, so these cases run on that thread and not on the download thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Keeping the size in the bean lets a later save, pause or restart resume from it.
				downLoadedBytes = (Long) msg.obj;
				bean.setDownloadedSize(downLoadedBytes);

				if (downLoadlistener != null) {
					downLoadlistener.onProgressUpdate(bean, downLoadedBytes);
				}
				break;
			case 1:
				if (downLoadlistener != null) {
					downLoadlistener.onPause(bean);
				}
				break;
			case 3:
				// Sets the bean's size to its total and reports a final progress, then completion;
				// the loader's callback, reached only when downLoadlistener is set, drops this
				// thread and reloads the queue.
				bean.setStatus(MTD_Status.COMPLETE);
				downLoadedBytes = (Long) msg.obj;
				bean.setDownloadedSize(bean.getTotalSize());
				if (downLoadlistener != null) {
					downLoadlistener.onProgressUpdate(bean, bean.getTotalSize());
					downLoadlistener.onPostDownLoad(bean);
					complteListener.loadedCompleteCallBack(bean);
				}
				break;
			// The listener hears of the failure first; then the loader saves the bean, drops this
			// thread and starts the first IDLE bean.
			case 4:
				if (downLoadlistener != null) {
					downLoadlistener.onFail(bean);
					complteListener.loadedFailCallBack(bean);
				}
				break;
			default:
				break;
			}
			// False lets Handler.handleMessage run as well, which the base Handler leaves empty.
			return false;
		}
	});

	/**
	 * URL-encodes only the part after the last "/", e.g. "a/b c.mp4?x=1" becomes
	 * "a/b%20c.mp4?x=1"; text without a "/" is encoded whole.
	 */
	private String createUrl(String text) {
		String result = null;
		String wordUnEncode = text;
		String stringPre = "";
		int index = text.lastIndexOf("/");
		if (-1 != index) {
			stringPre = text.substring(0, index + 1);
			wordUnEncode = text.substring(index + 1);
		}
		try {
			// As a path, not a form: a space is "%20", and a query stays as it is.
			result = stringPre
					+ URLEncoder.encode(wordUnEncode, "utf-8").replace("+", "%20")
							.replace("%3F", "?").replace("%3D", "=").replace("%26", "&");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

}
