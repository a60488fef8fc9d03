package com.cyberix.vinscanner;

import android.content.Context;
import android.os.Vibrator;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FlashLight$Moto21 implements LedController {
	private Object service;
	private FlashLight light;
	
	public FlashLight$Moto21(final FlashLight light) {
		this.light = light;
	}
	
	// The flashlight is reached through the vibrator's hidden service
	private Object getService() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
		// Cached once non-null. getDeclaredField searches only the vibrator's own class, not its
		// superclasses, and throws NoSuchFieldException when mService is absent there.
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
		// If the field was null, vib is null and this throws NullPointerException. A service
		// without this method throws NoSuchMethodException.
		Method getVib = vib.getClass().getMethod("getFlashlightEnabled");
		return (Boolean) getVib.invoke(vib);
	}
	
	@Override
	public boolean isSupported() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
		// Shows only that the field holds an object; whether it has the flashlight methods is
		// learned only when createLed calls them.
		return getService() != null;
	}
	
	@Override
	public void setOn(boolean on) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
		Object vib = getService();
		Method setFlashlightOn = vib.getClass().getMethod("setFlashlightEnabled", boolean.class);
		setFlashlightOn.invoke(vib, Boolean.valueOf(on));
	}
}
