package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.core.data.FrameData;

/**
 * Stand-in for the Belritra SDK's barcode capture callbacks.
 */
public interface BarcodeCaptureListener {

    void onBarcodeScanned(BarcodeCapture barcodeCapture, BarcodeCaptureSession session, FrameData frameData);

    void onSessionUpdated(BarcodeCapture barcodeCapture, BarcodeCaptureSession session, FrameData frameData);

    void onObservationStarted(BarcodeCapture barcodeCapture);

    void onObservationStopped(BarcodeCapture barcodeCapture);
}
