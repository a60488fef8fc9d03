/*
 * Exercises EventLoggingManager against its EventDataStore database and the StandInServer. Logging
 * stores an event with its details, sending delivers it and empties the store, and a send the
 * server refuses leaves it stored. The manager's writes and sends are not awaited, so the tests
 * poll or sleep before reading either side.
 */
package com.alrafen.eventlogginglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.alrafen.eventlogginglib.internal.service.datastore.EventDataStore;
import com.alrafen.events.EventNames;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EventLoggingManagerTest {

    private static final String KEY = "standin-application-key";

    private final Context context = RuntimeEnvironment.getApplication();

    private EventLoggingManager manager(String applicationKey) {
        EventLoggingManager manager = new EventLoggingManager();
        // Uses mode TEST1 with "7" as the private label id, which events later carry as their
        // private label id and as plId.
        manager.initialize(context, EventLoggingManager.Mode.TEST1, "7", applicationKey);
        manager.setApplicationVersion("1.5 (7)");
        return manager;
    }

    private static List<Event> pending(EventDataStore dataStore) throws InterruptedException {
        List<Event> events = null;
        // Polls every 50 ms, up to 100 times (about five seconds), while the store returns null.
        // The store returns null when it holds nothing for submission.
        for (int i = 0; i < 100 && events == null; i++) {
            Thread.sleep(50);
            events = dataStore.getEventsForSubmission(20);
        }
        return events;
    }

    @Test
    public void loggedEventIsStoredWithItsDetails() throws Exception {
        // Details are passed as name and value pairs after the event name.
        manager(KEY).logEvent(EventNames.LOGIN.getName(), "user_name", "dealer", "dropped");

        // A second EventDataStore on the same context reads the events the manager stored.
        List<Event> events = pending(new EventDataStore(context));
        assertNotNull(events);
        assertEquals(1, events.size());
        Event event = events.get(0);
        assertEquals(EventNames.LOGIN.getName(), event.getEventName());
        assertEquals("7", event.getPrivateLabelId());
        assertEquals("dealer", event.getDetails().get("user_name"));
        assertEquals("1.5 (7)", event.getDetails().get("appVersion"));
    }

    @Test
    public void storedEventsAreSentToTheServerAndLeaveTheStore() throws Exception {
        StandInServer server = StandInServer.start();
        int before = server.events().size();
        EventLoggingManager manager = manager(KEY);
        manager.logEvent(EventNames.SCAN_SUCCESS.getName(), "vin", "1GNKVGKD4EJ123456");
        // Gives the logged event time to reach the store before sending.
        Thread.sleep(300);
        manager.sendEvents();

        // Waits until the server holds more events than it did before the test.
        for (int i = 0; i < 100 && server.events().size() == before; i++) {
            Thread.sleep(50);
        }
        JSONObject received = server.events().get(server.events().size() - 1);
        assertEquals(EventNames.SCAN_SUCCESS.getName(), received.getString("eventName"));
        assertEquals("7", received.getString("plId"));
        assertEquals("1GNKVGKD4EJ123456", received.getJSONObject("details").getString("vin"));
        assertEquals("1.5 (7)", received.getJSONObject("details").getString("appVersion"));
        assertNotNull(received.getJSONObject("deviceInfo").getString("osVersion"));
        Thread.sleep(200);
        // After a successful send the event is gone, so the store has nothing left to submit.
        assertNull(new EventDataStore(context).getEventsForSubmission(20));
    }

    @Test
    public void eventsRefusedByTheServerStayStored() throws Exception {
        StandInServer server = StandInServer.start();
        int before = server.events().size();
        EventLoggingManager manager = manager("wrong-key");
        manager.logEvent(EventNames.LOGIN.getName());
        Thread.sleep(300);
        manager.sendEvents();
        // There is no arrival to wait for here, so the test waits a fixed time instead.
        Thread.sleep(1500);

        assertEquals(before, server.events().size());
        // Counts rows in the Events table directly: the one logged event must still be there.
        android.database.Cursor stored = new EventDataStore(context).getDatabase().rawQuery("select count(*) from Events", null);
        stored.moveToFirst();
        assertEquals(1, stored.getInt(0));
        stored.close();
    }
}
