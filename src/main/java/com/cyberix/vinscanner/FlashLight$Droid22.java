package com.cyberix.vinscanner;

import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FlashLight$Droid22 implements LedController {
	private Object manager;
	private FlashLight light;
	
	public FlashLight$Droid22(final FlashLight light) {
		this.light = light;
	}
	
	/**
	 * Looks up the hidden hardware service by reflection and caches it. A null result is not
	 * cached, so the lookup is repeated on the next call. Reflection failures propagate to the
	 * caller.
	 */
	public Object getManager() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		if (manager == null) {
			Class<?> ServiceManagerClass = Class.forName("android.os.ServiceManager");
			Method getService = ServiceManagerClass.getMethod("getService", new Class[] { String.class });
			// getService is static, so the receiver argument is ignored.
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
			// A null return from getFlashlightEnabled would throw NullPointerException on
			// unboxing.
			isOn = (Boolean) getFlashlightEnabled.invoke(hwService);
		}
		return isOn;
	}
	
	@Override
	public boolean isSupported() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		// Limited to SDK levels 8 to 10. The && short-circuits, so no reflection runs outside that
		// range.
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
