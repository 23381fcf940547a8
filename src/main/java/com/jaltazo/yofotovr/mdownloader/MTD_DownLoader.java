/*
 * Schedules downloads: workQueue holds unfinished beans loaded from the FinalDb "VR.db", and
 * threadQueue holds the running MTD_DownLoadThreads, at most maxThreadSize of them (1 by default).
 * Each started bean gets a thread writing to videoCache/<mtdId>.mp4 under the cache path, and
 * status changes are written to the database as they are made. Threads report back through
 * complteListener: completion drops the thread and reloads the whole queue, while failure saves
 * the bean, drops the thread and starts the first IDLE bean. Beans are matched by mtdId
 * throughout.
 */
package com.jaltazo.yofotovr.mdownloader;

import android.content.Context;

import com.jaltazo.yofotovr.util.FileUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class MTD_DownLoader {
	/**
	 * Cap on the size of threadQueue; once it is reached, start leaves a bean without a thread.
	 */
	private int maxThreadSize;
	private MTD_Listener downLoadlistener;
	private LinkedList<MTD_Bean> workQueue;
	private LinkedList<MTD_DownLoadThread> threadQueue;
	private Context context;
	private FinalDb db;
	private ComplteListener complteListener;// 下载完成监听器

	public MTD_DownLoader(Context context, MTD_Listener downLoadlistener) {
		this(1, context, downLoadlistener);
	}

	public MTD_DownLoader(int maxThreadSize, Context context,
			MTD_Listener downLoadlistener) {
		this.maxThreadSize = maxThreadSize;
		this.context = context;
		this.downLoadlistener = downLoadlistener;
		workQueue = new LinkedList<MTD_Bean>();
		threadQueue = new LinkedList<MTD_DownLoadThread>();
		db = FinalDb.create(context, "VR" + ".db");
		this.complteListener = new ComplteListener() {

			@Override
			public void loadedCompleteCallBack(MTD_Bean bean) {
				// cancle drops the finished thread from threadQueue; refreshDatas then saves and
				// reloads, and the finished bean is not reloaded since its size now equals its
				// total.
				cancle(bean);
				refreshDatas();
			}

			@Override
			public void loadedFailCallBack(MTD_Bean bean) {
				// Acts only on FAIL, then frees the failed thread's slot for the first IDLE bean,
				// as pause does.
				if (bean.getStatus() == MTD_Status.FAIL) {
					db.update(bean);

					int j = -1;
					for (int i = 0; i < threadQueue.size(); i++) {
						MTD_DownLoadThread thread = threadQueue.get(i);
						if (thread.getBean().getMtdId().equals(bean.getMtdId())) {
							j = i;
						}
					}
					if (-1 != j) {
						threadQueue.remove(j);
					}
					for (MTD_Bean b : workQueue) {
						// 没有在下载的下一个
						if (b.getStatus() == MTD_Status.IDLE) {
							start(b);
							break;
						}
					}

				}
			}
		};
	}

	/**
	 * 更新某个数据
	 * 
	 */
	public void updateData(MTD_Bean bean) {
		db.update(bean);
	}

	/**
	 * 更新数据库数据，相当于保存数据，同步工作队列和数据库
	 * 
	 */
	public void updateDatas() {
		for (MTD_Bean b : workQueue) {
			db.update(b);
		}
	}

	/**
	 * 刷新数据库数据，相当于刷新数据，在queue中的数据会被重新读取
	 */
	public void refreshDatas() {
		// Saving first keeps sizes and statuses held only in memory before init clears the queue
		// and reads the database again.
		updateDatas();
		init();
	}

	public void init() {
		// Cancelling first stops threads from the old queue instead of leaving them beside the new
		// ones.
		cancleAll();
		workQueue.clear();
		// Keeps beans not fully downloaded, plus those whose total was never learned (totalSize
		// 0), ordered by id.
		List<MTD_Bean> datas = db
				.findAllByWhere(MTD_Bean.class,
						"downloadedSize < totalSize or totalSize = 0", "id");
		workQueue.addAll(datas);

		for (MTD_Bean b : workQueue) {
			if (b.getStatus() == MTD_Status.RUNNING
					|| b.getStatus() == MTD_Status.IDLE) {
				start(b);
			}
		}
	}

	public void cancle(MTD_Bean bean) {
		// 在正在下载的队列中取消下载
		int j = -1;
		// Only the thread is flagged and removed; the bean keeps its status and stays in
		// workQueue. With start's guard, at most one thread matches.
		for (int i = 0; i < threadQueue.size(); i++) {
			MTD_DownLoadThread thread = threadQueue.get(i);
			if (thread.getBean().getMtdId().equals(bean.getMtdId())) {
				thread.setCancled(true);
				j = i;
			}
		}
		if (-1 != j) {
			threadQueue.remove(j);
		}
	}

	public void cancleAll() {
		// Flagged threads stop at their next chunk, yet still finish their run and send
		// onCancelled.
		for (MTD_DownLoadThread thread : threadQueue) {
			thread.setCancled(true);
		}
		threadQueue.clear();
	}

	public void start(MTD_Bean bean) {
		for (MTD_Bean b : workQueue) {
			if (b.getMtdId().equals(bean.getMtdId())) {
				// A bean that has a thread already gets no second one on its file.
				boolean running = false;
				for (MTD_DownLoadThread thread : threadQueue) {
					running |= thread.getBean().getMtdId().equals(b.getMtdId());
				}
				if (running) {
					continue;
				}
				// 如果下载队列中的线程满了，就等待
				if (threadQueue.size() >= maxThreadSize ) {
					// A paused bean becomes IDLE here, so the next-IDLE scans in pause and the
					// fail callback start it later.
					if (b.getStatus() == MTD_Status.PAUSE) {
						b.setStatus(MTD_Status.IDLE);
						db.update(b);
					}
					continue;
				}
				MTD_DownLoadThread thread = new MTD_DownLoadThread(b,
						FileUtils.getCachePath(context) + File.separator
								+ "videoCache", b.getMtdId() + ".mp4",
						downLoadlistener, complteListener);
				threadQueue.add(thread);
				// RUNNING is set before thread.start because the read loop runs only while the
				// status is RUNNING; with the old status it would exit at once.
				b.setStatus(MTD_Status.RUNNING);
				db.update(b);
				thread.start();
			}

		}
	}

	public void startAll() {
		for (MTD_Bean bean : workQueue) {
			start(bean);
			db.update(bean);
		}
		if (downLoadlistener != null) {
			downLoadlistener.onStartAll();
		}
	}

	public void pause(MTD_Bean bean) {
		for (MTD_Bean b : workQueue) {
			if (b.getMtdId().equals(bean.getMtdId())) {
				// An IDLE bean only waits for a slot, so marking it PAUSE keeps the next-IDLE
				// scans from starting it.
				if (b.getStatus() == MTD_Status.IDLE) {
					b.setStatus(MTD_Status.PAUSE);
					db.update(b);
				} else if (b.getStatus() == MTD_Status.RUNNING) {
					// 如果是正在进行，那么就结束要结束的线程，再启动下一个线程
					int j = -1;
					for (int i = 0; i < threadQueue.size(); i++) {
						MTD_DownLoadThread thread = threadQueue.get(i);
						if (thread.getBean().getMtdId()
								.equals(bean.getMtdId())) {
							// PAUSE ends this thread's read loop at its next chunk, and the thread
							// then reports onPause; removing it frees the slot the loop below
							// refills.
							thread.getBean().setStatus(MTD_Status.PAUSE);
							db.update(thread.getBean());
							j = i;
						}
					}
					if (-1 != j) {
						threadQueue.remove(j);
					}
					for (MTD_Bean nextb : workQueue) {
						// 没有在下载的下一个
						if (nextb.getStatus() == MTD_Status.IDLE) {
							start(nextb);
							break;
						}
					}
				}

			}
		}
	}

	public void pauseAll() {
		for (MTD_Bean bean : workQueue) {
			// Every bean, including those with threads, becomes PAUSE, which ends each read loop;
			// threadQueue is then cleared without setting cancel flags.
			bean.setStatus(MTD_Status.PAUSE);
			db.update(bean);
		}
		threadQueue.clear();
		if (downLoadlistener != null) {
			downLoadlistener.onPauseAll();
		}
	}

}
