// Stand-in for Fabric in this project: with() records the kits it is given; nothing else
// happens (no crash reporting, no network).
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static final String TAG = "FabricStandIn";

    private static Fabric instance;

    private final List<Kit> kits = new ArrayList<>();

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        if (kits != null) {
            instance.kits.addAll(Arrays.asList(kits));
            Log.i(TAG, "kits recorded: " + kits.length);
        }
        return instance;
    }

    /** For tests: the kits recorded so far in this process. */
    public synchronized List<Kit> getKits() {
        return Collections.unmodifiableList(new ArrayList<>(kits));
    }
}
