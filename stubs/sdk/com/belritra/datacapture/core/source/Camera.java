package com.belritra.datacapture.core.source;

/**
 * Stand-in for the Belritra SDK's camera, a device: there is one when the device has a camera. It
 * keeps the state it is switched to and delivers no frames by itself.
 */
public class Camera {

    private CameraSettings settings;
    private FrameSourceState state = FrameSourceState.OFF;

    private Camera() {
    }

    public static Camera getDefaultCamera() {
        return android.hardware.Camera.getNumberOfCameras() > 0 ? new Camera() : null;
    }

    public void applySettings(CameraSettings settings) {
        this.settings = settings;
    }

    public void switchToDesiredState(FrameSourceState state, Runnable whenDone) {
        this.state = state;
        if (whenDone != null) {
            whenDone.run();
        }
    }

}
