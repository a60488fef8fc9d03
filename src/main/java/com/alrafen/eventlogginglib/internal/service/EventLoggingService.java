/*
 * Queues event saving and sending onto a shared ten-thread pool backed by one EventDataStore.
 * saveEvent wraps its arguments in a SaveEventOperation. tryToSendEvents and sendEvents both queue
 * a SendEventsOperation, which reports each failed post back through eventSendingOperationFailed.
 * That callback records the failure time, and tryToSendEvents then declines to queue a send until
 * the cooling period has passed, while sendEvents ignores it. The bulk-size and timeout setters
 * only affect send operations created after they are called.
 */
package com.alrafen.eventlogginglib.internal.service;

import android.content.Context;

import com.alrafen.eventlogginglib.internal.service.datastore.EventDataStore;
import com.alrafen.eventlogginglib.internal.service.operations.SaveEventOperation;
import com.alrafen.eventlogginglib.internal.service.operations.SendEventsOperation;
import com.alrafen.eventlogginglib.internal.service.operations.SendEventsOperationListener;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Service for performing saving/sending events operations
 */
public class EventLoggingService implements SendEventsOperationListener {

    /**
     * Cooling period in seconds; it is multiplied by 1000 below so it can be compared with
     * millisecond clock values.
     */
    private static final long DEFAULT_COOLING_DOWNTIME = 300;

    private ExecutorService executorService;
    private EventDataStore eventDataStore;
    private volatile long lastFailSendingTime; //when sending events failed we can postpone it for the next couple of minutes
    private String restUrl;
    private String applicationKey;
    private int eventCountInBulk;
    private int serviceCallTimeoutInterval;

    public EventLoggingService(Context applicationContext, String applicationKey, String restUrl) {
        this.applicationKey = applicationKey;
        this.restUrl = restUrl;
        executorService = Executors.newFixedThreadPool(10);
        eventDataStore = new EventDataStore(applicationContext);
        lastFailSendingTime = 0;

        //set all events in "sending" state to "ready for sending" state
        //if apps was killed in process of events sending last time
        eventDataStore.restoreAllSubmittedEvents();

    }

    public void saveEvent(String eventId, Map<String, Object> eventDetails, String privateLabelId, String applicationVersion, String username, String organizationId) {
        Runnable saveRunnable = new SaveEventOperation(eventDataStore, eventId, eventDetails, privateLabelId, applicationVersion, username, organizationId);
        executorService.submit(saveRunnable);
    }

    /**
     * Example: a send fails at time T. A call at T+120 s sees 120000 < 300000 and returns without
     * queuing, while a call at T+301 s queues a send. A value of 0 means no failure has been
     * recorded, so the check is skipped.
     */
    public void tryToSendEvents() {
        // after a failed sending, don't attempt to send events for the couple
        // of minutes
        if (lastFailSendingTime > 0 &&
                Calendar.getInstance().getTimeInMillis() - lastFailSendingTime < DEFAULT_COOLING_DOWNTIME * 1000) {
            return;
        }
        Runnable sendRunnable = new SendEventsOperation(eventDataStore, restUrl, applicationKey, this.eventCountInBulk, this.serviceCallTimeoutInterval, this);
        executorService.submit(sendRunnable);
    }

    /**
     * Unlike tryToSendEvents, this queues a send even inside the cooling period.
     */
    public void sendEvents() {
        Runnable sendRunnable = new SendEventsOperation(eventDataStore, restUrl, applicationKey, this.eventCountInBulk, this.serviceCallTimeoutInterval, this);
        executorService.submit(sendRunnable);
    }

    /**
     * Called on a pool thread by the send operation. The field is volatile so that the next
     * tryToSendEvents on any thread sees the new time.
     */
    @Override
    public void eventSendingOperationFailed() {
        this.lastFailSendingTime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Stays 0 unless set; getEventsForSubmission still claims one event per batch in that case.
     */
    public void setEventCountInBulk(int eventCountInBulk) {
        this.eventCountInBulk = eventCountInBulk;
    }

    /**
     * The value is in seconds; SendEventsOperation multiplies it by 1000 for the connect and read
     * timeouts.
     */
    public void setServiceCallTimeoutInterval(int serviceCallTimeoutInterval) {
        this.serviceCallTimeoutInterval = serviceCallTimeoutInterval;
    }
}
