/*
 * Wraps the old android.hardware.Camera and synchronizes most calls on the wrapper object. Every
 * method that touches the camera, except getParameters, does nothing once release has set the
 * camera to null. The buffered-callback methods are empty here, and ScannerCamera8 overrides them.
 * orientation starts at 90.
 */
package com.cyberix.vinscanner;

import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

import java.io.IOException;

public class ScannerCamera {
    protected int orientation;
    protected Camera camera;

    public ScannerCamera() {
        camera = null;
        orientation = 90;
    }

    public void addCallbackBuffer(byte[] buffer) {
    }

    public synchronized void autoFocus(Camera.AutoFocusCallback callback) {
        if (camera != null) {
            camera.autoFocus(callback);
        }
    }

    public synchronized void clearPreviewCallback() {
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
    }

    public synchronized boolean closed() {
        return camera == null;
    }

    public int getOrientation() {
        return orientation;
    }

    public synchronized Camera.Parameters getParameters() {
        // Calls the camera directly with no null check, so an open camera is required.
        return camera.getParameters();
    }

    /**
     * Returns false when Camera.open gives no camera.
     */
    public boolean open() {
        camera = Camera.open();
        if (camera == null) {
            return false;
        }
        if ("PC36100".equals(Build.MODEL) &&
                Build.FINGERPRINT.contains("271968")) {
            // Run one empty preview cycle on this model and build
            camera.startPreview();
            camera.stopPreview();
        }
        return true;
    }

    public synchronized void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Silently ignored after release.
     */
    public synchronized void setParameters(Camera.Parameters params) {
        if (camera == null) {
            return;
        }
        camera.setParameters(params);
    }

    public synchronized void setPreviewCallback(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    public void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
    }

    public synchronized void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            camera.setPreviewDisplay(holder);
        }
    }

    public void setupCallbackBuffers(Camera.Parameters params) {
    }

    public synchronized void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public synchronized void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
