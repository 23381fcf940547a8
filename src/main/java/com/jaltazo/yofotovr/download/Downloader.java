/*
 * Runs one download task on its own thread, streaming a URL into a file in the save directory from
 * the byte count stored in the task's Bean, so that a transfer can resume. assignTask must come
 * before start(), because run() uses the bean, listener and handler at once. Callers on other
 * threads steer the loop by writing the volatile state and calling interrupt(). The loop holds the
 * thread's own monitor and parks in wait() between rounds. Progress reaches the handler as
 * messages, and the Bean is saved through BeanHelper on pause, finish and cancel.
 */
package com.jaltazo.yofotovr.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaltazo.yofotovr.conf.Conf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class Downloader extends Thread {
	/**
	 * Volatile because pause, recovery, cancel and kill write it from other threads while the read
	 * loop checks it before every buffer.
	 */
	private volatile int state; // 1 for running, 2 for paused, 7 for canceled, 5 for
						// ready to be assigned to any task
	private Handler handler;
	private Bean mBean;
	private Context mContext;
	private MyDownloadListener mListener;
	/**
	 * The outer loop in run() tests this only at the top of each round, so clearing it takes
	 * effect once the current wait ends.
	 */
	private boolean isAlive = false;
	private boolean isIdle = true; // true when a new task may be assigned
	/**
	 * Last computed percent, written back to the bean when the loop pauses or is canceled.
	 */
	private int beanPercent;

	public interface MyDownloadListener {
		public void started();

		public void paused();

		public void resumed();

		public void finished(Bean bean);

		public void ready(String guid);

		public void canceled(String guid);
	}

	public Downloader(Context context) {
		mContext = context;
		this.state = 5;
	}

	public boolean isPause() {
		return this.state == 2;
	}

	public boolean isRun() {
		return this.state == 1;
	}

	public boolean isActive() {
		return this.isAlive;
	}

	public int getstate() {
		return this.state;
	}

	/**
	 * Marks the downloader busy but starts nothing; a later start() or recovery() does that.
	 */
	public void assignTask(Bean bean, MyDownloadListener listener,
			Handler handler) {

		this.mBean = bean;
		this.mListener = listener;
		this.handler = handler;

		this.isIdle = false;
	}

	public Bean getBean() {
		return mBean;
	}

	/**
	 * When the thread is not mid-read (state 5 or 2) the cancel finishes here; otherwise state 7
	 * is left for the run loop to delete the record and report canceled, and the interrupt wakes
	 * the loop should it be waiting.
	 */
	public void cancel() {
		// Saved first because pause() below overwrites state with 2, and the branch must see the
		// state from before the call.
		int old = this.state;
		if (!this.isPause())
			pause();
		// In states 5 and 2 the run loop is parked in wait() and holds no open stream, so the
		// record can be removed here directly.
		if (old == 5 || old == 2) {
			this.isIdle = true;
			BeanHelper.delete(mContext, mBean);
			mListener.canceled(mBean.getGuid());
			mBean.setPercent(0);
			this.state = 5;
		} else {
			this.state = 7;
			this.interrupt();
		}
	}

	public void pause() {
		this.state = 2;
		mListener
				.paused();
	}

	// wakes the waiting run loop through interrupt()
	public void recovery() {
		this.state = 1;
		mListener
				.resumed();
		this.interrupt();
	}

	public boolean isPaused() {
		return (this.state == 2);
	}

	/**
	 * Leaves the loop to see isAlive as false at its next round.
	 */
	public void kill() {
		System.out.println("Kill the downloader with guid:"
				+ this.mBean.getGuid());
		this.state = 5;
		this.isAlive = false;
	}

	// call by others to get the state
	public boolean isIdle() {
		return isIdle;
	}

	public void run() {
		// wait() below needs this monitor, and the thread keeps it for its whole life.
		synchronized (this) {
			int len = 0;
			HttpURLConnection conn = null;
			InputStream is = null;
			RandomAccessFile saveFile = null;
			File file = null;
			long contentLength = 0;
			long completeSize = 0;
			byte[] buffer;
			this.isAlive = true;
			this.isIdle = false;
			state = 1;
			mBean.setIsEnabled(1);

			while (this.isAlive) {
				// Each round that starts in state 1, including a resume after recovery(), opens a
				// new connection from the saved completeSize.
				if (state == 1) { // create the RandomAccessFile
					beanPercent = mBean.getPercent();
					completeSize = mBean.getCompleteSize();
					File pathFile = new File(Conf.getSaveDir(mContext));
					if (!pathFile.exists()) {
						pathFile.mkdirs();
					}
					file = new File(Conf.getSaveDir(mContext)
							+ File.separator + mBean.getTitle());
					System.out.println("新任务:" + mBean.getTitle());
					if (!file.exists()) {
						// A missing file with nothing done is created empty; with progress
						// recorded, the progress is reset and the handler gets a message with what
						// set to 6.
						if (mBean.getCompleteSize() == 0) {
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							// the file is gone, so the task starts over
							mBean.setCompleteSize(0);
							mBean.setPercent(0);
							BeanHelper.update(mContext, mBean);
							beanPercent = mBean.getPercent();
							completeSize = mBean.getCompleteSize();
							Message msg = new Message();
							msg.what = 6;
							handler.sendMessage(msg);

						}
					}
					// point to the breaking point
					try {
						conn = (HttpURLConnection) new URL(
								mBean.getUrl())
								.openConnection();
						conn.setDoInput(true);
						conn.setDoOutput(true);
						conn.setConnectTimeout(20000);
						conn.setReadTimeout(5000);
						conn.setRequestMethod("GET");
						// With completeSize 4096 this asks for "bytes=4096-"; the reported length
						// then covers only the rest, so it is added back to give the full size.
						conn.setRequestProperty("Range", "bytes=" + completeSize + "-");
						contentLength = completeSize + conn.getContentLength();
						try {
							saveFile = new RandomAccessFile(file, "rwd");
							// Cuts the file to the saved size, dropping any bytes written after
							// the last save, and then moves to its end.
							saveFile.setLength(mBean.getCompleteSize());
							beanPercent = (int) (((double) completeSize / (double) contentLength) * 100);
							saveFile.seek(completeSize);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							// pause() sets state 2, so continue goes straight to the disconnect
							// block and then to wait() until recovery.
							pause();
							continue;
						} catch (IOException e) {
							e.printStackTrace();
						}
						mListener.started();
						mBean.setIsEnabled(1);
						mListener
								.ready(mBean.getGuid());
					} catch (MalformedURLException e) {
						e.printStackTrace();
						pause();
						continue;
					} catch (ProtocolException e) {
						e.printStackTrace();
						pause();
						continue;
					} catch (IOException e) {
						e.printStackTrace();
						pause();
						continue;
					}
					try {
						is = conn.getInputStream();
						buffer = new byte[1024 * 2];
						// State is checked before each read, so a pause or cancel stops the loop
						// after the current buffer of at most 2048 bytes.
						while (state == 1 && (len = is.read(buffer)) != -1) {// non-stop
																				// read
							saveFile.write(buffer, 0, len);
							completeSize += len;
							// The cast truncates: 8191 of 8192 bytes gives 99, so 100 is reached
							// only when every byte is in.
							beanPercent = (int) (((double) completeSize / (double) contentLength) * 100);
							mBean.setPercent(beanPercent);
							Message msg = new Message();
							// An empty message acts as the progress signal after each buffer.
							handler.sendMessage(msg);
							if (beanPercent == 100) {
								System.out.println("--一个下载任务完成--");
								mBean.setIsFinished(1);
								mBean.setIsEnabled(0);
								mBean.setPercent(beanPercent);
								mBean.setCompleteSize(completeSize);
								BeanHelper.update(mContext, mBean);
								System.out.println("---更新状态完毕---");
								// marks this downloader as free for a new task
								isIdle = true;
								state = 5;
								mListener.finished(mBean);
								saveFile.close();
								is.close();
								conn.disconnect();
								beanPercent = 0;
								completeSize = 0;
								// With state 5, both blocks below are skipped, and the thread
								// waits for a new task.
								break;
							}

						}
					} catch (IOException e) {
						e.printStackTrace();
						pause();
					}

				} // State == 1
				// In case of blocking go HERE when paused or canceled
				if ((state == 2 || state == 7) && conn != null) {
					try {
						if (is != null)
							is.close();
						if (saveFile != null)
							saveFile.close();
						conn.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
					System.out.println("---断开连接----");
					mBean.setIsEnabled(1);
					mBean.setPercent(beanPercent);
					mBean.setCompleteSize(completeSize);
					BeanHelper.update(mContext, mBean);
					System.out.println("---更新状态---");
				}

				// Reached only when cancel() ran during a read; the record is deleted and the
				// downloader goes back to idle.
				if (state == 7) {
					// quit the current task
					BeanHelper.delete(mContext, mBean);
					isIdle = true;
					mListener.canceled(mBean.getGuid());
					state = 5;
				}
				try {
					// recovery() and cancel() end this wait through interrupt(), and the loop then
					// reads the state again.
					wait();
				} catch (InterruptedException e) {
					// if task being paused. goes here:
					// deal with background status recover
					e.printStackTrace();
				}
			} // while loop
			System.out.println("This Downloader" + mBean.getGuid()
					+ " has been killed!!!");
		}// synchronized
	}

	/**
	 * Keeps the text after the last '/': "a/b/c.zip" gives "c.zip"; split drops trailing empty
	 * parts, so "a/b/" gives "b".
	 */
	public String getFileNameFromPath(String url) {
		String[] temp = url.split("/");
		return temp[temp.length - 1];
	}
}
