/*
 * Holds each incoming intent until TurnInContext reports it is initialized, polling once a second,
 * then releases the wakeful hold via GcmBroadcastReceiver.completeWakefulIntent.
 */
package com.alrafen.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.alrafen.TurnInContext;

public class GcmMessageHandler extends IntentService {

    private Handler handler;

    public GcmMessageHandler() {
        super("GcmMessageHandler");
        // The Handler uses the constructing thread's looper, so polling runs there and
        // onHandleIntent returns at once.
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        showNotification(intent);
    }

    private void showNotification(final Intent intent) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(TurnInContext.getInstance().isInitialized()) {
                    GcmBroadcastReceiver.completeWakefulIntent(intent);
                } else {
                    showNotification(intent);
                }
            }
        }, 1000);
    }
}
