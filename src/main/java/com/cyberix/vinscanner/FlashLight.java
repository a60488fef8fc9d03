/*
 * Picks a way to switch the camera LED on as a torch from several device-specific controllers that
 * implement LedController, then drives it. The constructor either rebuilds the controller class
 * saved in the default SharedPreferences for the current build fingerprint, or runs detection and
 * stores the result with that fingerprint. Detection switches each candidate on, reads its state
 * back and switches it off, and keeps the first one whose light was seen on. The public isOn,
 * setOn and isSupported forward to the chosen controller, log failures instead of throwing, and do
 * nothing when no controller was found.
 */
package com.cyberix.vinscanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Handle flashlight control for supposedly unsupported devices
public class FlashLight {
	
	/**
	 * Probe order for the fallback search in detectLed; the first class whose light is seen to
	 * turn on wins. BeholdII is not in this list, so it is never probed.
	 */
	private final Class[] ledClasses = new Class[] {
		HTCLed.class,
		FroyoLed.class,
		Droid22.class,
		Moto21.class,
	};
	
	/**
	 * Read by Moto21 to reach the vibrator system service.
	 */
	Context context;
	/**
	 * Used by the camera-parameter controllers, FroyoLed and BeholdII; it may be null, which their
	 * isOn and FroyoLed.isSupported check.
	 */
	Camera camera;
	/**
	 * API level parsed from the string Build.VERSION.SDK, compared by each controller's
	 * isSupported.
	 */
	int sdkVersion;
	/**
	 * Null means no working controller; isSupported, isOn and setOn all key off this.
	 */
	private LedController led;
	
	public FlashLight(final Context context, final Camera camera) {
		this.context = context;
		this.camera = camera;
		
		sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Reuse the controller found earlier on the same build
		String oldBuild = prefs.getString("flashlight_fingerprint", null);
		// On an unchanged build a missing class name means the last detection found nothing, so
		// led stays null and the slow probing is not repeated until the fingerprint changes.
		if (oldBuild != null && oldBuild.equals(android.os.Build.FINGERPRINT)) {
			String ls = prefs.getString("flashlight", null);
			if (ls != null) {
				try {
					Class<?> ledClass = Class.forName(ls);
					Constructor<?> con = ledClass.getConstructor(FlashLight.class);
					// A cached controller is rebuilt without calling isSupported again; if
					// reflection fails, the error is logged, led stays null and the saved name is
					// left as it is.
					led = (LedController)con.newInstance(FlashLight.this);
				} catch (Throwable th) {
					Log.e("FlashLight", "", th);
				}
			}
		} else {
			// First run or a new build: detect again and overwrite both keys, removing the class
			// name when nothing works.
			led = detectLed();
			SharedPreferences.Editor edit = prefs.edit();
			if (led != null)
				edit.putString("flashlight", led.getClass().getName());
			else
				edit.remove("flashlight");
			edit.putString("flashlight_fingerprint", android.os.Build.FINGERPRINT);
			// commit writes synchronously, so the result is stored before the constructor returns.
			edit.commit();
		}
		
	}
	
	private LedController detectLed() {
		LedController led = null;
		// On the emulator products no probing happens and null is returned.
		if (!("google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT))) {
			// Try the controller known for this device first
			if (sdkVersion >= 8 && (
					"sholes".equals(Build.DEVICE)
					|| "shadow".equals(Build.BOARD)
					|| "droid2".equals(Build.BOARD)
					|| "droid2we".equals(Build.BOARD))
				)
  	    	{
				// Reached only on API 8 or later for these device or board names.
				led = createLed(Droid22.class);
			} else if (sdkVersion >= 7 && (
					"U20a".equals(Build.DEVICE)
					|| "E10a".equals(Build.DEVICE)
				)) {
				// FroyoLed.isSupported also needs API 8, so on API 7 these devices get null here
				// and fall through to the list below.
				led = createLed(FroyoLed.class);
			}
			
			if (led == null) {
				
				// The list may retry the class already tried above; it stops at the first non-null
				// result.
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
			// Every candidate must have a public constructor taking a FlashLight, the same shape
			// the constructor uses to rebuild a cached class.
			Constructor<?> con = ledClass.getConstructor(FlashLight.class);
			LedController tmpLed = (LedController)con.newInstance(FlashLight.this);
			if (tmpLed.isSupported()) {
				tmpLed.setOn(true);
				boolean on;
				try {
					on = tmpLed.isOn();
				} finally {
					// The light is switched off even if isOn throws, so probing never leaves it
					// lit.
					tmpLed.setOn(false);
				}
				if (on) {
					led = tmpLed;
				}
			}
		} catch (Throwable ex) {
    		 // Throwable is caught so that missing hidden APIs or linkage errors in one candidate
    		 // only reject that candidate.
    		 Log.e("FlashLight" + ledClass.getName(), "isSupported", ex);
		}
		return led;
	}
	
	/**
	 * Returns false when unsupported or when the controller throws.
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
				// led is non-null here because isSupported was true, so the "None" branch is not
				// taken.
				Log.e("FlashLight", led == null ? "None" : led.getClass().getName(), ex);
			}
		}
	}
	
	public static class BeholdII implements LedController {
		private FlashLight light;
	
		public BeholdII(final FlashLight light) {
			this.light = light;
		}
	
		@Override
		public boolean isOn() {
			// Flash state is the camera parameter "flash-value", read back as "2" when on.
			return light.camera != null && "2".equals(light.camera.getParameters().get("flash-value"));
		}
	
		@Override
		public boolean isSupported() {
			// Limited to this model name on API level 3.
			return Build.MODEL.contains("Behold II") && light.sdkVersion == 3;
		}
	
		@Override
		public void setOn(boolean on) {
			// Needs a non-null camera, unlike isOn.
			Camera.Parameters params = light.camera.getParameters();
			params.set("flash-value", on ? "2" : "1");
			light.camera.setParameters(params);
		}
	}
	
	public static class Droid22 implements LedController {
		private Object manager;
		private FlashLight light;
	
		public Droid22(final FlashLight light) {
			this.light = light;
		}
	
		/**
		 * Builds the proxy lazily through the hidden ServiceManager's "hardware" binder and
		 * IHardwareService.Stub.asInterface, all by reflection; a null result is not cached, so
		 * the lookup runs again on the next call.
		 */
		public Object getManager() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
		{
			if (manager == null) {
				Class<?> ServiceManagerClass = Class.forName("android.os.ServiceManager");
				Method getService = ServiceManagerClass.getMethod("getService", new Class[] { String.class });
				IBinder rawService = (IBinder) getService.invoke(ServiceManagerClass, new Object[] { "hardware" });
				Class<?> servClass = Class.forName("android.os.IHardwareService$Stub");
				Method asIntrf = servClass.getMethod("asInterface", new Class[] { IBinder.class });
				manager = asIntrf.invoke(servClass, new Object[] { rawService });
			}
			return manager;
		}
	
		@Override
		public boolean isOn() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
			Object hwService = getManager();
			boolean isOn = false;
			if (hwService != null) {
				Method getFlashlightEnabled = hwService.getClass().getMethod("getFlashlightEnabled");
				// Unboxing the reflective result assumes the method returns a non-null Boolean.
				isOn = (Boolean) getFlashlightEnabled.invoke(hwService);
			}
			return isOn;
		}
	
		@Override
		public boolean isSupported() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
			// Limited to API 8 to 10; the API check runs first, so the reflective lookup only
			// happens inside that range.
			return light.sdkVersion >= 8 && light.sdkVersion <= 10 && getManager() != null;
		}
	
		@Override
		public void setOn(boolean on) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
			Object hwService = getManager();
			if (hwService != null) {
				Method setFlashlightEnabled = hwService.getClass().getMethod("setFlashlightEnabled", new Class[] { Boolean.TYPE });
				setFlashlightEnabled.invoke(hwService, new Object[] { on });
			}
		}
	}
	
	public static class FroyoLed implements LedController {
		private FlashLight light;
	
		public FroyoLed(FlashLight light) {
			this.light = light;
		}
	
		@Override
		public boolean isOn() {
			// On means the flash mode currently reported by the camera is "torch".
			return light.camera != null && "torch".equals(light.camera.getParameters().getFlashMode());
		}
	
		@Override
		public boolean isSupported() {
			// A null flash mode means the camera reports no flash, which rules this controller
			// out.
			return light.sdkVersion >= 8 && light.camera != null && light.camera.getParameters().getFlashMode() != null;
		}
	
		@Override
		public void setOn(boolean on) {
			Camera.Parameters params = light.camera.getParameters();
			params.setFlashMode(on ? "torch" : "off");
			// The parameters are changed on a copy from getParameters and only take effect when
			// written back here.
			light.camera.setParameters(params);
		}
	}
	
	public static class HTCLed implements LedController
	{		
		/**
		 * Sysfs brightness node; presence of the file is the only support test.
		 */
		private File brightnessFile = new File("/sys/devices/platform/flashlight.0/leds/flashlight/brightness");

		public HTCLed(FlashLight light) {
		}
	
		private String readBrightness() {
			BufferedReader reader = null;
			String data = null;
			try
			{
				reader = new BufferedReader(new FileReader(brightnessFile));
				// An empty file makes readLine return null, and the resulting exception is
				// swallowed like any read error, so null comes back.
				data = reader.readLine().trim();
			}
			catch (Exception ex) {}
			finally
			{
				if (reader != null)
				{
					try {
						reader.close();
					} catch (Exception ex) {}
				}
			}
			return data;
		}
	
		/**
		 * Returns false if opening or writing fails; a failure while closing is ignored and still
		 * counts as success.
		 */
		private boolean writeBrightness(String data) {
			FileWriter writer = null;
			try
			{
				writer = new FileWriter(brightnessFile);
				writer.write(data);
			}
			catch (Exception ex) { return false; }
			finally
			{
				if (writer != null)
				{
					try {
						writer.close();
					} catch (Exception ex) {}
				}
			}
			return true;
		}
	
		@Override
		public boolean isOn() {
			String data = readBrightness();
			// Any non-empty value other than "0" counts as on.
			return data != null && data.length() > 0 && !"0".equals(data);
		}
	
		@Override
		public boolean isSupported() {
			return brightnessFile.exists();
		}
	
		@Override
		public void setOn(boolean on) {
			// Writes brightness 126 to switch on and 0 to switch off.
			writeBrightness(on ? "126" : "0");
		}

	}
	
	public static class Moto21 implements LedController {
		private Object service;
		private FlashLight light;
	
		public Moto21(final FlashLight light) {
			this.light = light;
		}
	
		// The flashlight is reached through the vibrator's hidden service
		private Object getService() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
			if (service == null) {
				Vibrator vibrator = (Vibrator)light.context.getSystemService(Context.VIBRATOR_SERVICE);
				Class<?> vibService = Class.forName(vibrator.getClass().getName());
				Field vibServiceF = vibService.getDeclaredField("mService");
				vibServiceF.setAccessible(true);
				service = vibServiceF.get(vibrator);
			}
			return service;
		}
	
		@Override
		public boolean isOn() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
			Object vib = getService();
			Method getVib = vib.getClass().getMethod("getFlashlightEnabled");
			// The flashlight methods are looked up by name on the runtime class of that service
			// object.
			return (Boolean) getVib.invoke(vib);
		}
	
		@Override
		public boolean isSupported() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
			return getService() != null;
		}
	
		@Override
		public void setOn(boolean on) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
			Object vib = getService();
			Method setFlashlightOn = vib.getClass().getMethod("setFlashlightEnabled", boolean.class);
			setFlashlightOn.invoke(vib, Boolean.valueOf(on));
		}
	}
}
