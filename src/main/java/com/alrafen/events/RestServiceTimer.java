/*
 * Measures keyed operation durations and reports each as a rest_service_execution_time event;
 * start(key) stores the current time in a map on the shared instance and stop(key, ...) consumes
 * it.
 */
package com.alrafen.events;

import com.alrafen.eventlogginglib.EventLoggingManager;

import java.util.HashMap;
import java.util.Map;

public class RestServiceTimer {

    private static RestServiceTimer instance = null;

    public static RestServiceTimer getInstance() {
        if (instance == null) {
            synchronized(RestServiceTimer.class) {
                instance = new RestServiceTimer();
            }
        }
        return instance;
    }

    private Map<String, Long> startTimes = new HashMap<String, Long>();

    private RestServiceTimer(){}

    public void start(String key) {
        startTimes.put(key, System.currentTimeMillis());
    }

    public void stop(String key, boolean send, EventLoggingManager eventLoggingManager) {
        // Keys never started, or already stopped, return here without logging; with send false the
        // entry is removed silently.
        if(!startTimes.containsKey(key)) return;

        if(send) {
            long start = startTimes.get(key);
            // E.g. start at 1000 ms and stop at 1350 ms logs time "350".
            long time = System.currentTimeMillis() - start;

            eventLoggingManager.logEvent(EventNames.REST_SERVICE_EXECUTION_TIME.getName(),
                    EventDetailKeys.SERVICE.getKey(), key,
                    EventDetailKeys.TIME.getKey(), Long.toString(time));
        }

        startTimes.remove(key);
    }

}
