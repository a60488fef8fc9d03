/*
 * Background task that drains the data store in batches and posts each batch as JSON over HTTPS.
 * run claims a batch through getEventsForSubmission, and send builds a body with device info and
 * the events. postEvents then reports the HTTP outcome to a ResponseListener. On success the
 * listener deletes the batch; on failure it counts the failure, increments the attempt count and
 * releases the batch. Ten failures stop the loop. A per-operation scheduler resets the failure
 * count every cooling period and is shut down when run ends. Each failure is also forwarded to the
 * SendEventsOperationListener.
 */
package com.alrafen.eventlogginglib.internal.service.operations;

import android.os.Build;

import com.alrafen.eventlogginglib.Event;
import com.alrafen.eventlogginglib.internal.Logger;
import com.alrafen.eventlogginglib.internal.ResponseListener;
import com.alrafen.eventlogginglib.internal.service.datastore.EventDataStore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operation used in sending events in background
 */
public class SendEventsOperation implements Runnable {

    private static final String CONTENT_TYPE = "Content-Type";
    private static final String APPLICATION_JSON = "application/json";
    private static final String APPLICATION_KEY = "applicationKey";
    private static final String DEVICE_INFO = "deviceInfo";
    private static final String DEVICE = "device";
    private static final String OS_VERSION = "osVersion";
    private static final String APPLICATION_EVENTS = "applicationEvents";
    private static final String METHOD_POST = "POST";

    private static final String TLS_PROTOCOL = "TLSv1.2";

    /**
     * Seconds between resets of the failure counter; it holds the same 300 used by the service's
     * cooling check.
     */
    private static final long DEFAULT_COOLING_DOWNTIME = 300;

    private EventDataStore dataStore;
    private String restUrl;
    private String applicationKey;
    private int eventCountInBulk;
    private int serviceCallTimeoutInterval;
    /**
     * Written by the thread running run and by the scheduler thread, so it is volatile. The
     * increment in onFailure only happens on the sending thread.
     */
    private volatile int failedSendingCountsInTimeRange;
    private SendEventsOperationListener listener;
    private ScheduledExecutorService resetScheduler;

    public SendEventsOperation(EventDataStore dataStore, String restUrl, String applicationKey, int eventCountInBulk, int serviceCallTimeoutInterval, SendEventsOperationListener listener) {
        this.dataStore = dataStore;
        this.restUrl = restUrl;
        this.applicationKey = applicationKey;
        this.eventCountInBulk = eventCountInBulk;
        // Converts seconds to milliseconds for the connection timeouts; for example, 30 becomes
        // 30000. A value of 0 stays 0, which HttpURLConnection treats as no timeout.
        this.serviceCallTimeoutInterval = serviceCallTimeoutInterval * 1000;
        this.failedSendingCountsInTimeRange = 0;
        this.listener = listener;

        resetScheduler = Executors.newScheduledThreadPool(1);
        // The first reset fires 300 s after construction, then 300 s after each previous reset
        // finishes. Exceptions are caught and logged because an uncaught one would cancel all
        // later runs.
        resetScheduler.scheduleWithFixedDelay(() -> {
            try{
                resetFailedSendingCounts();
            }catch(Exception ex){
                Logger.getInstance().e(ex.getMessage());
            }
        }, DEFAULT_COOLING_DOWNTIME, DEFAULT_COOLING_DOWNTIME, TimeUnit.SECONDS);
    }


    @Override
    public void run() {

        // A failed batch goes back to unclaimed, so a later pass may claim the same rows again.
        // The loop ends when nothing is left to claim, or after 10 failures with no reset in
        // between.
        while (!hotEnoughToStopSending()) {

            List<Event> events = dataStore.getEventsForSubmission(this.eventCountInBulk);

            if (events == null || events.size() == 0)
                break;

            send(events);

            try {
                // Pauses 200 ms between batches; an interrupt is swallowed and the loop continues.
                TimeUnit.MILLISECONDS.sleep(200);
            } catch (InterruptedException e) {
            }

            if (events.size() <= 0)
                break;
        }

        // the failure counter is not needed once this operation has finished
        resetScheduler.shutdown();
    }

    // if there are multiple failures, don't attempt to send events for the couple
    // of minutes
    private boolean hotEnoughToStopSending(){
        // Example: after the tenth onFailure the count is 10 and run stops. If the scheduler
        // resets the count to 0 first, sending continues.
        return failedSendingCountsInTimeRange >= 10;
    }

    /**
     * A connection or write that fails is a failed send, as a failing status is. Exceptions thrown
     * before the connection is opened are only logged, and the claimed events then stay marked
     * submitting until restoreAllSubmittedEvents runs at the next service start.
     */
    private void send(List<Event> events) {
        try {

            Logger.getInstance().d(events.size() + " events will be sent to the server");

            logEvents(events);

            postEvents(buildSubmission(events), new ResponseListener() {
                @Override
                public void onSuccess() {
                    Logger.getInstance().d(events.size() + " events sent to the server");
                    // delete sent events from data store
                    dataStore.deleteSubmittedEvents(events);
                }

                @Override
                public void onFailure() {
                    Logger.getInstance().e("Unable to send events to the server");
                    failedSendingCountsInTimeRange++;
                    dataStore.tryCountAutoIncrease(events);
                    dataStore.restoreSubmittedEvents(events);

                    if (listener != null) {
                        //Eventlogging service is aware of event sending failures
                        listener.eventSendingOperationFailed();
                    }
                }
            });
        } catch (Exception ex) {
            Logger.getInstance().e(ex.getMessage());
        }
    }

    private void logEvents(List<Event> events) {

        if (Logger.getInstance().isLoggingEnabled() && events != null) {
            // Sorts the caller's list in place. With logging on, the batch is therefore posted
            // oldest first; with logging off, it keeps the order returned by the query.
            Collections.sort(events, (event, other) -> Long.compare(event.getTimestamp(), other.getTimestamp()));

            for (Event event : events) {
                Logger.getInstance().d(event.toString());
            }
        }
    }

    private JSONObject buildSubmission(List<Event> events) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(DEVICE_INFO, buildDeviceInfo());
            obj.put(APPLICATION_EVENTS, buildEventData(events));
        } catch (JSONException ex) {
            Logger.getInstance().e(ex.getMessage());
        }
        return obj;
    }

    private JSONObject buildDeviceInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(DEVICE, Build.MODEL);
            obj.put(OS_VERSION, String.format("Android %s", Build.VERSION.RELEASE));
        } catch (JSONException ex) {
            Logger.getInstance().e(ex.getMessage());
        }

        return obj;
    }

    private JSONArray buildEventData(List<Event> events) {
        JSONArray arr = new JSONArray();
        if (events == null)
            return arr;
        for (Event eventInfo : events) {
            arr.put(eventInfo.asJSONObject());
        }
        return arr;
    }

    /**
     * Opens a POST to restUrl using a TLSv1.2 context initialised with the platform default key
     * and trust managers, and sends the application key as a request header. Exceptions raised
     * before the try block propagate to send, which logs them without calling either listener
     * method.
     */
    private void postEvents(JSONObject object, ResponseListener listener) throws NoSuchAlgorithmException, KeyManagementException, IOException {
        SSLContext sslContext = SSLContext.getInstance(TLS_PROTOCOL);
        sslContext.init(null, null, null);
        URL url = new URL(restUrl);
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setSSLSocketFactory(sslContext.getSocketFactory());
        conn.setRequestProperty(CONTENT_TYPE, APPLICATION_JSON);
        conn.setRequestProperty(APPLICATION_KEY, applicationKey);
        conn.setConnectTimeout(this.serviceCallTimeoutInterval);
        conn.setReadTimeout(this.serviceCallTimeoutInterval);
        conn.setDoOutput(true);
        conn.setRequestMethod(METHOD_POST);

        try {
            // getOutputStream already opens the connection, so the connect() call after writing has
            // no further effect. A connection or write that fails counts as a failed send.
            BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
            wr.write(object.toString());
            wr.close();
            conn.connect();
            int status = conn.getResponseCode();
            
            // Only statuses 200 to 299 count as success; for example, 503 reads and logs the error
            // body and then reports failure.
            if (status < 200 || status > 299) {
                //Just for logging purposes to notify server error
                BufferedReader stream = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                StringBuilder errorText = new StringBuilder();
                String line;
                while ((line = stream.readLine()) != null) {
                    errorText.append(line);
                }
                stream.close();

                Logger.getInstance().e(errorText.toString());
                listener.onFailure();

            } else {
                // An exception thrown from onSuccess, such as a failed delete, reaches the catch
                // below and also triggers onFailure, which releases the batch.
                listener.onSuccess();
            }
        } catch (Exception ex) {
            Logger.getInstance().e(ex.getMessage());
            listener.onFailure();
        } finally {
            // Runs on every path, including after a failure callback or an exception.
            conn.disconnect();
        }

    }

    private void resetFailedSendingCounts()
    {
        failedSendingCountsInTimeRange = 0;
    }
}
