package com.alrafen.eventlogginglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.alrafen.eventlogginglib.internal.service.datastore.EventDataStore;
import com.alrafen.events.EventNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventLoggingManagerTest {

    @Test
    public void loggedEventIsStoredWithItsDetails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EventLoggingManager manager = new EventLoggingManager();
        manager.initialize(context, EventLoggingManager.Mode.RELEASE, "7", "key");
        manager.setApplicationVersion("1.5 (7)");

        manager.logEvent(EventNames.LOGIN.getName(), "user_name", "dealer", "dropped");

        EventDataStore dataStore = new EventDataStore(context);
        List<Event> events = null;
        for (int i = 0; i < 100 && events == null; i++) {
            Thread.sleep(50);
            events = dataStore.getEventsForSubmission(20);
        }
        assertNotNull(events);
        assertEquals(1, events.size());
        Event event = events.get(0);
        assertEquals(EventNames.LOGIN.getName(), event.getEventName());
        assertEquals("7", event.getPrivateLabelId());
        assertEquals("dealer", event.getDetails().get("user_name"));
        assertEquals("1.5 (7)", event.getDetails().get("appVersion"));
    }
}
