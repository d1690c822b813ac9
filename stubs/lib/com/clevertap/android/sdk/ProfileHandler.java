// Stand-in for CleverTap's ProfileHandler in this project: logs profile updates. Nothing is sent.
package com.clevertap.android.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

public class ProfileHandler {

    private static final String TAG = "CleverTapStandIn";

    ProfileHandler() {
    }

    public void push(Map<String, Object> profile) {
        Log.i(TAG, "profile " + profile);
    }

    public void setMultiValuesForKey(String key, ArrayList<String> values) {
        Log.i(TAG, "profile " + key + " = " + values);
    }
}
