package com.norvevo.timesaverzagent.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvevo.timesaverzagent.jobintentservice.LocationUpdateIntentService;
import com.norvevo.timesaverzagent.location.LocationUpdates;

/**
 * The alarm set from today's jobs starts a fused location request; the location results of that
 * request are handed to LocationUpdateIntentService, which sends them to the server.
 */
public class LocationRequestAndUpdateReceiver extends BroadcastReceiver {

    public static final String START_LOCATION_REQUEST = "com.norvevo.timesaverzagent.broadcastreceiver.START_LOCATION_REQUEST";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (START_LOCATION_REQUEST.equals(intent.getAction())) {
            new LocationUpdates(context, false);
        } else if (LocationUpdateIntentService.LOCATION_UPDATES.equals(intent.getAction())) {
            LocationUpdateIntentService.enqueueWork(context, intent);
        }
    }
}
