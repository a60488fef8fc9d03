package com.cyberix.vinscanner;

/**
 * Hands each preview frame to the decode thread; a frame that can't be decoded goes back to the
 * camera.
 */
class ErrorCallback implements CameraThread.PreviewCallback {

	private final Scanner scanner;

	ErrorCallback(Scanner scanner) {
		this.scanner = scanner;
	}

	@Override
	public void onPreviewFrame(final byte[] yuvData, final int width, final int height) {
		DecodeThread decodeThread = scanner.decodeThread;
		boolean posted = decodeThread != null && decodeThread.handler != null && decodeThread.handler.post(new Runnable() {
			@Override
			public void run() {
				Scanner.processFrame(scanner, yuvData, width, height);
			}
		});
		CameraThread cameraThread = scanner.cameraThread;
		if (!posted && cameraThread != null) {
			cameraThread.addCallbackBuffer(yuvData);
		}
	}
}
