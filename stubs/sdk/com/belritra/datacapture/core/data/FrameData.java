package com.belritra.datacapture.core.data;

/**
 * Stand-in for the Belritra SDK's camera frame; the stand-in camera delivers none.
 */
public class FrameData {
}
