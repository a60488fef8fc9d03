package com.alrafen.services.integration;

import android.content.Context;

import com.alrafen.services.integration.partners.IntegrationPartner;

/**
 * Interface for the third party integration service.
 */
public interface IntegrationService {

    /**
     * Returns true if the app is installed on device.
     *
     * @param integrationPartner Integration partner to check
     * @param context Context
     * @return Boolean
     */
    boolean isAppInstalled(IntegrationPartner integrationPartner, Context context);

    /**
     * Launch 3rd party app.
     *
     * @param partner Integration partner details
     * @param context Context
     */
    void launchApp(IntegrationPartner partner, Context context);

    /**
     * Launch 3rd party app in store.
     *
     * @param partner Integration partner details
     * @param context Context
     */
    void showInStore(IntegrationPartner partner, Context context);
}
