package com.jaltazo.yofotovr.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs the tasks of waitArray on at most maxThread Downloader threads, moving each assigned task
 * to workArray, and tells the screen's handler: 1 progress, 3 and 9 redraw, 4 with the guid as obj
 * when a task is finished or cancelled. Its methods are called on the main thread.
 */
public class DownloadHelper {
	private Context mContext;
	private int maxThread;
	private DynamicQueue<Bean> waitArray;
	private DynamicQueue<Bean> workArray;
	private Handler mHandler;
	/**
	 * Holds one entry per running or paused task. Its size is what maxThread limits.
	 */
	private List<Downloader> downloaders = new ArrayList<Downloader>();

	/** Downloader sends 0 for every block read and 6 when a task whose file is gone starts over. */
	private Handler downloaderHandler = new Handler() {
		// The handler is bound to the looper of the thread that builds DownloadHelper, so that
		// thread must have one.
		public void handleMessage(Message msg) {
			// 0 becomes 1 (progress). Any other code, 6 included, becomes 9 (redraw).
			mHandler.sendEmptyMessage(msg.what == 0 ? 1 : 9);
		}
	};

	/** Called on the downloader threads; only posts to the screen's handler. */
	private Downloader.MyDownloadListener listener = new Downloader.MyDownloadListener() {
		public void started() {
		}

		public void paused() {
			mHandler.sendEmptyMessage(3);
		}

		public void resumed() {
			mHandler.sendEmptyMessage(3);
		}

		public void finished(Bean bean) {
			// Finished and cancelled tasks both send 4 with the guid.
			mHandler.obtainMessage(4, bean.getGuid()).sendToTarget();
		}

		public void ready(String guid) {
			mHandler.sendEmptyMessage(3);
		}

		public void canceled(String guid) {
			mHandler.obtainMessage(4, guid).sendToTarget();
		}
	};

	public DownloadHelper(Context context, int maxThread,
			DynamicQueue<Bean> waitArray, DynamicQueue<Bean> workArray,
			Handler handler) {
		this.mContext = context;
		this.maxThread = maxThread;
		this.waitArray = waitArray;
		this.workArray = workArray;
		this.mHandler = handler;
	}

	/**
	 * Moves unfinished waiting tasks, in queue order, to workArray and starts a Downloader for each
	 * until maxThread downloaders are busy. Finished tasks stay in waitArray.
	 */
	public void assignTaskToDownloaders() {
		int position = 0;
		while (downloaders.size() < maxThread) {
			// position moves only past finished tasks. Taking a task out shifts the next one into
			// the same position.
			Bean bean = waitArray.peek(position);
			if (bean == null)
				break;
			// A finished task is skipped but kept, so it stays listed in waitArray.
			if (bean.getIsFinished() == 1) {
				position++;
				continue;
			}
			// The task leaves waitArray before it joins workArray, so it is in one queue at a time
			// here.
			waitArray.delete(position);
			workArray.offer(bean);
			Downloader downloader = new Downloader(mContext);
			downloader.assignTask(bean, listener, downloaderHandler);
			downloaders.add(downloader);
			// The downloader starts only after it has its task and is counted, so the loop bound
			// already sees it.
			downloader.start();
		}
	}

	/** Returns null when no downloader has the task. */
	public Downloader getDownloaderByGuid(String guid) {
		for (Downloader downloader : downloaders) {
			// Only tasks held by a downloader are searched. A waiting task gives null.
			if (downloader.getBean().getGuid().equals(guid))
				return downloader;
		}
		return null;
	}

	public void pauseAll() {
		for (Downloader downloader : downloaders) {
			// Only running downloaders are paused. Idle and paused ones are left alone.
			if (downloader.isRun())
				downloader.pause();
		}
	}

	public void resumeAll() {
		for (Downloader downloader : downloaders) {
			if (downloader.isPaused())
				downloader.recovery();
		}
	}

	/**
	 * Ends the downloaders whose task is finished or cancelled, moves a finished task from
	 * workArray (its own message may not have come yet) to the end of waitArray, where it shows
	 * as finished, and assigns the next waiting tasks.
	 */
	public void refreshDownloaderArray() {
		Iterator<Downloader> it = downloaders.iterator();
		while (it.hasNext()) {
			Downloader downloader = it.next();
			// it.remove keeps the loop valid. Removing from downloaders directly would throw
			// ConcurrentModificationException.
			if (downloader.isIdle()) {
				it.remove();
				if (downloader.getBean().getIsFinished() == 1) {
					workArray.delete(downloader.getBean());
					waitArray.offer(downloader.getBean());
				}
				stop(downloader);
			}
		}
		// This runs after the idle downloaders are removed, so the freed slots are filled at once.
		assignTaskToDownloaders();
	}

	/** Stops every downloader. */
	public void kill() {
		for (Downloader downloader : downloaders)
			stop(downloader);
		// The tasks stay in workArray. Only the downloaders are dropped.
		downloaders.clear();
	}

	// kill() only clears the flag; the interrupt wakes the thread from wait() so it ends
	private void stop(Downloader downloader) {
		downloader.kill();
		downloader.interrupt();
	}
}// DownloadHelper
