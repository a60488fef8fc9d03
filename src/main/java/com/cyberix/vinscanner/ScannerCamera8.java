/*
 * Adds the buffered preview-callback API to ScannerCamera. Frames are delivered through
 * setPreviewCallbackWithBuffer, and the plain setPreviewCallback is a no-op. setupCallbackBuffers
 * queues three frame buffers, and addCallbackBuffer returns each used buffer to the camera.
 */
package com.cyberix.vinscanner;

import android.graphics.ImageFormat;
import android.hardware.Camera;

public class ScannerCamera8 extends ScannerCamera {

    public ScannerCamera8() throws ClassNotFoundException {
        // Throws ClassNotFoundException where ImageFormat is absent, before API level 8, so
        // callers can catch it and use the base class.
        Class.forName("android.graphics.ImageFormat");
    }

    @Override
    public final synchronized void addCallbackBuffer(byte[] buffer) {
        if (camera != null)
            camera.addCallbackBuffer(buffer);
    }

    @Override
    public final synchronized void clearPreviewCallback() {
        if (camera != null)
            camera.setPreviewCallbackWithBuffer(null);
    }

    @Override
    public final void setPreviewCallback(Camera.PreviewCallback callback) {
        // frames are delivered through setPreviewCallbackWithBuffer here
    }

    @Override
    public final synchronized void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
        if (camera != null)
            camera.setPreviewCallbackWithBuffer(callback);
    }

    @Override
    public final synchronized void setupCallbackBuffers(Camera.Parameters params) {
        if (camera == null)
            return;

        Camera.Size size = params.getPreviewSize();
        // Frame bytes are width × height × bits per pixel / 8; for 640 × 480 in NV21 (12 bits)
        // that is 460800 bytes.
        int bufSize = size.width * size.height *
                android.graphics.ImageFormat.getBitsPerPixel(params.getPreviewFormat()) / 8;
        // With no queued buffer the camera drops frames, so three are queued to keep frames coming
        // while earlier ones are still being processed.
        for (int i = 0; i < 3; i++) {
            byte[] buffer = new byte[bufSize];
            camera.addCallbackBuffer(buffer);
        }
    }

}
