package com.adobe.marketing.mobile;

import android.util.Log;

/**
 * Stand-in for the Adobe Mobile SDK's Analytics extension: registering it only logs.
 */
public class Analytics {

    public static void registerExtension() throws InvalidInitException {
        Log.d(MobileCore.TAG, "registered Analytics");
    }
}
