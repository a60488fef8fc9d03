/*
 * Process-wide singleton around android.util.Log with one fixed tag: debug and info messages are
 * written only after enableLogging(true), while error messages are always written.
 */
package com.alrafen.versioncheckinglib.internal;

import android.util.Log;

public class Logger {

    private static final String TAG = "Version Check";
    private static volatile Logger instance;
    private boolean enableLogging;

    public static Logger getInstance() {
        // Double-checked locking, where the volatile field makes the fully built Logger visible to
        // other threads.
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
        if (enableLogging) {
            Log.d(TAG, message);
        }
    }

    public void i(String message) {
        if (enableLogging) {
            Log.i(TAG, message);
        }
    }

    public void e(String message) {
        Log.e(TAG, message);
    }

    public void enableLogging(boolean enableLogging) {
        this.enableLogging = enableLogging;
    }
}
