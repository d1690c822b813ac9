package com.norvevo.timesaverzagent;

import android.app.PendingIntent;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays Play services' fused location provider, which the test host lacks: it keeps the last
 * request for updates and the PendingIntent the results would be sent to.
 */
@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {

    static LocationRequest lastRequest;
    static PendingIntent lastIntent;

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent intent) {
        lastRequest = request;
        lastIntent = intent;
        return Tasks.forResult(null);
    }
}
