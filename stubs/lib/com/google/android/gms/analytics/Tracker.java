// Stand-in for Google Analytics' Tracker in this project: keeps each sent hit in memory (with
// the screen name set at the time) and logs it. Nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "AnalyticsStandIn";

    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> copy = hit == null ? new HashMap<String, String>() : new HashMap<>(hit);
        copy.put("trackingId", trackingId);
        if (screenName != null && !copy.containsKey("screenName")) {
            copy.put("screenName", screenName);
        }
        hits.add(copy);
        Log.i(TAG, "hit " + copy);
    }

    /** For tests: the hits sent through this tracker, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(new ArrayList<>(hits));
    }
}
