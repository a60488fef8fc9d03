package com.adobe.marketing.mobile;

import android.util.Log;

/**
 * Stand-in for the Adobe Mobile SDK's Target extension: registering it only logs.
 */
public class Target {

    public static void registerExtension() throws InvalidInitException {
        Log.d(MobileCore.TAG, "registered Target");
    }
}
