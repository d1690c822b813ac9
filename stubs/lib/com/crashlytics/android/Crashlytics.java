// Stand-in for Crashlytics in this project: a Kit that does nothing; Fabric.with records it.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
