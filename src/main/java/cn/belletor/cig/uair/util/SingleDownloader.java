/*
 * Downloads one file over HTTP on a background thread and reports its progress through Android
 * handlers. prepare claims the single download slot by setting the shared volatile downloading
 * flag and stores the DownloadFile that run reads later, so prepare has to succeed before run
 * starts; start does both. run streams the response body into the target file and posts a state
 * message each time the rounded progress changes, then frees the slot and posts the final state.
 * stop only sets a flag, which the read loop checks between chunks.
 */
package cn.belletor.cig.uair.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.belletor.cig.uair.entity.DownloadFile;

/**
 * 单个文件的HTTP下载，在后台线程中把 downloadurl 写到 path/pluginId.apk
 * </p>
 * 进度通过handler发出：msg.what 为下载状态，msg.obj 为该 DownloadFile。
 * 状态：0 等待，2 下载中，3 完成，1 失败，4 已停止
 */
public class SingleDownloader implements Runnable {

	public static final int STATE_WAITING = 0;
	public static final int STATE_FAILED = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_FINISHED = 3;
	public static final int STATE_STOPPED = 4;

	private Handler handler;
	private Handler finishHandler;
	private DownloadFile downloadFile;
	private volatile boolean downloading = false;
	private volatile boolean stopped = false;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 在新线程中下载；同一时间只下载一个文件
	 */
	public void start(DownloadFile file) {
		if (prepare(file, null)) {
			new Thread(this, "SingleDownloader").start();
		}
	}

	/**
	 * While a download is running this returns false and changes nothing, so a second call cannot
	 * swap out the file that the running thread is writing.
	 */
	boolean prepare(DownloadFile file, Handler finishHandler) {
		if (downloading) {
			return false;
		}
		this.downloadFile = file;
		this.finishHandler = finishHandler;
		stopped = false;
		downloading = true;
		file.downloadState = STATE_WAITING;
		return true;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void stop() {
		stopped = true;
	}

	@Override
	public void run() {
		DownloadFile file = downloadFile;
		File target = new File(file.path, file.pluginId + ".apk");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		int state;
		try {
			conn = (HttpURLConnection) new URL(file.downloadurl).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			// A missing content length (-1) becomes 0, which switches progress reporting to the
			// per-64KB count in the loop below.
			file.totalSize = Math.max(conn.getContentLength(), 0);
			file.downloadSize = 0;
			new File(file.path).mkdirs();
			in = conn.getInputStream();
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int lastPercent = -1;
			int len;
			while (!stopped && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				file.downloadSize += len;
				// 长度未知时每64KB通知一次
				int percent = file.totalSize > 0 ? (int) (file.downloadSize * 100L / file.totalSize) : file.downloadSize / 65536;
				if (percent != lastPercent) {
					lastPercent = percent;
					send(STATE_DOWNLOADING, false);
				}
			}
			// stopped is read again here, so a stop that arrives after the last chunk still ends
			// as STATE_STOPPED and the file is deleted.
			state = stopped ? STATE_STOPPED : STATE_FINISHED;
		} catch (Exception e) {
			// Any exception, including the one thrown for a non-200 response, ends the download as
			// STATE_FAILED.
			state = STATE_FAILED;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (state != STATE_FINISHED) {
			// 不完整的文件不留在下载目录中
			target.delete();
		}
		// The flag is cleared before the final send, so by the time a handler sees the last
		// message, prepare accepts a new file.
		downloading = false;
		send(state, state == STATE_FINISHED);
	}

	private void send(int state, boolean finished) {
		downloadFile.downloadState = state;
		// 消息带此刻的副本：handler 稍后才处理，那时 downloadFile 可能已是完成状态（会被当作多次完成）
		DownloadFile now = new DownloadFile();
		now.path = downloadFile.path;
		now.pluginId = downloadFile.pluginId;
		now.downloadurl = downloadFile.downloadurl;
		now.downloadID = downloadFile.downloadID;
		now.downloadState = state;
		now.totalSize = downloadFile.totalSize;
		now.downloadSize = downloadFile.downloadSize;
		if (handler != null) {
			Message.obtain(handler, state, now).sendToTarget();
		}
		// finishHandler gets only the completed state. It is set only through prepare's argument,
		// and start passes null.
		if (finished && finishHandler != null) {
			Message.obtain(finishHandler, state, now).sendToTarget();
		}
	}

	/**
	 * Close errors are swallowed so that they cannot change the state already chosen.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
