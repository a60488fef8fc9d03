package com.alrafen.logger;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Logs errors to {@link Log} and, when enabled, to Crashlytics.
 */
public class Logger {

    /**
     * False until setCrashlyticsEnabled(true) is called, so by default only Logcat receives
     * output.
     */
    private static boolean crashlyticsEnabled;

    /**
     * Sets whether events should be sent to Crashlytics as well.
     * @param enabled Whether crashlytics/fabric should receive the logged events
     */
    public static void setCrashlyticsEnabled(boolean enabled) {
        crashlyticsEnabled = enabled;
    }

    /**
     * This method will log the specified throwable on the error level.
     * @param message The tag used for the {@link Log} output
     * @param throwable The throwable which should be logged
     */
    public static void logError(String message, Throwable throwable) {
        if (crashlyticsEnabled) {
            Crashlytics.logException(throwable);
        }
        // The message is used as the Log tag and the throwable's class name as the log text. The
        // throwable must not be null.
        Log.e(message, throwable.getClass().getName(), throwable);
    }

    /**
     * Adds a line to the Crashlytics log. Can be used similar to a breadcrumb.
     * @param message The line to add to the Crashlytics log
     */
    public static void breadcrumb(String message) {
        // When Crashlytics is disabled, breadcrumbs are dropped and nothing goes to Logcat.
        if (crashlyticsEnabled) {
            Crashlytics.log(message);
        }
    }
}
