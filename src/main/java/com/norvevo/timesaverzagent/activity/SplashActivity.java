/*
 * Runs at app start. It clears the stored push ID once, applies the saved language and makes sure
 * a current Firebase token is stored. It then reports the push ID and app version to the server.
 * The server's reply decides whether an update dialog appears before startNextActivity routes the
 * agent by the login and registration state saved in shared preferences. On a failed or negative
 * reply the splash still routes onward. After a forced update it stays where it is.
 */
package com.norvevo.timesaverzagent.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.dialog.UpdateDialog;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.LanguageData;
import com.norvevo.timesaverzagent.model.UpdateAppInfoData;
import com.norvevo.timesaverzagent.model.UpdateAppInfoResponse;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    private static final String SCREEN_NAME = "Splash";
    private static final String CLEVERTAP_SCREEN_NAME = "Splash";

    String regID;
    String SENDER_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_splash);

        SharedPreferences spref;
        SharedPreferences.Editor editor;
        spref = TimesaverzAgentSharedPrefs.getInstance();
        // Runs only on the first launch without this flag. Emptying agentPushID makes
        // getRegistrationId return "" below, so a fresh token is fetched when online.
        if (!spref.getBoolean("oldNotificationIDClearedOnce", false)) {
            editor = TimesaverzAgentSharedPrefs.getEditor();
            editor.putString("agentPushID", "");
            editor.putBoolean("oldNotificationIDClearedOnce", true);
            editor.apply();
        }

        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", eventProperties);

        SENDER_ID = getString(R.string.gcm_sender_id);

        //Set language
        LanguageData languageData = new LanguageData();
        // The language defaults to 1 when none is saved, and a saved 0 is also mapped to 1.
        languageData.setLanguageID(TimesaverzAgentSharedPrefs.getInstance().getInt("agentLanguage", 1));

        if (languageData.getLanguageID()==0){
            languageData.setLanguageID(1);
        }

        // languages must hold an entry equal to languageData, since indexOf returns -1 when
        // nothing matches.
        int index = TimesaverzAgentApplication.languages.indexOf(languageData);
        setLocale(TimesaverzAgentApplication.languages.get(index).getLocale());

        // regID is "" when no ID is stored or when it was stored under a different app version.
        regID = getRegistrationId(this);

        if ("".equals(regID)) {
            WebHelper webHelper = new WebHelper(this);
            // A new token is fetched only when a connection is present. Otherwise the next launch
            // tries again.
            if (webHelper.isConnected()) {
                getAndStoreRegistrationId();
            }
        }

        // The server call runs whether or not a token was found, and all routing onward happens in
        // its callbacks.
        updatePushNotifIDAndCheckUpdates (TimesaverzAgentApplication.getAppVersion(this));
    }

    private void getAndStoreRegistrationId () {
        // The token can be null before Firebase has generated one. Then nothing is stored, and the
        // next launch finds no ID and tries again.
        regID = FirebaseInstanceId.getInstance().getToken();

        if (regID != null) {
            storeRegistrationId(this, regID);
        }
    }

    private void storeRegistrationId(Context context, String regID) {
        int appVersion = TimesaverzAgentApplication.getAppVersion(context);
        SharedPreferences.Editor editor;
        editor = TimesaverzAgentSharedPrefs.getEditor();
        editor.putString("agentPushID", regID);
        // The version is saved next to the ID so getRegistrationId can discard the ID after an app
        // update.
        editor.putInt("agentAppVersion", appVersion);
        editor.apply();
    }

    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = TimesaverzAgentSharedPrefs.getInstance();
        String registrationId = prefs.getString("agentPushID", "");
        if (registrationId.isEmpty()) {
            Log.e("GCM", "Registration not found.");
            return "";
        }
        // If the app version changed since the ID was stored, treat it as missing
        int registeredVersion = prefs.getInt("agentAppVersion", 0);
        int currentVersion = TimesaverzAgentApplication.getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * Routing order matters. Onboarded and logged-in agents below registration step 5 go back to
     * registration. Agents at step 5 or later need blocked status 0 and a recharge amount above 0
     * to load data; otherwise they wait for approval. Other agent types go straight to data
     * loading. Not logged in goes to login, and no onboarding goes to onboarding. Splash always
     * finishes. Data loading gets the link that started the app, if any, to hand on to HomeActivity.
     */
    public void startNextActivity(){
        SharedPreferences spref = TimesaverzAgentSharedPrefs.getInstance();
        Intent nextActivityIntent;

        if (spref.getBoolean("onboardingDone", false) && spref.getBoolean("LoggedIn", false)) {
            // A missing agentType counts as "agent", and the comparison ignores case.
            if (spref.getString("agentType", "agent").equalsIgnoreCase("agent")) {
                if (spref.getInt("agentRegistrationStep", 0) < 5) {
                    nextActivityIntent = new Intent();
                    nextActivityIntent.setClass(SplashActivity.this, RegistrationActivity.class);
                    startActivity(nextActivityIntent);
                }
                else {
                    // Missing values default to blocked status 0 and recharge 0.0. So an agent at
                    // step 5 with no saved recharge goes to AwaitingApprovalActivity, not data
                    // loading.
                    if (spref.getInt("agentBlockedStatus", 0) == 0 && (spref.getFloat("agentRechargeAmount", 0.0f) > 0.0f)) {
                        nextActivityIntent = new Intent(getIntent().getAction(), getIntent().getData());
                        nextActivityIntent.setClass(SplashActivity.this, DataLoadingActivity.class);
                        startActivity(nextActivityIntent);
                    } else {
                        nextActivityIntent = new Intent();
                        nextActivityIntent.setClass(SplashActivity.this, AwaitingApprovalActivity.class);
                        startActivity(nextActivityIntent);
                    }

                }
            } else {
                nextActivityIntent = new Intent(getIntent().getAction(), getIntent().getData());
                nextActivityIntent.setClass(SplashActivity.this, DataLoadingActivity.class);
                startActivity(nextActivityIntent);
            }
        } else if(spref.getBoolean("onboardingDone", false) && !spref.getBoolean("LoggedIn", false)) {
            nextActivityIntent = new Intent();
            nextActivityIntent.setClass(SplashActivity.this, LoginActivity.class);
            startActivity(nextActivityIntent);
        } else {
            nextActivityIntent = new Intent();
            nextActivityIntent.setClass(SplashActivity.this, OnboardingActivity.class);
            startActivity(nextActivityIntent);
        }

        // Called after whichever activity was started, so the splash never stays on the back
        // stack.
        finish();
    }


    /**
     * Sends the agent ID, the platform "android", the stored push ID and the given version in one
     * request. The reply also carries the update status.
     */
    public void updatePushNotifIDAndCheckUpdates (long appVersion){
        Call<UpdateAppInfoResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface().updatePushIDAndCheckUpdates(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),  (TimesaverzAgentApplication.getAgentID()), "android", TimesaverzAgentApplication.getAgentPushNotifID(), appVersion);
        call.enqueue(new retrofit2.Callback<UpdateAppInfoResponse>() {
            @Override
            public void onResponse(Call<UpdateAppInfoResponse> call, Response<UpdateAppInfoResponse> response) {
                // isDestroyed exists only from API 17. Older devices check isFinishing alone. A
                // reply that reaches a finishing screen is ignored, so it starts no second
                // activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!isDestroyed() && !isFinishing()) {
                        UpdateAppInfoResponse updateAppInfoResponse = response.body();
                        if (updateAppInfoResponse != null && updateAppInfoResponse.getStatus()) {
                            UpdateAppInfoData data = updateAppInfoResponse.getData();
                            // Routes on when the data or update status is absent or no update is
                            // available. Otherwise it shows the dialog with the server's forced
                            // flag.
                            if (data == null || data.getUpdateStatus() == null || !data.getUpdateStatus().getIfUpdateAvailable()) {
                                startNextActivity();
                            } else {
                                showUpdateDialog(data.getUpdateStatus().getIfForcedUpdate());
                            }
                        } else {
                            // A null body or a false status still routes on, so server errors do
                            // not hold the agent on the splash.
                            startNextActivity();
                        }
                    }
                }
                else {
                    if (!isFinishing()) {
                        UpdateAppInfoResponse updateAppInfoResponse = response.body();
                        if (updateAppInfoResponse != null && updateAppInfoResponse.getStatus()) {
                            UpdateAppInfoData data = updateAppInfoResponse.getData();
                            if (data == null || data.getUpdateStatus() == null || !data.getUpdateStatus().getIfUpdateAvailable()) {
                                startNextActivity();
                            } else {
                                showUpdateDialog(data.getUpdateStatus().getIfForcedUpdate());
                            }
                        } else {
                            startNextActivity();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateAppInfoResponse> call, Throwable t) {
                // A network failure also routes on, so startup works without the update check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!isDestroyed() && !isFinishing()) {
                        startNextActivity();
                    }
                }
                else {
                    if (!isFinishing()) {
                        startNextActivity();
                    }
                }
            }
        });
    }

    void showUpdateDialog (boolean isForcedUpdate) {
        if (isForcedUpdate) {
            // The dismiss callback is empty, and the dialog cannot be cancelled, so a forced
            // update leaves the agent on the splash without routing.
            final UpdateDialog updateDialog = new UpdateDialog(true, new UpdateDialog.OnUpdateDialogDismissInterface() {
                @Override
                public void onDialogDismiss() {

                }
            });
            updateDialog.setCancelable(false);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(updateDialog, "Update Dialog");
            // commitAllowingStateLoss lets the dialog be added from the async callback even after
            // onSaveInstanceState, where commit would throw.
            fragmentTransaction.commitAllowingStateLoss();
        }
        else {
            final UpdateDialog updateDialog = new UpdateDialog(false, new UpdateDialog.OnUpdateDialogDismissInterface() {
                @Override
                public void onDialogDismiss() {
                    // Dismissing an optional update continues to the normal routing.
                    startNextActivity();
                }
            });
            updateDialog.setCancelable(true);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(updateDialog, "Update Dialog");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Replaces the locale in this activity's resource configuration. It runs after setContentView,
     * so text already inflated in the splash layout keeps its earlier strings.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }
}
