/*
 * Base activity that looks for a VIN in camera preview frames, either as a QR code decoded with
 * zbar or as a Code 128 or Code 39 barcode read by Decoder. processFrame runs for each frame: it
 * keeps a copy of the best-scoring centre region, hands that region to zbar when no decode is in
 * progress, runs the linear decoder on the frame, and posts any valid VIN to messageHandler. The
 * scanning, decoding and buffer/score fields are shared between processFrame, the clear helpers
 * and the worker threads, which is why the flags and scores are volatile. onResume creates the
 * camera, decode and result threads and onPause finishes them in turn; subclasses supply the
 * layout views and receive results and torch changes through the abstract callbacks.
 */
package com.cyberix.vinscanner;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.WindowManager;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

public abstract class Scanner extends Activity {
	/* Transliteration values of the letters A to Z in a VIN. The letters I, O and Q
	* are not allowed in a VIN and map to 0.
	*/
	static int[] letterValues = new int[] {
	    1, 2, 3, 4, 5, 6, 7, 8, // A - H
	    0, 1, 2, 3, 4, 5, 0,
	    7, 0, 9, 2, 3, 4, 5,
	    6, 7, 8, 9 // W - Z
	};
	
	/* Weights of the 17 VIN positions used for the check digit at the 9th position.
	* The weighted sum of the character values modulo 11 must equal the check digit,
	* a remainder of 10 being written as 'X'.
	*/
	static int[] positionWeights = new int[] {
	    8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2
	};
	/**
	 * Assigned in onResume, so setScanActive must not run before the first onResume.
	 */
	private ViewFinder viewFinder;
	
	final void setScanActive(final boolean active) {
		scanning = active;
		viewFinder.setRunning(active);
	}
	
	protected boolean isScanning() {
		return scanning;
	}
	
	public static final int TORCH_DISABLED = 0;
    public static final int TORCH_ON = 1;
    public static final int TORCH_OFF = 2;
	
	private SurfaceView surfaceView;
	CameraThread cameraThread;
	DecodeThread decodeThread;
	ResultThread resultThread;
	volatile int scanCount;
	volatile boolean scanning = false;
	
	
	/**
	 * Message code 4112 is queued here with a 60 second delay in onResume and dropped in onPause.
	 */
	Handler messageHandler = new ScanHandler(this);
	
	volatile boolean decoding = false;
	
	/**
	 * Scores regions with evaluate, decodes linear barcodes with decode, and reports the type
	 * through its symbology field.
	 */
	final Decoder decoder = new Decoder();
	
	byte[] scanBuffer = null;
	byte[] copyBuffer = null;
	
	// Score of the frame held in copyBuffer and of the one in scanBuffer
	volatile int copyScore = 0;
	volatile int scanScore = 0;
	// zbar density, alternating between 1 and 2
	volatile int density = 1;
	
	/**
	* UPC/EAN zbar reader.
	*/
	ImageScanner imageScanner;
	Image zbarImage;
	
	/**
	 * Frames are luminance-first, one byte per pixel. With height 480 and width 640, size is 160,
	 * each buffer holds 320 × 160 = 51200 bytes, and the copy loop takes rows 160 to 319 from
	 * column 160, the centre region twice as wide as it is tall.
	 */
	static void processFrame(Scanner scanner, byte[] data, int width, int height) {
		if (scanner.isScanning()) {
			int size = height / 3;
			if (scanner.scanBuffer == null) {
				int bufferSize = size * 2 * size;
				scanner.scanBuffer = new byte[bufferSize];
				scanner.copyBuffer = new byte[bufferSize];
			}
			
			// Keep a copy of the best centre region seen since the last scan
			int offset = (size / 4 + size) * width;
			int score = scanner.decoder.evaluate(data, (width - size) / 2 + offset, size, size / 2, width);
			// copyBuffer is replaced only by a better frame, so between decodes it holds the
			// sharpest region seen; copyScore drops back to 0 when that copy is swapped out.
			if (score > scanner.copyScore) {
				scanner.copyScore = score;
				int src = width * size + width / 2 - size;
				int dst = 0;
				for (int row = 0; row < size; row++) {
					System.arraycopy(data, src, scanner.copyBuffer, dst, size * 2);
					dst += size * 2;
					src += width;
				}
			}
			
			if (!scanner.decoding && scanner.scanning && scanner.resultThread != null) {
				// On every other attempt (density 2) the buffers are swapped even without a better
				// frame; otherwise the older scanBuffer is kept unless the new copy scores higher.
				if (scanner.density == 2 || scanner.copyScore > scanner.scanScore) {
					byte[] swap = scanner.scanBuffer;
					scanner.scanBuffer = scanner.copyBuffer;
					scanner.copyBuffer = swap;
					scanner.scanScore = scanner.copyScore;
					scanner.copyScore = 0;
				}
				// 3 - density flips 1 and 2, so zbar alternates between the two densities.
				scanner.density = 3 - scanner.density;
				scanner.decoding = true;
				int cropWidth = size << 1;
				scanner.resultThread.handler.post(new FrameTask(scanner, cropWidth, size));
				
				// copyScore is 0 right after a swap, and also when no frame has scored above 0
				// since the last swap; only then is zbar run, synchronously on this thread.
				if (scanner.copyScore == 0) {
					if (scanner.zbarImage == null)
						scanner.zbarImage = new Image(cropWidth, size, "Y800");
					scanner.zbarImage.setData(scanner.scanBuffer);
					scanner.imageScanner.setConfig(0, Config.X_DENSITY, scanner.density);
					scanner.imageScanner.setConfig(0, Config.Y_DENSITY, scanner.density);
					if (scanner.imageScanner.scanImage(scanner.zbarImage) != 0) {
						for (Symbol symbol : scanner.imageScanner.getResults()) {
							if (symbol.getType() == Symbol.QRCODE) {
								String vin = symbol.getData();
								
								// Accept only a VIN whose check digit matches
								boolean valid = false;
								// Example: for 1M8GDM9AXKP042788 the weighted sum is 351, and 351
								// % 11 = 10, so the ninth character must be 'X'.
								if (vin.length() == 17) {
									char checkChar = vin.charAt(8);
									if (checkChar == 'X' || checkChar >= '0' && checkChar <= '9') {
										int sum = 0;
										boolean allowed = true;
										for (int pos = 0; pos < 17; pos++) {
											char ch = vin.charAt(pos);
											int value;
											if (ch >= 'A' && ch <= 'Z') {
												value = letterValues[ch - 'A'];
												if (value == 0) {
													allowed = false;
													break;
												}
											} else if (ch >= '0' && ch <= '9') {
												value = ch - '0';
											} else {
												allowed = false;
												break;
											}
											sum += positionWeights[pos] * value;
										}
										if (allowed) {
											int check = sum % 11;
											// If checkChar is 'X', checkChar - '0' is 40, which
											// never equals a remainder, so 'X' only matches 10.
											valid = (check == 10 && checkChar == 'X') || check == checkChar - '0';
										}
									}
								}
								
								if (valid) {
									// scanning is cleared before the result is posted, so later
									// frames skip the work above until scanning is set again.
									scanner.scanning = false;
									Message message = scanner.messageHandler.obtainMessage(ScanHandler.VIN_SCANNED, Symbology.QR_CODE.ordinal(), 0, vin);
									scanner.messageHandler.sendMessage(message);
								}
							}
						}
					}
				}
			}
			
			// The linear decoder reads the full frame on every frame while scanning, whether or
			// not a zbar decode was started.
			String result = scanner.decoder.decode(data, width * size, width, size, 100, size / 3);
			if (result != null) {
				scanner.scanning = false;
				Symbology symbology = scanner.decoder.symbology == Decoder.CODE_128 ? Symbology.CODE_128 : Symbology.CODE_39;
				Message message = scanner.messageHandler.obtainMessage(ScanHandler.VIN_SCANNED, symbology.ordinal(), 0, result);
				scanner.messageHandler.sendMessage(message);
			}
		}
		
		// The frame is handed back whether or not scanning is active; the local copy avoids a null
		// check racing with onPause clearing the field.
		CameraThread cameraThread = scanner.cameraThread;
		if (cameraThread != null)
			cameraThread.addCallbackBuffer(data);
	}
	
	/**
	 * Each clear helper resets one shared field and returns the value it stored.
	 */
	static boolean clearScanning(Scanner scanner, boolean active) {
		scanner.scanning = false;
		return false;
	}
	
	static byte[] clearScanBuffer(Scanner scanner, byte[] buffer) {
		scanner.scanBuffer = null;
		return null;
	}
	
	static int clearScanScore(Scanner scanner, int score) {
		scanner.scanScore = 0;
		return 0;
	}
	
	static boolean clearDecoding(Scanner scanner, boolean active) {
		scanner.decoding = false;
		return false;
	}
	
	protected abstract void onVinScanned(final String vin, final Symbology symbology);
	
	protected abstract void onTorchStatusChanged(final int torchStatus);
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// prepare image scanner to analyze video frames
		imageScanner = new ImageScanner();
		// Symbol type 0 applies the setting to all symbologies, so everything is disabled and only
		// QR codes are switched back on.
		imageScanner.setConfig(0, Config.ENABLE, 0);
		imageScanner.setConfig(Symbol.QRCODE, Config.ENABLE, 1);
	}
	
	@Override
	protected void onPause() {
		// Tells the subclass the torch is unavailable before the camera thread is finished.
		onTorchStatusChanged(TORCH_DISABLED);
		
		setScanActive(false);
		
		if (cameraThread != null) {
			cameraThread.finish();
			cameraThread = null;
		}
		
		if (decodeThread != null) {
			decodeThread.finish();
			decodeThread = null;
		}
		
		if (resultThread != null) {
			resultThread.finish();
			resultThread = null;
		}
		
		// Drops pending results and the delayed 4112 message so none arrive while paused.
		messageHandler.removeCallbacksAndMessages(null);
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The subclass layout must provide views with these framework ids, a SurfaceView and a
		// ViewFinder.
		surfaceView = (SurfaceView)findViewById(android.R.id.primary);
		viewFinder = (ViewFinder)findViewById(android.R.id.custom);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		messageHandler.sendEmptyMessageDelayed(4112, 60000);
		
		cameraThread = new CameraThread(surfaceView, new FrameCallback(this), new FocusCallback(this), new ErrorCallback(this), null);
		cameraThread.create();
		
		decodeThread = new DecodeThread(this);
		decodeThread.create();
		
		resultThread = new ResultThread();
		resultThread.create();
	}
	
	protected void setTorch(final boolean onOff) {
		if (cameraThread != null)
			cameraThread.setFlash(onOff);
	}
	
	/**
	 * Only starts or stops the camera preview; the scanning flag is left unchanged.
	 */
	protected void setScanning(final boolean scanning) {
		if (cameraThread != null) {
			if (scanning)
				cameraThread.restartPreview();
			else
				cameraThread.stopPreview();
		}
	}
	
}
