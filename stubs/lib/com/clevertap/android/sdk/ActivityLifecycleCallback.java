// Stand-in for CleverTap's ActivityLifecycleCallback in this project: registration only
// remembers that it happened and logs it; nothing is tracked or sent.
package com.clevertap.android.sdk;

import android.app.Application;
import android.util.Log;

public class ActivityLifecycleCallback {

    private static final String TAG = "CleverTapStandIn";

    private static boolean registered;

    public static synchronized void register(Application application) {
        registered = true;
        Log.i(TAG, "lifecycle callback registered for " + application.getPackageName());
    }

    /** For tests: whether register was called in this process. */
    public static synchronized boolean isRegistered() {
        return registered;
    }
}
