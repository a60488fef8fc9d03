package com.belritra.datacapture.core.source;

/**
 * Stand-in for the Belritra SDK's camera settings.
 */
public class CameraSettings {
}
