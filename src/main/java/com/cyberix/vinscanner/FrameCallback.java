package com.cyberix.vinscanner;

/**
 * Scanning runs while the preview does, each time from fresh buffers.
 */
class FrameCallback implements CameraThread.CameraCallback {

	private final Scanner scanner;

	FrameCallback(Scanner scanner) {
		this.scanner = scanner;
	}

	@Override
	public void onPreviewStarted() {
		Scanner.clearScanBuffer(scanner, null);
		Scanner.clearScanScore(scanner, 0);
		scanner.setScanActive(true);
	}

	@Override
	public void onPreviewStopped() {
		scanner.setScanActive(false);
	}
}
