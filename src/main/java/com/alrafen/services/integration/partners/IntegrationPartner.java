package com.alrafen.services.integration.partners;

import android.net.Uri;

/**
 * Information about 3rd party integration app.
 */
public interface IntegrationPartner {

    /**
     * @return Full qualified scheme.
     */
    String getScheme();

    /**
     * @return Host information.
     */
    String getHost();

    /**
     * @return Unique action identifier.
     */
    String getAction();

    /**
     * @return Action uri to perform.
     */
    Uri getActionUri();

    /**
     * @return Full action uri to perform.
     */
    Uri getFullActionUri();

    /**
     * @return Application name.
     */
    String getName();

    /**
     * @return Application package name.
     */
    String getPackage();
}
