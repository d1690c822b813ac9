/*
 * Keeps the server's copy of this device's Firebase push token current: when Firebase issues a new
 * token, it is saved to shared preferences and then reported through an asynchronous update call
 * along with the agent ID, the platform "android" and the app version.
 */
package com.norvevo.timesaverzagent.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.model.UpdateAppInfoResponse;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "InstanceIDService";

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // and this save happens before updatePushNotifID builds its request.
        TimesaverzAgentSharedPrefs.getEditor().putString("agentPushID", token).apply();
        updatePushNotifID();
    }

    public void updatePushNotifID() {
        Call<UpdateAppInfoResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface().updatePushIDAndCheckUpdates(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID(),
                "android", TimesaverzAgentApplication.getAgentPushNotifID(), TimesaverzAgentApplication.getAppVersion(this));
        call.enqueue(new Callback<UpdateAppInfoResponse>() {
            @Override
            public void onResponse(Call<UpdateAppInfoResponse> call, Response<UpdateAppInfoResponse> response) {
                // Nothing to do on success
            }

            @Override
            public void onFailure(Call<UpdateAppInfoResponse> call, Throwable t) {
                // Failures are only logged, and no retry is made here.
                Log.e(TAG, t.getMessage() + " ", t);
            }
        });
    }
}
