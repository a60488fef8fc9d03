/*
 * Runnable that passes one fixed torch status to the camera thread's torch callback.
 */
package com.cyberix.vinscanner;

class TorchStatusNotifier implements Runnable {

	private final CameraThread thread;
	private final CameraThread.TorchCallback.TorchStatus status;

	TorchStatusNotifier(CameraThread thread, CameraThread.TorchCallback.TorchStatus status) {
		this.thread = thread;
		this.status = status;
	}

	@Override
	public void run() {
		thread.torchCallback.setTorchStatus(status);
	}
}
