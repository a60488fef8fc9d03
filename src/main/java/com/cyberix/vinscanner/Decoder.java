/*
 * Loads the native decoder library when the class initializes and declares native calls that take
 * a YUV frame plus position and direction arguments.
 */
package com.cyberix.vinscanner;

public class Decoder {
	static {
		System.loadLibrary("decoder");
	}

	public native String decode(byte[] yuv, int size_x, int size_y, int x, int y, int dir);
	public native int evaluate(byte[] yuv, int width, int height, int position, int dir);

	public native String decodeDM(byte[] yuv, int size_x, int size_y, int x, int y);

	int locations;
	int symbology;
	int processed;
	public static int CODE_39 = 1;
	public static int CODE_128 = 2;
}
