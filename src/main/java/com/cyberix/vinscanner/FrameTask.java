package com.cyberix.vinscanner;

import android.os.Message;

/**
 * Looks for a Data Matrix VIN in the scan buffer's crop, then lets the next frame be posted.
 */
class FrameTask implements Runnable {

	private final Scanner scanner;
	private final int cropWidth;
	private final int cropHeight;

	FrameTask(Scanner scanner, int cropWidth, int cropHeight) {
		this.scanner = scanner;
		this.cropWidth = cropWidth;
		this.cropHeight = cropHeight;
	}

	@Override
	public void run() {
		try {
			byte[] buffer = scanner.scanBuffer;
			String vin = buffer == null ? null : scanner.decoder.decodeDM(buffer, cropWidth, cropHeight, 0, 0);
			if (vin != null && scanner.scanning) {
				Scanner.clearScanning(scanner, false);
				Message message = scanner.messageHandler.obtainMessage(ScanHandler.VIN_SCANNED, Symbology.DATA_MATRIX.ordinal(), 0, vin);
				scanner.messageHandler.sendMessage(message);
			}
		} finally {
			Scanner.clearDecoding(scanner, false);
		}
	}
}
