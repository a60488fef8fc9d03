package com.cyberix.vinscanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.lang.reflect.Constructor;

// Handle flashlight control for supposedly unsupported devices
public class FlashLight {
	
	/**
	 * Probe order for the fallback search in detectLed; the first class whose light is seen to
	 * turn on wins. FlashLight$BeholdII is not in this list, so it is never probed.
	 */
	private final Class[] ledClasses = new Class[] {
		FlashLight$HTCLed.class,
		FlashLight$FroyoLed.class,
		FlashLight$Droid22.class,
		FlashLight$Moto21.class,
	};
	
	Context context;
	Camera camera;
	int sdkVersion;
	private LedController led;
	
	public FlashLight(final Context context, final Camera camera) {
		this.context = context;
		this.camera = camera;
		
		// Build.VERSION.SDK is a string, so a non-numeric value throws NumberFormatException here.
		sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Reuse the controller found earlier on the same build
		String oldBuild = prefs.getString("flashlight_fingerprint", null);
		// On a matching build the saved result is trusted without probing. If no class name was
		// saved, or loading it fails, led stays null until the fingerprint changes.
		if (oldBuild != null && oldBuild.equals(android.os.Build.FINGERPRINT)) {
			String ls = prefs.getString("flashlight", null);
			if (ls != null) {
				try {
					Class<?> ledClass = Class.forName(ls);
					Constructor<?> con = ledClass.getConstructor(FlashLight.class);
					led = (LedController)con.newInstance(FlashLight.this);
				} catch (Throwable th) {
					Log.e("FlashLight", "", th);
				}
			}
		} else {
			// Probing briefly switches the light on. The result, including finding none, is saved
			// with the fingerprint so later constructions skip it.
			led = detectLed();
			SharedPreferences.Editor edit = prefs.edit();
			if (led != null)
				edit.putString("flashlight", led.getClass().getName());
			else
				edit.remove("flashlight");
			edit.putString("flashlight_fingerprint", android.os.Build.FINGERPRINT);
			edit.commit();
		}
		
	}
	
	private LedController detectLed() {
		LedController led = null;
		// On the emulator products detection is skipped and led stays null.
		if (!("google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT))) {
			// Try the controller known for this device first
			if (sdkVersion >= 8 && (
					"sholes".equals(Build.DEVICE)
					|| "shadow".equals(Build.BOARD)
					|| "droid2".equals(Build.BOARD)
					|| "droid2we".equals(Build.BOARD))
				)
  	    	{
				led = createLed(FlashLight$Droid22.class);
			} else if (sdkVersion >= 7 && (
					"U20a".equals(Build.DEVICE)
					|| "E10a".equals(Build.DEVICE)
				)) {
				led = createLed(FlashLight$FroyoLed.class);
			}
			
			if (led == null) {
				
				// May probe a device-specific class a second time; each attempt uses a fresh
				// instance.
				for (int i = 0; i < ledClasses.length; i++) {
					led = createLed(ledClasses[i]);
					if (led != null)
						break;
				}
			}
			
		}
		return led;
	}
	
	// Returns the controller only if switching the light on is seen to work
	private LedController createLed(final Class<?> ledClass) {
		LedController led = null;
		try {
			Constructor<?> con = ledClass.getConstructor(FlashLight.class);
			LedController tmpLed = (LedController)con.newInstance(FlashLight.this);
			if (tmpLed.isSupported()) {
				// The light is always switched off again before returning. Any exception, even
				// from isSupported, rejects the class.
				tmpLed.setOn(true);
				boolean on;
				try {
					on = tmpLed.isOn();
				} finally {
					tmpLed.setOn(false);
				}
				if (on) {
					led = tmpLed;
				}
			}
		} catch (Throwable ex) {
    		 Log.e("FlashLight" + ledClass.getName(), "isSupported", ex);
		}
		return led;
	}
	
	/**
	 * Returns false when there is no controller or when the controller throws.
	 */
	public boolean isOn() {
		boolean on = false;
		if (isSupported()) {
			try {
				on = led.isOn();
			} catch (Exception ex) {
				Log.e("FlashLight", led.getClass().getName(), ex);
			}
		}
		return on;
	}
	
	public boolean isSupported() {
		return led != null;
	}
	
	public void setOn(boolean on) {
		if (isSupported()) {
			try {
				led.setOn(on);
			} catch (Exception ex) {
				Log.e("FlashLight", led == null ? "None" : led.getClass().getName(), ex);
			}
		}
	}
}
