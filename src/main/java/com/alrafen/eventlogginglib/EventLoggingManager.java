/*
 * Records app events through an EventLoggingService and controls when they are sent. The public
 * initialize picks a server URL from the Mode, checks the required values and builds the service
 * and a one-thread scheduler. Each logged event becomes a string-keyed map, gains the connection
 * type and, while a session is open, the session id and a running sequence number. The map then
 * goes to the service together with the stored label, version, username and organization id.
 * Sending happens on demand or on a fixed delay, and only when the device reports a network;
 * logging, sending and the tuning methods throw IllegalStateException until initialize has run.
 */
package com.alrafen.eventlogginglib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.alrafen.eventlogginglib.internal.Logger;
import com.alrafen.eventlogginglib.internal.service.EventLoggingService;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Event logging library used to log events to application log servers so we can evaluate areas of interest within the apps
 */
public class EventLoggingManager {

    /**
     * Enum used to toggle what http logging server we're pointed at
     */
    public enum Mode {
        DEBUG,
        TEST1,
        TEST2,
        TEST3,
        UAT1,
        UAT5,
        RELEASE,
    }

    private static final String DEBUG_URL = "http://devhost.example:8280";

    private static final String TEST1_URL = "https://eventlog-test1.example";

    private static final String TEST2_URL = "https://eventlog-test2.example";

    private static final String TEST3_URL = "https://eventlog-test3.example";

    private static final String UAT1_URL = "https://eventlog-uat1.example";

    private static final String UAT5_URL = "https://eventlog-uat5.example";

    private static final String RELEASE_URL = "https://eventlog.example";

    /**
     * Passed to the service at initialize, before any call to setEventCountsInBulk.
     */
    private static final int DEFAULT_EVENT_COUNT_IN_BULK = 20;

    //http timeout in seconds
    private static final int DEFAULT_HTTP_OPERATION_TIMEOUT = 20;

    /**
     * Appended to whichever base URL the mode selects, so RELEASE yields RELEASE_URL followed by
     * this path.
     */
    private static final String END_POINT = "/loggerAPI/rest/services/log/applicationEvent.json";

    // Library version
    private static final String VERSION = "6.0";

    private Mode mode;
    private String applicationKey;
    private String privateLabelId;
    private String applicationVersion;
    private String username;
    private String organizationId;
    /**
     * Null means no session is open; it is read and written only while holding this object's lock.
     */
    private String sessionId;
    /**
     * Incremented before use, so the first event after startSession carries sequence 1.
     */
    private long eventSequenceId;
    /**
     * Set last in initialize; once true, later initialize calls return without applying their
     * arguments.
     */
    private boolean initialized;
    private EventLoggingService eventLoggingService;
    private ScheduledExecutorService eventInternalSubmissionExecutorService;
    /**
     * Handle of the current periodic send; it is cancelled before a new schedule replaces it.
     */
    private Future<?> intervalTask;
    private int eventCountInBulk;
    private int serviceCallTimeoutInterval;
    private String restUrl;
    private Context context;
    private ConnectivityManager connectivityManager;

    public String getPrivateLabelId() {
        return this.privateLabelId;
    }

    /**
     * The manager-level setters take effect only for events logged after the call, since
     * logEventWithDetails reads these fields each time.
     */
    public void setPrivateLabelId(String privateLabelId) {
        this.privateLabelId = privateLabelId;
    }

    public String getApplicationVersion() {
        return this.applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOrganizationId() {
        return this.organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getApplicationKey() {
        return this.applicationKey;
    }

    public Mode getMode() {
        return this.mode;
    }

    public String getRestUrl() {
        return restUrl;
    }

    /**
     * Initializes the manager instance with the required parameters
     *
     * @param context           Required param
     * @param privateLabelId    Required param
     * @param applicationKey    Required param
     */
    public void initialize(Context context, Mode mode, String privateLabelId, String applicationKey) {
        // A null mode throws NullPointerException inside getDefaultRestUrl before any parameter
        // check runs.
        initialize(context, mode, getDefaultRestUrl(mode), privateLabelId, applicationKey);
    }

    /**
     * Initializes the manager instance with the required parameters
     *
     * @param context           Required param
     * @param privateLabelId    Required param
     * @param applicationKey    Required param
     */
    private void initialize(Context context, Mode mode, String restUrl, String privateLabelId, String applicationKey) {
        // A repeat call is ignored, even one with a different mode or key.
        if (initialized) {
            return;
        }
        if (context == null) {
            throw new InvalidParameterException("Context is a required parameter when intializing the event logging manager");
        }
        if (applicationKey == null) {
            throw new InvalidParameterException("Application key is a required parameter when intializing the event logging manager");
        }
        if (privateLabelId == null) {
            throw new InvalidParameterException("Private label id is a required parameter when intializing the event logging manager");
        }
        this.context = context;
        // Used by addConnectionType; isNetworkAvailable looks up its own instance on each call.
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.mode = mode;
        this.restUrl = restUrl;
        this.applicationKey = applicationKey;
        this.privateLabelId = privateLabelId;
        this.eventCountInBulk = DEFAULT_EVENT_COUNT_IN_BULK;
        this.serviceCallTimeoutInterval = DEFAULT_HTTP_OPERATION_TIMEOUT;

        Logger.getInstance().d("Initialized");
        Logger.getInstance().d("Version: " + VERSION);
        Logger.getInstance().d("Mode: " + mode);
        Logger.getInstance().d("Private label id: " + privateLabelId);
        // The key itself is kept out of the log
        Logger.getInstance().d("Application key: ***");
        Logger.getInstance().d("Rest url: " + this.restUrl);

        // A single thread runs the periodic task set up by sendEventsEvery.
        this.eventInternalSubmissionExecutorService = Executors.newScheduledThreadPool(1);
        this.eventLoggingService = new EventLoggingService(context, applicationKey, this.restUrl);
        this.eventLoggingService.setEventCountInBulk(this.eventCountInBulk);
        this.eventLoggingService.setServiceCallTimeoutInterval(this.serviceCallTimeoutInterval);
        // Set only after every step succeeds, so a parameter check that throws leaves the manager
        // uninitialized, and initialize can be called again.
        this.initialized = true;
    }

    /**
     * Logs an event with details given as alternating key value pairs
     *
     * @param eventName Required param
     */
    public void logEvent(String eventName, Object... details) {
        assertInitialized();

        Map<String, Object> detailsHashMap = new HashMap<>();

        // A null array, such as one passed as a cast null, skips pairing and logs the event with
        // an empty map.
        if (details != null) {

            List<Object> detailsAndObjects = new ArrayList<Object>();
            Collections.addAll(detailsAndObjects, details);

            // An odd count drops the last item; for example ("a", 1, "b") logs an error and keeps
            // only a=1.
            if (detailsAndObjects.size() % 2 != 0) {
                int lastObjectPosition = detailsAndObjects.size() - 1;
                Logger.getInstance().e(String.format("logEvent (%s) requires an event number of detail key value pairs. Last object (%s) is being dropped.", eventName, detailsAndObjects.get(lastObjectPosition)));
                detailsAndObjects.remove(lastObjectPosition);
            }

            if (detailsAndObjects.size() > 0) {
                // Walks the list in steps of two, treating even positions as keys and the
                // following items as values.
                for (int i = 0; i < detailsAndObjects.size(); i = i + 2) {
                    Object key = detailsAndObjects.get(i);
                    Object value = detailsAndObjects.get(i + 1);
                    // A pair with a null key or value is logged and skipped while the other pairs
                    // are kept, and a repeated key keeps the later value.
                    if (key != null && value != null) {
                        // Non-string keys are stringified, so a key of 5 becomes "5", which
                        // assertAllKeysAreStrings then rejects with InvalidParameterException.
                        detailsHashMap.put(key.toString(), value);
                    } else {
                        Logger.getInstance().e(String.format("Invalid key (%s) value (%s) pair, will not be added to details", key, value));
                    }
                }
            }
        }

        logEventWithDetails(eventName, detailsHashMap);
    }

    /**
     * Logs an event with event details.
     *
     * @param eventName Required param
     * @param details Optional param
     */
    public void logEventWithDetails(String eventName, Map<String, Object> details) {
        // A null map is replaced first, because the steps below add entries to it.
        if (details == null) {
            details = new HashMap<>();
        }
        assertInitialized();
        assertAllKeysAreStrings(details);
        // These steps write into the caller's map, and they overwrite any caller entries named
        // connection_type, session_id or sequence.
        addConnectionType(details);
        addSessionDetails(details);
        this.eventLoggingService.saveEvent(eventName, details, privateLabelId, applicationVersion, username, organizationId);
    }

    private void addConnectionType(Map<String, Object> details) {
        // Yields "none" without a network, otherwise the active network's type name, or "unknown"
        // when that name is not available.
        String connectionType = "none";
        if (isNetworkAvailable()) {
            connectionType = "unknown";
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.getTypeName() != null) {
                connectionType = activeNetworkInfo.getTypeName();
            }
        }
        details.put("connection_type", connectionType);
    }

    private void addSessionDetails(Map<String, Object> details) {
        // Shares the lock with startSession and endSession, so the increment and both puts see one
        // consistent session.
        synchronized (this) {
            if (sessionId == null) {
                return;
            }
            // Incremented before the put, so events in a session are numbered 1, 2, 3 and so on.
            eventSequenceId++;
            details.put("session_id", sessionId);
            details.put("sequence", eventSequenceId);
        }
    }

    /**
     * Attempts to send all pending events to the API
     */
    public void sendEvents() {
        assertInitialized();
        // Skips the service entirely when offline; nothing is queued or retried here.
        if (!isNetworkAvailable()) {
            Logger.getInstance().d("No internet connection, not sending events");
            return;
        }
        this.eventLoggingService.sendEvents();
    }

    /**
     * Attempts to send pending events to the API
     */
    private void tryToSendEvents() {
        assertInitialized();
        if (!isNetworkAvailable()) {
            Logger.getInstance().d("No internet connection, not sending events");
            return;
        }
        this.eventLoggingService.tryToSendEvents();
    }

    /**
     * Sends attempts to send pending events to the API at specific time frames
     *
     * @param minutes required param to specify the amount of minutes between scheduled sends
     */
    public void sendEventsEvery(int minutes) {
        synchronized (this) {
            assertInitialized();
            // Cancels any earlier schedule so that only one periodic task exists at a time.
            this.stopSendingEvents();
            Logger.getInstance().d("Setting up event submission every " + minutes + " minutes");
            // The value of minutes sets both the first delay and the gap after each run ends: 5
            // means a first try after 5 minutes, then 5 minutes after each finishes. A value of
            // zero or less makes the executor throw IllegalArgumentException after the old task
            // has already been cancelled.
            this.intervalTask = this.eventInternalSubmissionExecutorService.scheduleWithFixedDelay(() -> {
                // The exception is caught because a periodic task that throws would suppress all
                // of its later runs.
                try {
                    tryToSendEvents();
                } catch (Exception ex) {
                    Logger.getInstance().e(ex.getMessage());
                }
            }, minutes, minutes, TimeUnit.MINUTES);
        }
    }

    /**
     * Will set the amount of events to submit in one service task to the server
     * Minmum restricted to 0
     *
     * @param eventCountInBulk required param that sets the amount for bulk submits of events to api
     */
    public void setEventCountsInBulk(int eventCountInBulk) {
        synchronized (this) {
            assertInitialized();
            // Changing the bulk count also cancels periodic sending; sendEventsEvery must be
            // called again to resume it.
            this.stopSendingEvents();
            Logger.getInstance().d("EventLoggingManager set eventCountInBulk " + eventCountInBulk);
            // Negative values are ignored and the previous count is kept; zero is accepted.
            if (eventCountInBulk >= 0) {
                this.eventCountInBulk = eventCountInBulk;
                this.eventLoggingService.setEventCountInBulk(this.eventCountInBulk);
            }
        }
    }

    /**
     * Sets the timeout (in seconds) for event service api calls.
     * Minmum restricted to 1 second
     *
     * @param serviceCallTimeoutInterval required
     */
    public void setEventServiceCallTimeoutInterval(int serviceCallTimeoutInterval) {
        synchronized (this) {
            assertInitialized();
            // Like the bulk setter, this stops periodic sending until sendEventsEvery is called
            // again.
            this.stopSendingEvents();
            Logger.getInstance().d("EventLoggingManager set serviceCallTimeoutInterval" + serviceCallTimeoutInterval + " seconds");
            // Zero or negative values are ignored and the previous timeout is kept.
            if (serviceCallTimeoutInterval > 0) {
                this.serviceCallTimeoutInterval = serviceCallTimeoutInterval;
                this.eventLoggingService.setServiceCallTimeoutInterval(this.serviceCallTimeoutInterval);
            }
        }
    }

    /**
     * Stops scheduled event submission
     */
    public void stopSendingEvents() {
        synchronized (this) {
            assertInitialized();
            Logger.getInstance().d("Stoping scheduled event submission");
            if (this.intervalTask != null) {
                // Passing true interrupts a send that is in progress; the handle is not cleared,
                // so cancelling again does nothing further.
                this.intervalTask.cancel(true);
            }
        }
    }

    private String getDefaultRestUrl(Mode mode) {
        // DEBUG and any mode not matched below both fall back to DEBUG_URL.
        String restUrl = DEBUG_URL;

        if (mode.equals(Mode.TEST1)) {
            restUrl = TEST1_URL;
        } else if (mode.equals(Mode.TEST2)) {
            restUrl = TEST2_URL;
        } else if (mode.equals(Mode.TEST3)) {
            restUrl = TEST3_URL;
        } else if (mode.equals(Mode.UAT1)) {
            restUrl = UAT1_URL;
        } else if (mode.equals(Mode.UAT5)) {
            restUrl = UAT5_URL;
        } else if (mode.equals(Mode.RELEASE)) {
            restUrl = RELEASE_URL;
        }
        restUrl += END_POINT;
        return restUrl;
    }

    private void assertInitialized() {
        if (!this.initialized) {
            throw new IllegalStateException("The event logging manager must be initialized before being used");
        }
    }

    private void assertAllKeysAreStrings(Map<String, Object> details) {
        if (details == null) {
            return;
        }
        // Only digit-only keys are rejected, so "1a" passes while "12" throws.
        for (String key : details.keySet()) {
            // Disallow all keys that are digits as we can't json serialize them
            if (TextUtils.isDigitsOnly(key)) {
                throw new InvalidParameterException("All event detail keys must be non numerical strings");
            }
        }
    }

    public void enableLogging(boolean enable) {
        Logger.getInstance().enableLogging(enable);
    }

    /**
     * Starts a new session by setting a new session id and resetting the event sequence
     */
    public synchronized void startSession() {
        // A second call keeps the current id and sequence count unchanged.
        if (sessionId == null) {
            sessionId = generateSessionId();
            eventSequenceId = 0;
        } else {
            Logger.getInstance().d("Session already started");
        }
    }

    /**
     * Ends the current session if there is one
     */
    public synchronized void endSession() {
        // Events logged afterward carry no session_id or sequence entries.
        sessionId = null;
        eventSequenceId = 0;
    }

    private String generateSessionId() {
        return UUID.randomUUID().toString();
    }

    private boolean isNetworkAvailable() {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // On API 23 and later only cellular, Wi-Fi or Ethernet transports count; an active network
        // with none of these is treated as unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cm != null) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (networkCapabilities != null) {
                    return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                }
            }
        } else {
            NetworkInfo netInfo = null;
            if (cm != null) {
                netInfo = cm.getActiveNetworkInfo();
            }
            // Older releases rely on the active NetworkInfo reporting that it is connected.
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return String version of android library
     */
    public String getVersion() {
        return VERSION;
    }
}
