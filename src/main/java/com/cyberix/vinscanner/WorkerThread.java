package com.cyberix.vinscanner;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * A looper thread of its own: handler posts to it, and messages reach handleMessage there.
 */
public abstract class WorkerThread {

	private static final String TAG = "VINSCANNER";
	private HandlerThread thread;
	Handler handler;

	public WorkerThread() {
	}

	/**
	 * Starts the thread, then runs setup.
	 */
	public void create() {
		thread = new HandlerThread(getClass().getSimpleName());
		thread.start();
		handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				WorkerThread.this.handleMessage(msg);
			}
		};
		setup();
	}

	/**
	 * Runs teardown on the thread after what is already queued there, and returns once it has run.
	 */
	public void finish() {
		if (thread == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				teardown();
				Looper.myLooper().quit();
			}
		});
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		thread = null;
	}

	public void setup() {
	}

	public void teardown() {
	}

	protected void handleMessage(Message msg) {
	}

	void runOnUIThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	void log(String message) {
		Log.d(TAG, message);
	}
}
