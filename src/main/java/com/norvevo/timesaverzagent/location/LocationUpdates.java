/*
 * Starts or stops periodic location updates that arrive as broadcasts. The constructor does all
 * the work. With removeLocationUpdates false it builds a request from stored preferences and
 * registers it with the fused provider; otherwise it unregisters. Both paths use the pending
 * intent from getPendingIntent, which targets LocationRequestAndUpdateReceiver with the action
 * that LocationUpdateIntentService accepts.
 */
package com.norvevo.timesaverzagent.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.norvevo.timesaverzagent.broadcastreceiver.LocationRequestAndUpdateReceiver;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

public class LocationUpdates
{
    private String TAG = LocationUpdates.class.getCanonicalName();
    private LocationRequest mLocationRequest;
    private FusedLocationProviderClient mFusedLocationClient;
    private PendingIntent pendingIntent;
    private SharedPreferences preferences;
    private Context context;

    public LocationUpdates(Context context, boolean removeLocationUpdates)
    {
        this.context = context;
        preferences = TimesaverzAgentSharedPrefs.getInstance();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        if (!removeLocationUpdates)
        {
            createLocationRequest();
            requestLocationUpdates();
        }
        else
            removeLocationUpdates();
    }

    private void createLocationRequest()
    {
        mLocationRequest = new LocationRequest();
        // Intervals come from preferences and default to 300000 ms, five minutes, when the keys
        // are absent.
        mLocationRequest.setInterval(preferences.getLong("updateInterval", 1000 * 60 * 5));
        mLocationRequest.setFastestInterval(preferences.getLong("fastestUpdateInterval", 1000 * 60 * 5));
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Updates stop on their own after the stored expireTime, by default 5400000 ms, which is
        // 90 minutes.
        mLocationRequest.setExpirationDuration(preferences.getLong("expireTime", 1000 * 60 * 90));
    }

    @SuppressLint("MissingPermission")
    private void requestLocationUpdates()
    {
        try
        {
            Log.i(TAG, "Starting location updates");
            Log.e(TAG, "here again before starting the location");
            // The field is still null on the constructor path, so a new pending intent is built
            // here.
            if (pendingIntent != null)
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, pendingIntent);
            else
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, getPendingIntent());
        }
        catch (SecurityException se)
        {
            // A missing location permission ends here: the stack trace is printed and no updates
            // are registered.
            se.printStackTrace();
        }
    }

    private void removeLocationUpdates()
    {
        // Removal works from a new instance because the rebuilt pending intent has the same
        // component, action and request code 0, so it matches the one used at registration.
        if (pendingIntent != null)
            mFusedLocationClient.removeLocationUpdates(pendingIntent);
        else
            mFusedLocationClient.removeLocationUpdates(getPendingIntent());
    }

    private PendingIntent getPendingIntent()
    {
        Intent intent = new Intent(context, LocationRequestAndUpdateReceiver.class);
        intent.setAction("com.norvevo.timesaverzagent.broadcastreceiver.START_LOCATION_UPDATE_SERVICE");
        // FLAG_UPDATE_CURRENT reuses an existing matching pending intent and replaces its extras.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }
}
