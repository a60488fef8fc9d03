/*
 * Runnable that tells the camera thread's camera callback that the preview has started.
 */
package com.cyberix.vinscanner;

class PreviewStartedNotifier implements Runnable {

	private final CameraThread thread;

	PreviewStartedNotifier(CameraThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		thread.cameraCallback.onPreviewStarted();
	}
}
