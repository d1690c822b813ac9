// Stand-in for Fabric in this project: with() only logs the kits it is given; no crash
// reporting, no network.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "FabricStandIn";

    private static final Fabric instance = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        Log.i(TAG, "kits: " + kits.length);
        return instance;
    }
}
