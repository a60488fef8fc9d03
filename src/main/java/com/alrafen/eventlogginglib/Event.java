/*
 * Holds one app event and turns it into a JSON object with fixed keys: the name, the timestamp as
 * a decimal string, the label id and a nested details object, plus username and organization id
 * only when they are set. Building the JSON also writes the send-attempt count and, when present,
 * the application version into the details map itself. As a result, the map returned by getDetails
 * gains entries once asJSONObject or toString has run.
 */
package com.alrafen.eventlogginglib;

import com.alrafen.eventlogginglib.internal.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pojo for an app event
 */
public class Event implements Serializable {

    private static final String TRIED_SENDING = "triedSending";

    private static final String APP_VERSION = "appVersion";

    private static final long serialVersionUID = -8626374938680253543L;
    private static final String DETAILS = "details";
    private static final String EVENT_NAME = "eventName";
    private static final String UTC_TIMESTAMP = "UTCtimestamp";
    private static final String PL_ID = "plId";
    private static final String USERNAME = "username";
    private static final String ORG_ID = "orgId";

    private String eventName;
    /**
     * Holds the map passed in by reference; asJSONObject replaces null with an empty HashMap and
     * adds entries to it.
     */
    private Map<String, Object> details;
    /**
     * Not written to the JSON by asJSONObject.
     */
    private long id;

    private String privateLabelId;
    private String applicationVersion;
    private String username;
    private String organizationId;
    private long timestamp;
    /**
     * Goes into the JSON inside details under the triedSending key, not at the top level.
     */
    private long triedSending;

    public Event() {

    }

    public Event(String eventName, Map<String, Object> details) {
        this.eventName = eventName;
        this.details = details;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Map<String, Object> getDetails() {
        return details;
    }

    public void setDetails(Map<String, Object> details) {
        this.details = details;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getPrivateLabelId() {
        return privateLabelId;
    }

    public void setPrivateLabelId(String privateLabelId) {
        this.privateLabelId = privateLabelId;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTriedSending() {
        return triedSending;
    }

    public void setTriedSending(long triedSending) {
        this.triedSending = triedSending;
    }

    public JSONObject asJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put(EVENT_NAME, eventName);
            // Written as a string rather than a number, so 42 becomes "42".
            object.put(UTC_TIMESTAMP, Long.toString(timestamp));
            object.put(PL_ID, privateLabelId);
            // The empty map stays in the field, so later calls and getDetails see it instead of
            // null.
            if (details == null) {
                details = new HashMap<>();
            }
            // Put under a fixed key, so repeated calls overwrite the previous count rather than
            // adding a second one.
            details.put(TRIED_SENDING, triedSending);
            if (applicationVersion != null) {
                details.put(APP_VERSION, applicationVersion);
            }
            // Copies the map's current entries into a new JSONObject, so later changes to details
            // do not reach this object.
            object.put(DETAILS, new JSONObject(details));
            if (username != null) {
                object.put(USERNAME, username);
            }
            if (organizationId != null) {
                object.put(ORG_ID, organizationId);
            }

        } catch (JSONException e) {
            Logger.getInstance().e(e.getMessage());
        }
        return object;
    }

    @Override
    public String toString() {
        // Has the same side effect on details as asJSONObject.
        return asJSONObject().toString();
    }
}
