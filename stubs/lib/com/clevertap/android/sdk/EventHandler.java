// Stand-in for CleverTap's EventHandler in this project: keeps each pushed event (name and
// properties) in memory, in order, and logs it. Nothing is sent.
package com.clevertap.android.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventHandler {

    private static final String TAG = "CleverTapStandIn";

    private final List<String> eventNames = new ArrayList<>();
    private final List<Map<String, Object>> eventProperties = new ArrayList<>();

    EventHandler() {
    }

    public void push(String eventName) {
        push(eventName, null);
    }

    public synchronized void push(String eventName, Map<String, Object> properties) {
        Map<String, Object> copy = properties == null ? new HashMap<String, Object>() : new HashMap<>(properties);
        eventNames.add(eventName);
        eventProperties.add(copy);
        Log.i(TAG, "event " + eventName + " " + copy);
    }

    /** For tests: the pushed event names, oldest first. */
    public synchronized List<String> getPushedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(eventNames));
    }

    /** For tests: the properties of each pushed event (empty when none), same order as the names. */
    public synchronized List<Map<String, Object>> getPushedProperties() {
        return Collections.unmodifiableList(new ArrayList<>(eventProperties));
    }
}
