package com.adobe.marketing.mobile;

import android.util.Log;

/**
 * Stand-in for the Adobe Mobile SDK's MobileServices extension: registering it only logs.
 */
public class MobileServices {

    public static void registerExtension() throws InvalidInitException {
        Log.d(MobileCore.TAG, "registered MobileServices");
    }
}
