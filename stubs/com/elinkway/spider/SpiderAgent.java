/*
 * Each onEvent becomes one info log line: the event name, a space, then the properties' JSON text,
 * the form StubService.events parses back. getContext stays null until init.
 */
package com.elinkway.spider;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the analytics SDK, which can't be had here. It keeps the host's context and writes
 * each event to the log (tag "SpiderAgent") instead of sending it.
 */
public final class SpiderAgent {
    private static Context context;

    private SpiderAgent() {
    }

    public static Context getContext() {
        return context;
    }

    public static void init(Context context) {
        SpiderAgent.context = context.getApplicationContext();
    }

    public static void onEvent(String event, JSONObject properties) {
        Log.i("SpiderAgent", event + " " + properties);
    }
}
