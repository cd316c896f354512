/*
 * Runs doInBackground once per execute on a new thread named by the constructor, and discards its
 * result. cancel flags the task, calls onCancelled at once on the caller's thread and may
 * interrupt that thread; only the first cancel returns true.
 */
package com.ellaza.android.net;

/**
 * 后台任务: execute在名为name的线程中运行doInBackground; cancel立即回调onCancelled
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {

	private String mName;
	private Thread mThread;
	private volatile boolean mCancelled;

	public AsyncTaskEx(String name) {
		mName = name;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onCancelled() {
	}

	public AsyncTaskEx<Params, Progress, Result> execute(final Params... params) {
		mThread = new Thread(mName) {
			public void run() {
				doInBackground(params);
			}
		};
		mThread.start();
		return this;
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		if (mCancelled) {
			return false;
		}
		mCancelled = true;
		onCancelled();
		if (mayInterruptIfRunning && mThread != null) {
			mThread.interrupt();
		}
		return true;
	}
}
