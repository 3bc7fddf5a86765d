/*
 * Thin adapter in front of EventTracker for callers that keep event data as a map rather than
 * JSON; it adds nothing else.
 */
package app.live.stream;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sends an event whose data is a map; the map becomes the event's JSONObject.
 */
public final class EventReporter {

    private EventReporter() {
    }

    public static void report(String event, Map<String, Object> data) {
        EventTracker.track(event, new JSONObject(data));
    }
}
