package com.belritra.datacapture.core.source;

/**
 * Stand-in for the Belritra SDK's frame source states.
 */
public enum FrameSourceState {
    ON, OFF
}
