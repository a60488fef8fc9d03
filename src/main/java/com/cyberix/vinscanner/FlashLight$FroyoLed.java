package com.cyberix.vinscanner;

import android.hardware.Camera;

public class FlashLight$FroyoLed implements LedController {
	private FlashLight light;
	
	public FlashLight$FroyoLed(FlashLight light) {
		this.light = light;
	}
	
	@Override
	public boolean isOn() {
		return light.camera != null && "torch".equals(light.camera.getParameters().getFlashMode());
	}
	
	@Override
	public boolean isSupported() {
		// A null flash mode means the camera reports no flash. A null camera also means
		// unsupported.
		return light.sdkVersion >= 8 && light.camera != null && light.camera.getParameters().getFlashMode() != null;
	}
	
	@Override
	public void setOn(boolean on) {
		Camera.Parameters params = light.camera.getParameters();
		// setOn assumes a non-null camera and throws NullPointerException otherwise.
		params.setFlashMode(on ? "torch" : "off");
		light.camera.setParameters(params);
	}
}
