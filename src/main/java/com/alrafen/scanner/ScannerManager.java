/*
 * Opens the VIN scanning screen for a caller and turns that screen's local broadcasts into at most
 * one callback per start. startScanner registers the shared receiver before launching
 * CyberixActivity, and each scan result or cancel unregisters it again, so broadcasts that arrive
 * outside a scan are not received.
 */
package com.alrafen.scanner;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alrafen.eventlogginglib.EventLoggingManager;
import com.alrafen.events.EventCategory;
import com.alrafen.events.EventDetailKeys;
import com.alrafen.events.EventNames;
import com.alrafen.google.GoogleAnalyticsWrapper;
import com.alrafen.scanner.cyberix.CyberixActivity;
import com.alrafen.scanner.broadcasts.ScannerBroadcastReceiver;
import com.alrafen.scanner.listener.ScannerManagerListener;

/**
 * Connects CyberixActivity to one listener through local broadcasts. A single receiver handles all
 * five actions. The event logger and analytics wrapper must be set before any scan result or
 * cancel arrives, because they are used without null checks.
 */
public class ScannerManager implements ScannerBroadcastReceiver.ScannerBroadcastListener {

    private LocalBroadcastManager localBroadcastManager;
    private ScannerBroadcastReceiver barCodeScannedBroadcastReceiver;
    private ScannerManagerListener listener;
    private EventLoggingManager eventLoggingManager;
    private GoogleAnalyticsWrapper googleAnalyticsWrapper;

    public ScannerManager() {
        super();
        // One receiver is made per manager and reused for every scan, which lets unregister remove
        // it without tracking the filters.
        barCodeScannedBroadcastReceiver = new ScannerBroadcastReceiver(this);
    }

    public void setEventLoggingManager(EventLoggingManager eventLoggingManager) {
        this.eventLoggingManager = eventLoggingManager;
    }

    public void setGoogleAnalyticsWrapper(GoogleAnalyticsWrapper googleAnalyticsWrapper) {
        this.googleAnalyticsWrapper = googleAnalyticsWrapper;
    }

    /**
     * Registration happens before the activity starts, so no broadcast from the new screen can
     * arrive unheard; a second call replaces the stored listener.
     */
    public void startScanner(Activity activity, ScannerManagerListener listener) {
        this.listener = listener;
        register(activity);

        activity.startActivity(new Intent(activity, CyberixActivity.class));
    }

    private void register(Activity activity) {
        // Clears any earlier registration first, so calling startScanner twice does not leave the
        // receiver registered twice for the same actions.
        unregister();
        localBroadcastManager = LocalBroadcastManager.getInstance(activity.getApplicationContext());
        // Each action gets its own filter on the same receiver, and one unregisterReceiver call
        // later drops all five.
        localBroadcastManager.registerReceiver(barCodeScannedBroadcastReceiver, new IntentFilter("BAR_CODE_SCANNED_BROADCAST"));
        localBroadcastManager.registerReceiver(barCodeScannedBroadcastReceiver, new IntentFilter("MANUAL_ENTRY_BROADCAST"));
        localBroadcastManager.registerReceiver(barCodeScannedBroadcastReceiver, new IntentFilter("SCANNER_CANCELLED_BROADCAST"));
        localBroadcastManager.registerReceiver(barCodeScannedBroadcastReceiver, new IntentFilter("MANUAL_ENTRY_SCREEN_VIEW_BROADCAST"));
        localBroadcastManager.registerReceiver(barCodeScannedBroadcastReceiver, new IntentFilter("HELP_SCREEN_VIEW_BROADCAST"));
    }

    private void unregister() {
        // Before the first register there is no broadcast manager yet, so this does nothing.
        if (localBroadcastManager != null && barCodeScannedBroadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(barCodeScannedBroadcastReceiver);
        }
    }

    @Override
    public void onBarCodeScanned(String barCodeValue, String symbology) {
        // Unregistering first means a second result from the same screen is not received.
        unregister();

        eventLoggingManager.logEvent(EventNames.SCAN_SUCCESS.getName(), EventDetailKeys.VIN.getKey(), barCodeValue);
        googleAnalyticsWrapper.logEvent(EventCategory.SCANNER, EventNames.SCAN_SUCCESS);

        // Cleared before the callback, so each startScanner call delivers at most one result and a
        // listener that starts another scan keeps the one it set.
        ScannerManagerListener scanListener = listener;
        listener = null;
        if (scanListener != null) {
            scanListener.onBarcodeScanned(barCodeValue, symbology);
        }
    }

    @Override
    public void onHelpScreenView() {

    }

    /**
     * A manual entry is also delivered as a bar code broadcast with a null symbology, so it
     * reaches the listener through onBarCodeScanned; this handler adds nothing.
     */
    @Override
    public void onManualEntry() {
    }

    /**
     * The listener is not called on cancel; it stays stored until the next startScanner replaces
     * it.
     */
    @Override
    public void onCancelled() {
        eventLoggingManager.logEvent(EventNames.SCAN_CANCELLED.getName());
        googleAnalyticsWrapper.logEvent(EventCategory.SCANNER, EventNames.SCAN_CANCELLED);

        unregister();
    }

    @Override
    public void onManualEntryScreenView() {

    }
}
