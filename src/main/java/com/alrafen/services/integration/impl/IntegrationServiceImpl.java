/*
 * Sends the user to a partner app through Android intents. `isAppInstalled` asks the
 * PackageManager for the partner's package. `launchApp` fires the partner's own action and URI.
 * `showInStore` opens the package's store listing through the market scheme and falls back to the
 * web store page when no app handles that scheme. Both launch paths go through `start`, which
 * adapts the intent to the kind of `Context` given.
 */
package com.alrafen.services.integration.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alrafen.services.BaseService;
import com.alrafen.services.integration.IntegrationService;
import com.alrafen.services.integration.partners.IntegrationPartner;

import java.util.Map;

/**
 * Hands the user on to a partner's app, or to its store page when it isn't installed.
 */
public class IntegrationServiceImpl extends BaseService implements IntegrationService {

    private static final String STORE_URI = "market://details?id=";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    @Override
    public Map<String, String> getCommonHeaders() {
        return null;
    }

    @Override
    public Map<String, Object> getCommonParams() {
        return null;
    }

    @Override
    public boolean isAppInstalled(IntegrationPartner integrationPartner, Context context) {
        try {
            // Flags 0 asks for basic package info only; an absent package throws
            // `NameNotFoundException`, which is read as "not installed".
            context.getPackageManager().getPackageInfo(integrationPartner.getPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void launchApp(IntegrationPartner partner, Context context) {
        start(new Intent(partner.getAction(), partner.getFullActionUri()), context);
    }

    @Override
    public void showInStore(IntegrationPartner partner, Context context) {
        try {
            // Throws `ActivityNotFoundException` when nothing on the device handles the market
            // scheme.
            start(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URI + partner.getPackage())), context);
        } catch (ActivityNotFoundException e) {
            // The web listing needs only a browser.
            start(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + partner.getPackage())), context);
        }
    }

    private static void start(Intent intent, Context context) {
        // Starting an activity from a non-Activity context such as a service or application
        // context needs `FLAG_ACTIVITY_NEW_TASK`, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
