// Stand-in for CleverTap's ActivityLifecycleCallback in this project: registration is only
// logged; nothing is tracked or sent.
package com.clevertap.android.sdk;

import android.app.Application;
import android.util.Log;

public class ActivityLifecycleCallback {

    private static final String TAG = "CleverTapStandIn";

    public static synchronized void register(Application application) {
        Log.i(TAG, "lifecycle callback registered for " + application.getPackageName());
    }
}
