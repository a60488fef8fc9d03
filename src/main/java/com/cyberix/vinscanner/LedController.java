package com.cyberix.vinscanner;

/**
 * One way of driving a device's torch.
 */
public interface LedController {

	boolean isOn() throws Exception;

	boolean isSupported() throws Exception;

	void setOn(boolean on) throws Exception;
}
