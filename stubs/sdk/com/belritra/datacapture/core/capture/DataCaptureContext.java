package com.belritra.datacapture.core.capture;

import com.belritra.datacapture.barcode.capture.BarcodeCapture;
import com.belritra.datacapture.core.internal.sdk.capture.NativeDataCaptureContext;
import com.belritra.datacapture.core.source.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Belritra data-capture SDK's context (a vendor engine, not served here): it holds
 * the licence key it is given, untouched, the frame source and the capture modes.
 */
public class DataCaptureContext {

    private final String licenseKey;
    private final List<BarcodeCapture> modes = new ArrayList<>();
    private Camera frameSource;
    private final NativeDataCaptureContext impl = new NativeDataCaptureContext(this);

    private DataCaptureContext(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public static DataCaptureContext forLicenseKey(String licenseKey) {
        return new DataCaptureContext(licenseKey);
    }


    public NativeDataCaptureContext _impl() {
        return impl;
    }

    public void setFrameSource(Camera camera) {
        this.frameSource = camera;
    }


    public void addMode(BarcodeCapture mode) {
        modes.add(mode);
    }

    public void removeMode(BarcodeCapture mode) {
        modes.remove(mode);
    }

}
