// Stand-in for CleverTap's ProfileHandler in this project: keeps pushed profile updates and
// multi-value properties in memory and logs them. Nothing is sent.
package com.clevertap.android.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileHandler {

    private static final String TAG = "CleverTapStandIn";

    private final List<Map<String, Object>> profiles = new ArrayList<>();
    private final Map<String, List<String>> multiValues = new HashMap<>();

    ProfileHandler() {
    }

    public synchronized void push(Map<String, Object> profile) {
        Map<String, Object> copy = profile == null ? new HashMap<String, Object>() : new HashMap<>(profile);
        profiles.add(copy);
        Log.i(TAG, "profile " + copy);
    }

    public synchronized void setMultiValuesForKey(String key, ArrayList<String> values) {
        List<String> copy = values == null ? new ArrayList<String>() : new ArrayList<>(values);
        multiValues.put(key, copy);
        Log.i(TAG, "profile " + key + " = " + copy);
    }

    /** For tests: the pushed profile updates, oldest first. */
    public synchronized List<Map<String, Object>> getPushedProfiles() {
        return Collections.unmodifiableList(new ArrayList<>(profiles));
    }

    /** For tests: the last values set for each multi-value key. */
    public synchronized Map<String, List<String>> getMultiValues() {
        return Collections.unmodifiableMap(new HashMap<>(multiValues));
    }
}
