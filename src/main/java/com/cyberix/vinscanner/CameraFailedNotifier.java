package com.cyberix.vinscanner;

/**
 * On the UI thread: the camera could not be opened, so there is no torch either.
 */
class CameraFailedNotifier implements Runnable {

	private final CameraThread thread;

	CameraFailedNotifier(CameraThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		thread.torchCallback.setTorchStatus(CameraThread.TorchCallback.TorchStatus.DISABLED);
	}
}
