/*
 * Background job that takes a location broadcast and reports it to the server. Work arrives
 * through enqueueWork, and onHandleWork hands the intent to fetchLocation. fetchLocation accepts
 * only the LOCATION_UPDATES action, keeps the first location in mLocation and calls
 * updateLocation. updateLocation posts the latitude and longitude with the agent ID and stored
 * credentials when the device is connected. A response with a body clears the alarmTriggered
 * preference.
 */
package com.norvevo.timesaverzagent.jobintentservice;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.google.android.gms.location.LocationResult;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.StatusResponse;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationUpdateIntentService extends JobIntentService {
    private static final String TAG = LocationUpdateIntentService.class.getSimpleName();
    /**
     * Must equal the action set on the pending intent built in LocationUpdates, or fetchLocation
     * ignores the intent.
     */
    public static final String LOCATION_UPDATES = "com.norvevo.timesaverzagent.broadcastreceiver.START_LOCATION_UPDATE_SERVICE";
    /**
     * Fixed job ID; every enqueue for this class must use the same ID.
     */
    private static final int JOB_ID = 1000;
    private Location mLocation;
    Context context;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, LocationUpdateIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        context = this;
        fetchLocation(intent);
    }

    private void fetchLocation(Intent intent) {
        final String action = intent.getAction();
        if (LOCATION_UPDATES.equals(action)) {
            LocationResult result = LocationResult.extractResult(intent);
            if (result != null) {
                // Only the first location in the result is sent, and mLocation must be set before
                // updateLocation reads it.
                mLocation = result.getLocations().get(0);
                updateLocation();
            }
        }
    }

    private void updateLocation() {
        WebHelper webHelper = new WebHelper(this);
        // With no connection, the location is dropped rather than queued for later.
        if (webHelper.isConnected()) {
            TimesaverzAgentApplication.getV5ApiEndpointInterface().updateAgentLocation(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                    TimesaverzAgentApplication.getAgentID(), mLocation.getLatitude(), mLocation.getLongitude()).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    // Retrofit gives a null body for an unsuccessful HTTP status, so that case
                    // logs a failure and leaves alarmTriggered unchanged.
                    if (response.body() != null) {
                        Log.e(TAG, "Location Updated");
                        TimesaverzAgentSharedPrefs.getEditor().putBoolean("alarmTriggered", false).apply();
                    } else
                        Log.e(TAG, "API failed");
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    if (t != null && t.getMessage() != null)
                        Log.e(TAG, " " + t.getMessage());
                }
            });
        }
    }
}
