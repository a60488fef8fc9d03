/*
 * Sends analytics to Firebase through one lazily created shared instance. setUserId and
 * setPrivateLabelId store values that includeUserId pushes to the tracker before each event;
 * logTiming and logEvent turn category labels into event names of letters, digits and single
 * underscores, and cut action and label values to 100 characters.
 */
package com.alrafen.google;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.alrafen.TurnInContext;
import com.alrafen.configuration.ConfigurationManager;
import com.alrafen.events.EventCategory;
import com.alrafen.events.EventNames;

public class GoogleAnalyticsWrapper
{
    private static final String TAG = "GoogleAnalyticsWrapper";

    private static GoogleAnalyticsWrapper instance;

    private static String USER_PROPERTY_PRIVATE_LABEL = "private_label";
    private static String PARAMS_ACTION = "action";
    private static String PARAMS_LABEL = "label";
    private static String PARAMS_VALUE = "value";
    private static String PARAMS_INTERVAL = "interval";
    private static String PARAMS_NAME = "name";

    private FirebaseAnalytics tracker;

    private String userId;
    private String internalUser;

    private String privateLabelId;
    /**
     * Runs of characters other than letters, digits, space or underscore become one underscore;
     * the next pattern then collapses runs of spaces and underscores.
     */
    private String invalidCharacters = "[^A-Za-z0-9 _]+";
    private String removeDupCharacters = "[ _]+";

    /**
     * Only the first call's context and configuration are used; later calls return the existing
     * instance and ignore their arguments.
     */
    public static GoogleAnalyticsWrapper getInstance(Context context, ConfigurationManager configurationManager)
    {
        if (instance == null) {
            synchronized (TurnInContext.class) {
                instance = new GoogleAnalyticsWrapper();
                instance.initialize(context, configurationManager);
            }
        }
        return instance;
    }

    private void initialize(Context context, ConfigurationManager configurationManager) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // The configured flushGoogleAnalyticsEventsEvery value becomes the session timeout, which
        // Firebase reads in milliseconds.
        firebaseAnalytics.setSessionTimeoutDuration(configurationManager.flushGoogleAnalyticsEventsEvery());
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        tracker = firebaseAnalytics;
    }

    /**
     * E.g. "Terms of Use" becomes "Terms_of_Use", and "a-b  c" first becomes "a_b  c" then "a_b_c"
     * as the double space collapses.
     */
    private String formatLogEventName(String eventName) {
        return eventName.replaceAll(invalidCharacters, "_").replaceAll(removeDupCharacters, "_");
    }

    /**
     * Keeps at most the first 100 characters; shorter values pass through unchanged.
     */
    private String formatLogParamValue(String paramValue) {
        return paramValue.length() > 100 ? paramValue.substring(0, 100) : paramValue;
    }

    /**
     * Stored as a string so includeUserId can send it as a user property; until called, no private
     * label is set.
     */
    public void setPrivateLabelId(int privateLabelId) {
        this.privateLabelId = Integer.toString(privateLabelId);
    }

    public void setUserId(String userId, boolean isInternal) {
        this.userId = userId;
        this.internalUser = isInternal ? "1" : "0";
    }

    /**
     * Unlike logEvent, the LIFECYCLE label is used as the event name without formatting.
     */
    public void startSession() {
        includeUserId();
        Bundle params = new Bundle();
        params.putString(PARAMS_ACTION, formatLogParamValue(EventNames.SESSION_START.toString()));
        Log.d(TAG, params.toString());
        tracker.logEvent(EventCategory.LIFECYCLE.toString(), params);
    }

    public void endSession() {
        includeUserId();
        Bundle params = new Bundle();
        params.putString(PARAMS_ACTION, formatLogParamValue(EventNames.SESSION_END.toString()));
        Log.d(TAG, params.toString());
        tracker.logEvent(EventCategory.LIFECYCLE.toString(), params);
    }

    //log user timing events
    public void logTiming(EventCategory category, long value, String categoryName, String label) {
        // A null category drops the whole call; a null name or label is simply omitted.
        if(category == null) return;

        includeUserId();
        Bundle params = new Bundle();
        if(categoryName != null) {
            params.putString(PARAMS_NAME, formatLogParamValue(categoryName));
        }
        if(label != null) {
            params.putString(PARAMS_LABEL, formatLogParamValue(label));
        }
        // Zero is treated as no value, so a zero interval is never sent.
        if(value != 0) {
            params.putLong(PARAMS_INTERVAL, value);
        }
        Log.d(TAG, params.toString());
        tracker.logEvent(formatLogEventName(category.getName()), params);
    }

    //log events
    public void logEvent(EventCategory category, EventNames name) {
        logEvent(category, name, null, 0);
    }
    public void logEvent(EventCategory category, String sub) {
        // An empty or null sub is ignored; otherwise sub becomes the action under the category's
        // event name.
        if (TextUtils.isEmpty(sub)) return;
        
        logEvent(category.getName(), sub, null, 0);
    }
    public void logEvent(EventCategory category, EventNames name, String label) {
        logEvent(category, name, label, 0);
    }
    public void logEvent(EventCategory category, EventNames name, String label, long value) {
        logEvent(category.getName(), name.getName(), label, value);
    }

    /**
     * Every public logEvent overload ends here, which skips events whose category or name is
     * empty.
     */
    private void logEvent(String category, String name, String label, long value) {
        if(TextUtils.isEmpty(category) || TextUtils.isEmpty(name)) return;

        Log.d(TAG, String.format("Event: '%s' - '%s'", category, name));
        if(!TextUtils.isEmpty(label)) {
            Log.d(TAG, label);
        }
        
        includeUserId();
        Bundle params = new Bundle();
        params.putString(PARAMS_ACTION, formatLogParamValue(name));
        if(label != null) {
            params.putString(PARAMS_LABEL, formatLogParamValue(label));
        }
        if(value != 0) {
            params.putLong(PARAMS_VALUE, value);
        }

        Log.d(TAG, params.toString());
        tracker.logEvent(formatLogEventName(category), params);
    }

    /**
     * Called before every event so the latest user id and private label apply; the user id is
     * passed even while still null.
     */
    private void includeUserId() {
        tracker.setUserId(userId);

        if(privateLabelId != null) {
            tracker.setUserProperty(USER_PROPERTY_PRIVATE_LABEL, privateLabelId);
        }
    }
}
