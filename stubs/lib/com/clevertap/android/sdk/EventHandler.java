// Stand-in for CleverTap's EventHandler in this project: logs each pushed event. Nothing is sent.
package com.clevertap.android.sdk;

import android.util.Log;

import java.util.Map;

public class EventHandler {

    private static final String TAG = "CleverTapStandIn";

    EventHandler() {
    }

    public void push(String eventName) {
        push(eventName, null);
    }

    public void push(String eventName, Map<String, Object> properties) {
        Log.i(TAG, "event " + eventName + " " + properties);
    }
}
