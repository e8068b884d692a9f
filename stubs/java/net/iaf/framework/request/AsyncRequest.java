// Replacement for the in-house framework net.iaf.framework (small working version, members its callers use).
package net.iaf.framework.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.iaf.framework.exception.IException;

/**
 * 异步请求的基类：控制器继承它，用 executeTask 等方法在后台线程执行 Task，
 * 结果或 IException 通过主线程 Looper 上的 Handler 交给回调。同一 tag 可以同时有多个任务，
 * cancelTask(tag) 取消该 tag 下所有未完成的任务（回调 onCancelled）。
 */
public class AsyncRequest {

	private static final String TAG = "AsyncRequest";

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncRequest");
			t.setDaemon(true);
			return t;
		}
	});

	/** 请求回调，除 onPreExecute 外都在主线程调用 */
	public interface Callback<T> {
		void onPreExecute();

		void onPostExecute(T result);

		void onException(IException e);

		void onCancelled();
	}

	/** 只需关心结果与异常的回调 */
	public static abstract class ResultCallback<T> implements Callback<T> {
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExecute(T result) {
		}

		@Override
		public void onException(IException e) {
		}

		@Override
		public void onCancelled() {
		}
	}

	/** 在后台线程执行的任务 */
	public static abstract class Task<P, R> {
		public abstract R run(P... params) throws IException;
	}

	/** 在后台线程执行的任务（executeAsync 用） */
	public static abstract class RequestWorker<P, R> {
		public abstract R execute(P... params) throws IException;
	}

	private interface Body<R> {
		R call() throws IException;
	}

	private class Job<R> implements Runnable {
		final String tag;
		final Callback<R> callback;
		final Body<R> body;
		volatile boolean cancelled;

		Job(String tag, Callback<R> callback, Body<R> body) {
			this.tag = tag;
			this.callback = callback;
			this.body = body;
		}

		@Override
		public void run() {
			R result = null;
			IException error = null;
			if (!cancelled) {
				try {
					result = body.call();
				} catch (IException e) {
					error = e;
				} catch (RuntimeException e) {
					Log.e(TAG, "task " + tag + " failed", e);
					error = new IException(e.toString(), e);
				}
			}
			final R r = result;
			final IException ex = error;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					remove(Job.this);
					if (callback == null) {
						return;
					}
					if (cancelled) {
						callback.onCancelled();
					} else if (ex != null) {
						callback.onException(ex);
					} else {
						callback.onPostExecute(r);
					}
				}
			});
		}
	}

	private final Map<String, List<Job<?>>> jobs = new HashMap<String, List<Job<?>>>();

	private <R> void start(String tag, Callback<R> callback, Body<R> body) {
		Job<R> job = new Job<R>(tag, callback, body);
		synchronized (jobs) {
			List<Job<?>> list = jobs.get(tag);
			if (list == null) {
				list = new ArrayList<Job<?>>();
				jobs.put(tag, list);
			}
			list.add(job);
		}
		if (callback != null) {
			callback.onPreExecute();
		}
		EXECUTOR.execute(job);
	}

	private void remove(Job<?> job) {
		synchronized (jobs) {
			List<Job<?>> list = jobs.get(job.tag);
			if (list != null) {
				list.remove(job);
				if (list.isEmpty()) {
					jobs.remove(job.tag);
				}
			}
		}
	}

	protected <P, R> void executeTask(String tag, Callback<R> callback, final Task<P, R> task, final P... params) {
		start(tag, callback, new Body<R>() {
			@Override
			public R call() throws IException {
				return task.run(params);
			}
		});
	}

	protected <P, R> void request(String tag, Callback<R> callback, Task<P, R> task, P... params) {
		executeTask(tag, callback, task, params);
	}

	protected <P, R> void submitTask(String tag, Callback<R> callback, Task<P, R> task, P... params) {
		executeTask(tag, callback, task, params);
	}

	protected <P, R> void executeAsync(String tag, Callback<R> callback, final RequestWorker<P, R> worker,
			final P... params) {
		start(tag, callback, new Body<R>() {
			@Override
			public R call() throws IException {
				return worker.execute(params);
			}
		});
	}

	/** 取消该 tag 下所有未完成的任务，回调收到 onCancelled */
	public void cancelTask(String tag) {
		synchronized (jobs) {
			List<Job<?>> list = jobs.get(tag);
			if (list != null) {
				for (Job<?> job : list) {
					job.cancelled = true;
				}
			}
		}
	}

	/** 取消本对象所有未完成的任务 */
	public void cancel() {
		synchronized (jobs) {
			for (List<Job<?>> list : jobs.values()) {
				for (Job<?> job : list) {
					job.cancelled = true;
				}
			}
		}
	}

	public void cancelAll() {
		cancel();
	}

	public void cancelRequests() {
		cancel();
	}
}
