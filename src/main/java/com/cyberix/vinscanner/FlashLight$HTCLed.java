package com.cyberix.vinscanner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class FlashLight$HTCLed implements LedController
{		
	/**
	 * Only the file's existence is checked by isSupported; a failed write shows up when createLed
	 * reads the value back.
	 */
	private File brightnessFile = new File("/sys/devices/platform/flashlight.0/leds/flashlight/brightness");

	public FlashLight$HTCLed(FlashLight light) {
	}
	
	private String readBrightness() {
		BufferedReader reader = null;
		String data = null;
		try
		{
			reader = new BufferedReader(new FileReader(brightnessFile));
			// On an empty file readLine returns null, and the exception is swallowed, so data
			// stays null and isOn reports off.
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
	 * Returns false when opening or writing fails; setOn ignores the result. Errors on close are
	 * ignored.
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
		// Any non-empty value other than "0" counts as on, e.g. the "126" written by setOn.
		return data != null && data.length() > 0 && !"0".equals(data);
	}
	
	@Override
	public boolean isSupported() {
		return brightnessFile.exists();
	}
	
	@Override
	public void setOn(boolean on) {
		writeBrightness(on ? "126" : "0");
	}

}
