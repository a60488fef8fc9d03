package com.cyberix.vinscanner;

/**
 * Where the preview frames are decoded, one after the other.
 */
public class DecodeThread extends WorkerThread {

	final Scanner scanner;

	public DecodeThread(Scanner scanner) {
		this.scanner = scanner;
	}
}
