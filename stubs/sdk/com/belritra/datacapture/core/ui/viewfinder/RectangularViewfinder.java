package com.belritra.datacapture.core.ui.viewfinder;

/**
 * Stand-in for the Belritra SDK's rectangular viewfinder.
 */
public class RectangularViewfinder {
}
