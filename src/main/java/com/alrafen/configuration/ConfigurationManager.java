package com.alrafen.configuration;

import android.content.Context;

/**
 * The app's settings and the run-time state its services share.
 */
public class ConfigurationManager {

    private final Context context;

    public ConfigurationManager(Context context) {
        this.context = context.getApplicationContext();
    }
}
