/*
 * Single exit for tracked events: every event, such as PromotionManager's AdClose, passes through
 * track to SpiderAgent.onEvent unchanged.
 */
package app.live.stream;

import com.elinkway.spider.SpiderAgent;

import org.json.JSONObject;

/**
 * Sends an event with its properties to the analytics SDK.
 */
public final class EventTracker {

    private EventTracker() {
    }

    public static void track(String event, JSONObject properties) {
        SpiderAgent.onEvent(event, properties);
    }
}
