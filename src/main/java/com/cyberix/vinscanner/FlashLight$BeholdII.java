package com.cyberix.vinscanner;

import android.hardware.Camera;
import android.os.Build;

public class FlashLight$BeholdII implements LedController {
	private FlashLight light;
	
	public FlashLight$BeholdII(final FlashLight light) {
		this.light = light;
	}
	
	@Override
	public boolean isOn() {
		return light.camera != null && "2".equals(light.camera.getParameters().get("flash-value"));
	}
	
	@Override
	public boolean isSupported() {
		// Applies only at SDK level 3 on a model whose name contains Behold II.
		return Build.MODEL.contains("Behold II") && light.sdkVersion == 3;
	}
	
	@Override
	public void setOn(boolean on) {
		Camera.Parameters params = light.camera.getParameters();
		// The flash-value parameter uses "2" for on and "1" for off, matching isOn.
		params.set("flash-value", on ? "2" : "1");
		light.camera.setParameters(params);
	}
}
