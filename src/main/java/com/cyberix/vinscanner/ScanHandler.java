package com.cyberix.vinscanner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * On the UI thread: a decoded VIN (message 4097, the symbology's ordinal in arg1) goes to the
 * scanner screen. Message 4112, a minute after the screen resumed, asks for nothing.
 */
class ScanHandler extends Handler {

	static final int VIN_SCANNED = 4097;
	private final Scanner scanner;

	ScanHandler(Scanner scanner) {
		super(Looper.getMainLooper());
		this.scanner = scanner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == VIN_SCANNED) {
			scanner.onVinScanned((String) msg.obj, Symbology.values()[msg.arg1]);
		}
	}
}
