/*
 * Turns camera-thread torch statuses into the scanner's own torch constants.
 */
package com.cyberix.vinscanner;

/**
 * Hands the torch status on to the scanner screen.
 */
class FocusCallback implements CameraThread.TorchCallback {

	private final Scanner scanner;

	FocusCallback(Scanner scanner) {
		this.scanner = scanner;
	}

	@Override
	public void setTorchStatus(TorchStatus status) {
		switch (status) {
			case ON: scanner.onTorchStatusChanged(Scanner.TORCH_ON); break;
			case OFF: scanner.onTorchStatusChanged(Scanner.TORCH_OFF); break;
			// Covers `DISABLED` and any other status, which all show as disabled.
			default: scanner.onTorchStatusChanged(Scanner.TORCH_DISABLED); break;
		}
	}
}
