/*
 * Picks the first back-facing camera by id and records its orientation. Without one it falls back
 * to the parent's way of opening.
 */
package com.cyberix.vinscanner;

import android.hardware.Camera;

/**
 * Opens the back camera by its id and takes its orientation.
 */
public class ScannerCamera9 extends ScannerCamera8 {

	public ScannerCamera9() throws ClassNotFoundException {
		super();
	}

	@Override
	public boolean open() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				camera = Camera.open(id);
				orientation = info.orientation;
				// Success is true only when `Camera.open` returned a camera.
				return camera != null;
			}
		}
		return super.open();
	}
}
