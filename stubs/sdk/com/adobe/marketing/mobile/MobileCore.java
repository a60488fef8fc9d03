package com.adobe.marketing.mobile;

import android.app.Application;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Adobe Experience Platform Mobile SDK's core, which is not served here: it keeps
 * the app id it is configured with and logs what it is given.
 */
public class MobileCore {

    static final String TAG = "AdobeMobile";
    private static LoggingMode logLevel = LoggingMode.ERROR;
    private static String appId;

    public static void setApplication(Application application) {
        Log.d(TAG, "application " + application.getPackageName());
    }

    public static void setLogLevel(LoggingMode mode) {
        logLevel = mode;
    }

    public static void start(AdobeCallback<Object> callback) {
        Log.d(TAG, "start");
        callback.call(null);
    }

    public static void configureWithAppID(String id) {
        appId = id;
        Log.d(TAG, "configured with " + id);
    }

    public static void trackState(String state, Map<String, String> contextData) {
        log("state " + state + " " + contextData);
    }

    public static void trackAction(String action, Map<String, String> contextData) {
        log("action " + action + " " + contextData);
    }

    private static void log(String message) {
        if (logLevel == LoggingMode.VERBOSE) {
            Log.v(TAG, appId + ": " + message);
        }
    }
}
