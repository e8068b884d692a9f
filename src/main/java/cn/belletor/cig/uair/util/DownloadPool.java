/*
 * Process-wide singleton that runs plugin downloads on a fixed pool of three threads and queues
 * further downloads without limit. start hands each new SingleDownloader the handlers current at
 * that moment and records it in tasks. tasks is pruned of finished downloaders on each start and
 * each hasActiveTasks call, and stopAll stops and forgets every recorded downloader.
 */
package cn.belletor.cig.uair.util;

import android.os.Handler;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import cn.belletor.cig.uair.entity.DownloadFile;

/**
 * 皮肤插件的下载池：最多同时下载3个文件，每个由一个 SingleDownloader 完成
 * </p>
 * 进度发给 setHandler 的handler；每个下载完成时，另外通知 setCallbackHandler 的handler
 */
public class DownloadPool {

	private static DownloadPool instance;
	/**
	 * Static, so it is shared across calls and is read at each start; set it before starting a
	 * download that should report completion to it.
	 */
	private static Handler callbackHandler;

	/**
	 * With an unbounded queue, the pool never grows past three threads, and further downloads wait
	 * in the queue.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	private final ArrayList<SingleDownloader> tasks = new ArrayList<SingleDownloader>();
	private Handler handler;

	private DownloadPool() {
		// 空闲60秒后线程结束
		executor.allowCoreThreadTimeOut(true);
	}

	public static synchronized DownloadPool getInstance() {
		if (instance == null) {
			instance = new DownloadPool();
		}
		return instance;
	}

	public static void setCallbackHandler(Handler handler) {
		callbackHandler = handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public synchronized void start(DownloadFile file) {
		removeFinished();
		SingleDownloader downloader = new SingleDownloader();
		downloader.setHandler(handler);
		downloader.prepare(file, callbackHandler);
		tasks.add(downloader);
		executor.execute(downloader);
	}

	public synchronized void stopAll() {
		for (SingleDownloader downloader : tasks) {
			downloader.stop();
		}
		tasks.clear();
	}

	public synchronized boolean hasActiveTasks() {
		removeFinished();
		return !tasks.isEmpty();
	}

	private void removeFinished() {
		// Iterating backwards keeps the remaining indices valid while entries are removed.
		for (int i = tasks.size() - 1; i >= 0; i--) {
			if (!tasks.get(i).isDownloading()) {
				tasks.remove(i);
			}
		}
	}
}
