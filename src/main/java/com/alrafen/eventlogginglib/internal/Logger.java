/*
 * Process-wide wrapper over android.util.Log with one tag. getInstance lazily builds the single
 * shared instance, and enableLogging sets a flag that gates debug and info output. Error output is
 * written regardless of that flag.
 */
package com.alrafen.eventlogginglib.internal;

import android.util.Log;

/**
 * Simple logger
 */
public class Logger {
    private static volatile Logger instance;
    private static final String TAG = "Event Logging";

    /**
     * Starts false, so d and i write nothing until enableLogging(true) is called.
     */
    private boolean loggingEnabled;

    public static Logger getInstance() {
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null) {
                    instance = new Logger();
                }
            }
        }

        return instance;
    }

    public void d(String message) {
        if (loggingEnabled) {
            Log.d(TAG, message);
        }
    }

    public void i(String message) {
        if (loggingEnabled) {
            Log.i(TAG, message);
        }
    }

    /**
     * Skips the loggingEnabled check, so failures still reach the log when debug output is off.
     */
    public void e(String message) {
        Log.e(TAG, message);
    }

    public void enableLogging(boolean value) {
        loggingEnabled = value;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }
}
