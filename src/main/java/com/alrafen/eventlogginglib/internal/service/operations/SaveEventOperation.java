/*
 * Background task that turns the arguments passed to saveEvent into an Event and writes it to the
 * data store. The constructor only keeps the references. The timestamp is taken when run executes
 * on the pool thread, not when the task was queued.
 */
package com.alrafen.eventlogginglib.internal.service.operations;

import com.alrafen.eventlogginglib.Event;
import com.alrafen.eventlogginglib.internal.Logger;
import com.alrafen.eventlogginglib.internal.service.datastore.EventDataStore;

import java.util.Calendar;
import java.util.Map;

/**
 * Operation used in saving event in background
 */
public class SaveEventOperation implements Runnable {
    private EventDataStore dataStore;
    private String eventName;
    private Map<String, Object> details;
    private String applicationVersion;
    private String organizationId;
    private String username;
    private String privateLabelId;


    public SaveEventOperation(EventDataStore dataStore, String eventName, Map<String, Object> details, String privateLabelId, String applicationVersion, String username, String organizationId) {
        this.dataStore = dataStore;
        this.eventName = eventName;
        this.details = details;
        this.privateLabelId = privateLabelId;
        this.applicationVersion = applicationVersion;
        this.username = username;
        this.organizationId = organizationId;
    }

    @Override
    public void run() {

        Event event = new Event(eventName, details);
        // Wall-clock time in milliseconds; the send log later sorts events by this value.
        event.setTimestamp(Calendar.getInstance().getTimeInMillis());
        // privateLabelId is set even when null. The next three fields are only set when present;
        // otherwise they keep whatever the Event constructor gave them.
        event.setPrivateLabelId(privateLabelId);
        if (applicationVersion != null) {
            event.setApplicationVersion(applicationVersion);
        }
        if (username != null) {
            event.setUsername(username);
        }
        if (organizationId != null) {
            event.setOrganizationId(organizationId);
        }
        Logger.getInstance().d("Saving event: " + event.toString());
        dataStore.writeEvent(event);

    }
}
