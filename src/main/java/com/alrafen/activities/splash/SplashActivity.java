/*
 * Shows the splash layout and starts application startup, then opens the login screen when a
 * "startupcomplete" broadcast arrives. onCreate initializes the turn-in context and calls startup,
 * which resets the background status, registers the broadcast receiver, starts the context and
 * logs start events. onStop unregisters the receiver, so the login screen is only launched by a
 * broadcast received before the activity stops.
 */
package com.alrafen.activities.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.alrafen.R;
import com.alrafen.activities.BaseActivity;
import com.alrafen.events.EventNames;
import com.alrafen.utils.Utils;

/**
 * The splash screen activity.
 *
 */
public class SplashActivity extends BaseActivity {

    private BroadcastReceiver startupCompleteReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity_layout);

        // When this activity is not the root of its task, it closes at once and skips startup, so
        // startup runs only from a fresh task root.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        if (!Utils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getTurnInContext().initialize(this);

        startup();
    }

    /**
     * Begins the startup process.
     */
    private void startup() {
        getTurnInContext().resetBackgroundStatus();

        // Registered before the context's startup call so that a completion broadcast sent during
        // startup is not missed. Each broadcast received starts the login activity.
        startupCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startActivity(getActivityFactory().getLoginActivityIntent(SplashActivity.this));
            }
        };
        registerReceiver(startupCompleteReceiver, new IntentFilter("startupcomplete"));

        getTurnInContext().startup(this, getApplication());

        getEventLoggingManager().logEvent(EventNames.APPLICATION_START.getName());
        // The session-start event is logged only when the configuration already reports a
        // signed-in user. Application start is logged every time.
        if (getConfigurationManager().isLoggedIn()) {
            getEventLoggingManager().logEvent(EventNames.SESSION_START.getName());
        }

        getTurnInContext().getGoogleAnalyticsWrapper().startSession();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cleared once unregistered, so a second stop finds nothing to remove.
        if (startupCompleteReceiver != null) {
            unregisterReceiver(startupCompleteReceiver);
            startupCompleteReceiver = null;
        }
    }

}
