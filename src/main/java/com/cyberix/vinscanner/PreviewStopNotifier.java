/*
 * Runnable that reports a stopped preview. It can turn the torch status to OFF and tell the camera
 * callback that the preview stopped; each part is chosen separately.
 */
package com.cyberix.vinscanner;

class PreviewStopNotifier implements Runnable {

	private final CameraThread thread;
	private final boolean turnOffFlash;
	private final boolean notifyStopped;

	PreviewStopNotifier(CameraThread thread, boolean turnOffFlash, boolean notifyStopped) {
		this.thread = thread;
		this.turnOffFlash = turnOffFlash;
		this.notifyStopped = notifyStopped;
	}

	@Override
	public void run() {
		if (turnOffFlash) {
			thread.torchCallback.setTorchStatus(CameraThread.TorchCallback.TorchStatus.OFF);
		}
		// The stop notice is skipped when no camera callback is set.
		if (notifyStopped && thread.cameraCallback != null) {
			thread.cameraCallback.onPreviewStopped();
		}
	}
}
