package com.cyberix.vinscanner;

import android.view.View;

/**
 * On the UI thread: the camera is open, so the preview shows again.
 */
class CameraReadyNotifier implements Runnable {

	private final CameraThread thread;

	CameraReadyNotifier(CameraThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		if (thread.surfaceView != null) {
			thread.surfaceView.setVisibility(View.VISIBLE);
		}
	}
}
