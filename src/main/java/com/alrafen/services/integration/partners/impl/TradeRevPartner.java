package com.alrafen.services.integration.partners.impl;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alrafen.services.integration.partners.IntegrationPartner;
import com.alrafen.utils.EncryptionUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * TradeRev partner information.
 */
public class TradeRevPartner implements IntegrationPartner {

    private static final String TAG = "TradeRevPartner";

    // Login credentials to TradeRev
    private String username;
    private String password;

    /**
     * Constructor
     */
    public TradeRevPartner(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public String getScheme() {
        return "login";
    }

    @Override
    public String getHost() {
        return "com.traderev";
    }

    @Override
    public Uri getActionUri() {
        // Only the scheme and host, with no credentials attached.
        return Uri.parse(getScheme() + "://" + getHost());
    }

    @Override
    public Uri getFullActionUri() {
        // Build the url so that it can be passed to TradeRev
        StringBuilder url = new StringBuilder();
        try {
            url.append(getScheme());
            url.append("://");
            url.append(getHost());

            // Add the uid key
            url.append("?");

            // Encrypt username
            String encryptedUsername = EncryptionUtils.encryptUsername(username, EncryptionUtils.adesaKey);
            // A null or empty encryption result leaves out uid, and since "?" is already appended
            // the URI may end with a bare "?".
            if (!TextUtils.isEmpty(encryptedUsername)) {
                url.append("uid=");
                url.append(URLEncoder.encode(encryptedUsername, "utf-8"));
            }

            // Add the pwd key
            String encryptedPassword = EncryptionUtils.encryptPassword(password, username,
                    EncryptionUtils.adesaKey);
            if (!TextUtils.isEmpty(encryptedPassword)) {
                // "&" is written whether or not uid was added, so when uid is omitted the query
                // reads "?&pwd=…".
                url.append("&");
                url.append("pwd=");
                url.append(URLEncoder.encode(encryptedPassword, "utf-8"));
            }
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is a charset Java always supports, so this path is not expected to run; if it
            // did, the partly built URL would still be parsed and returned.
            Log.e(TAG, "Could not encode url", ex);
        }
        return Uri.parse(url.toString());
    }

    @Override
    public String getAction() {
        // A view intent, paired with the login URI returned above.
        return Intent.ACTION_VIEW;
    }

    @Override
    public String getName() {
        return "TradeRev";
    }

    @Override
    public String getPackage() {
        return "com.nthgensoftware.traderev.android";
    }
}
