/*
 * Runnable that reports the torch as ON or OFF to the camera thread's torch callback.
 */
package com.cyberix.vinscanner;

class FlashStateNotifier implements Runnable {

	private final CameraThread thread;
	private final boolean on;

	FlashStateNotifier(CameraThread thread, Boolean on) {
		this.thread = thread;
		// Unboxes the `Boolean`, so a null `on` throws here.
		this.on = on;
	}

	@Override
	public void run() {
		thread.torchCallback.setTorchStatus(on ? CameraThread.TorchCallback.TorchStatus.ON : CameraThread.TorchCallback.TorchStatus.OFF);
	}
}
