/*
 * Shows a looping splash of service pictures and captions while it fetches the agent's start-up
 * data from the init API, then moves on to the home screen. onCreate picks a random starting
 * picture, starts the shrink animation and sends the first request. After that, the shrink and
 * enlarge listeners alternate, and each shrink end advances the shared startPosition and loadCount
 * before the next enlarge begins. A successful response writes agent fields into shared
 * preferences, copies counts, flags and the sidebar menu onto the incoming intent, starts
 * HomeActivity with it and finishes. No connection, a call failure, an empty body or a false
 * status all show the connection-failed view, whose retry button sends the request again.
 */
package com.norvevo.timesaverzagent.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.AgentDetailsData;
import com.norvevo.timesaverzagent.model.AgentIdentityData;
import com.norvevo.timesaverzagent.model.AgentSkillsData;
import com.norvevo.timesaverzagent.model.InitAgentData;
import com.norvevo.timesaverzagent.model.InitAgentResponse;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DataLoadingActivity extends AppCompatActivity {

    /**
     * Drawable for each caption in texts; both arrays are read with the same index, so they must
     * keep the same length and order.
     */
    int images[] = {R.drawable.ic_30, R.drawable.ic_3, R.drawable.ic_10, R.drawable.ic_16,
            R.drawable.ic_21, R.drawable.ic_23, R.drawable.ic_35, R.drawable.ic_27 };
    String texts[] = {"Killing pests...", "Sparkling cars...", "Cleaning and repairing fridge...",
            "Painting homes...", "Repairing appliances...", "Cleaning sofas...",
            "Waterproofing walls and ceilings...", "Making windows spotless..."};

    LinearLayout connectionFailedView;
    LinearLayout loadingView;
    ImageView image, noConnectionImage;
    TextView text, noConnectionText;
    Button retryBtn;
    Animation animationEnlarge, animationShrink;
    /**
     * Index of the next picture and caption to show; the shrink listener wraps it to zero once it
     * reaches the array length.
     */
    int startPosition;
    /**
     * Number of picture changes so far; once it reaches 100 the shrink listener no longer starts
     * the enlarge animation, which ends the cycle.
     */
    int loadCount = 0;
    /**
     * Read from preferences with a default of agent; profile info is sent to CleverTap only when
     * it equals agent, ignoring case.
     */
    String agentType;
    SharedPreferences sharedPreferences;
    private static final String SCREEN_NAME = "Data Loading";
    private static final String TAG = DataLoadingActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_loading);

        // Sending screen name to Google Analytics.
        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        sharedPreferences = TimesaverzAgentSharedPrefs.getInstance();
        agentType = sharedPreferences.getString("agentType", "agent");

        loadingView = (LinearLayout) findViewById(R.id.loading_layout);
        connectionFailedView = (LinearLayout) findViewById(R.id.connection_failed_container);
        noConnectionText = (TextView) findViewById(R.id.title);
        noConnectionImage = (ImageView) findViewById(R.id.connection_failed_image);
        text = (TextView) findViewById(R.id.textView);
        image = (ImageView) findViewById(R.id.imageList);
        retryBtn = (Button) findViewById(R.id.retry_button);

        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying the agent data loading.
                startDataLoading();
            }
        });

        // Random index from 0 to length-1 for the first picture. With eight entries, a draw of 7
        // shows the last pair and the index then becomes 8, which the shrink listener wraps back
        // to 0.
        startPosition = new Random().nextInt(images.length);
        image.setImageResource(images[startPosition]);
        text.setText(texts[startPosition]);
        if(startPosition == texts.length) {
            startPosition = 0;
        }else{
            startPosition += 1;
        }

        animationEnlarge = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enlarge);
        animationShrink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shrink);
        animationEnlarge.setAnimationListener(animationEnlargeListener);
        animationShrink.setAnimationListener(animationShrinkListener);
        // Starting with shrink means the first callback is the shrink end, which swaps in the next
        // picture before enlarging. The data request below runs alongside the animation.
        loadingView.startAnimation(animationShrink);
        startDataLoading();
    }

    /**
     * Once the picture has grown, waits 500 ms before shrinking it again, so each picture stays at
     * full size briefly.
     */
    Animation.AnimationListener animationEnlargeListener = new Animation.AnimationListener()
    {

        @Override
        public void onAnimationEnd(Animation arg0) {
            // The Handler is created inside a listener callback on the UI thread, so the delayed
            // shrink also runs on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.startAnimation(animationShrink);
                }
            }, 500);
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationStart(Animation arg0) {
        }

    };

    Animation.AnimationListener animationShrinkListener = new Animation.AnimationListener()
    {

        @Override
        public void onAnimationEnd(Animation arg0) {
            // Loop guard: at 100 changes no new enlarge is started, so the picture cycle stops
            // even if loading is still under way.
            if(loadCount < 100) {
                // Wrap before reading so the index stays inside both arrays; for example, 8
                // becomes 0 with eight entries.
                if(startPosition >= texts.length){
                    startPosition = 0;
                }
                image.setImageResource(images[startPosition]);
                text.setText(texts[startPosition]);
                startPosition++;
                loadCount++;
                loadingView.startAnimation(animationEnlarge);
            }
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationStart(Animation arg0) {
        }

    };

    /**
     * Starting data loading.
     */
    private void startDataLoading() {
        // Single entry point for the load, used by both onCreate and the retry button.
        updateAgentInitDetails();
    }

    /**
     * Calling agent details init API.
     */
    private void updateAgentInitDetails() {
        // Connectivity is checked first; without it no request is made and the failure view is
        // shown at once.
        WebHelper webHelper = new WebHelper(this);
        boolean isConnected = webHelper.isConnected();
        if (isConnected) {
            showLoaderView();
            // Sends basic-auth credentials, the agent ID, the platform string android and the push
            // notification ID. The call is asynchronous, and Retrofit delivers the callbacks on
            // the main thread, so they can update views directly.
            Call<InitAgentResponse> initAgentAPICall = TimesaverzAgentApplication.getV5ApiEndpointInterface()
                    .initAgentData(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID(), "android",
                            TimesaverzAgentApplication.getAgentPushNotifID());
            initAgentAPICall.enqueue(new Callback<InitAgentResponse>() {
                @Override
                public void onResponse(Call<InitAgentResponse> call, Response<InitAgentResponse> response) {
                    // Retrofit gives a null body for an unsuccessful HTTP response; that case,
                    // like a false status, falls through to the failure view.
                    if (response.body() != null) {
                        InitAgentResponse initAgentResponse = response.body();
                        if (initAgentResponse.isStatus()) {
                            InitAgentData data = initAgentResponse.getData();
                            AgentIdentityData agentIdentityData = data.getIdentity();
                            // Substitutes an empty identity so the bio and verification URL writes
                            // below can still call its getters.
                            if (agentIdentityData == null) {
                                agentIdentityData = new AgentIdentityData();
                            }
                            AgentDetailsData agentDetailsData = data.getAgentDetailsForCleverTap().getAgentDetails();
                            AgentSkillsData agentSkillsData = data.getAgentDetailsForCleverTap().getSkillDetails();
                            // Profile sync needs both detail parts. The email is read from
                            // preferences as stored before this response, because the edits below
                            // are not yet applied.
                            if (agentDetailsData != null && agentSkillsData != null && agentType.equalsIgnoreCase("agent")) {
                                TimesaverzAgentApplication.sendCleverTapProfileInfo(agentDetailsData.getAgentID(), agentDetailsData.getAgentName(),
                                        agentDetailsData.getAgentMobileNumber(), sharedPreferences.getString("agentEmailAddress", ""),
                                        agentDetailsData.getAgentDevice(), agentDetailsData.getAgentRechargeAmount(), agentDetailsData.getCityName(),
                                        agentSkillsData.getSupercategories(), agentSkillsData.getCategories(), agentSkillsData.getSubcategories(),
                                        agentSkillsData.getServiceName());
                            }
                            // Reuses the intent that launched this screen, retargeted to
                            // HomeActivity, so any extras it already carried are passed on along
                            // with the new ones.
                            Intent firstTime = getIntent();
                            firstTime.setClass(DataLoadingActivity.this, HomeActivity.class);
                            SharedPreferences.Editor editor = TimesaverzAgentSharedPrefs.getEditor();
                            // Each field is written only when present (a non-empty string or
                            // non-zero number), so a blank value leaves the earlier stored value
                            // in place. The recharge amount is written whenever details exist.
                            if ( agentDetailsData != null  ) {
                                if (agentDetailsData.getAgentMobileNumber() != null && !agentDetailsData.getAgentMobileNumber().isEmpty()) {
                                    editor.putString("agentMobileNumber", agentDetailsData.getAgentMobileNumber());
                                }
                                if (agentDetailsData.getAgentID() != 0) {
                                    editor.putInt("agentID", agentDetailsData.getAgentID());
                                }
                                if (agentDetailsData.getAgentName() != null && !agentDetailsData.getAgentName().isEmpty()) {
                                    editor.putString("agentFullName", agentDetailsData.getAgentName());
                                }
                                if (agentDetailsData.getEmailID() != null && !agentDetailsData.getEmailID().isEmpty()) {
                                    editor.putString("agentEmailAddress", agentDetailsData.getEmailID());
                                }
                                if (agentDetailsData.getAgentLanguage() != 0) {
                                    editor.putInt("agentLanguage", agentDetailsData.getAgentLanguage());
                                }
                                if (agentDetailsData.getCityID() != 0 ) {
                                    editor.putInt("cityID", agentDetailsData.getCityID());
                                }
                                editor.putFloat("agentRechargeAmount", agentDetailsData.getAgentRechargeAmount());
                            }
                            // Notification count, bio and verification URL are written whether or
                            // not agent details were present.
                            editor.putInt("notificationsCount", data.getNotificationCount());
                            editor.putString("agentBio", agentIdentityData.getAgentBio());
                            editor.putString("agentVerificationURL", agentIdentityData.getUrl());
                            editor.apply();
                            // Menu, job counts and section flags go only into the intent, not into
                            // preferences.
                            firstTime.putParcelableArrayListExtra("sidebarMenuList", data.getSidebarMenu());
                            firstTime.putExtra("todayJobsCount", data.getTodayJobsCount());
                            firstTime.putExtra("availableJobsCount", data.getAvailableJobsCount());
                            firstTime.putExtra("jobRatingCount", data.getJobRatingCount());
                            firstTime.putExtra("showB2BJobs", data.shouldShowB2BSection());
                            firstTime.putExtra("showB2CJobs", data.shouldShowB2CSection());
                            firstTime.putExtra("showNotificationToggle", data.isNotificationsEnabled());
                            startActivity(firstTime);
                            // Records that init data has loaded at least once, using its own
                            // editor and apply after the home screen has been started.
                            TimesaverzAgentSharedPrefs.getEditor().putBoolean("dataLoadedOnce", true).apply();
                            // Finishing removes the splash from the back stack, so pressing back
                            // on the home screen does not return here.
                            finish();
                        } else {
                            reloadLayout();
                        }
                    } else {
                        reloadLayout();
                    }
                }

                @Override
                public void onFailure(Call<InitAgentResponse> call, Throwable t) {
                    if (t != null && t.getMessage() != null) {
                        Log.e(TAG, " " + t.getMessage(), t);
                    }
                    reloadLayout();
                }
            });
        } else {
            reloadLayout();
        }
    }

    /**
     * Showing the data loading view.
     */
    private void showLoaderView() {
        // Restores the splash views that reloadLayout hid; it does not itself start any animation.
        loadingView.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);
        image.setVisibility(View.VISIBLE);
        connectionFailedView.setVisibility(View.GONE);
    }

    /**
     * Showing the connection error views.
     */
    private void reloadLayout() {
        loadingView.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        // Clears the running shrink or enlarge animation from the loading view as it is hidden.
        loadingView.clearAnimation();
        connectionFailedView.setVisibility(View.VISIBLE);
    }

}
