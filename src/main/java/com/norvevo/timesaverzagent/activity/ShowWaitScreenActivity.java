/*
 * Shows a waiting screen while it polls the server for the job's collection balance. It closes the
 * job once the balance reaches zero. Each call to getCollectionUpdate either schedules the next
 * poll on the shared handler, calls closeJob, or swaps the loader for an info card whose retry
 * button starts polling again. The loader and the info card are two states of the same screen.
 * showLoaderView and showInfoLayout switch between them, and every outcome ends in one of them. A
 * successful close sends the agent back to the job screen and is the only place this activity
 * finishes itself.
 */
package com.norvevo.timesaverzagent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.constants.TimesaverzAgentIntentConstants;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.CollectionUpdateData;
import com.norvevo.timesaverzagent.model.CollectionUpdateResponse;
import com.norvevo.timesaverzagent.model.JobData;
import com.norvevo.timesaverzagent.model.Message;
import com.norvevo.timesaverzagent.model.StatusResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ShowWaitScreenActivity extends AppCompatActivity {
    private static final String TAG = "ShowWaitScreenActivity";
    private static final String SCREEN_NAME = "Wait Screen";
    private static final String CLEVERTAP_SCREEN_NAME = "Online Payment Confirmation";

    TextView displayMessage;
    ProgressBar loader;
    CardView noInternetLayout;
    TextView title;
    Button retryButton;

    WebHelper webHelper;
    JobData jobData;
    String displayMessageText;
    /**
     * Delay in milliseconds between polls, so 30000 means one balance check every 30 seconds. It
     * is public, static and not final, so a change here alters the interval for every instance.
     */
    public static int API_CALL_INTERVAL = 30000;
    /** Runs the next poll; what it still holds is dropped when the screen is destroyed. */
    Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_wait_screen);

        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", eventProperties);

        // Both network calls read jobData.getJobID(), so this screen needs a "jobData" extra to
        // poll or close.
        jobData = getIntent().getParcelableExtra("jobData");
        displayMessageText = getIntent().getStringExtra("displayMessage");
        loader = (ProgressBar) findViewById(R.id.jobs_loader);
        webHelper = new WebHelper(this);
        displayMessage = (TextView) findViewById(R.id.display_message);
        noInternetLayout = (CardView)findViewById(R.id.no_internet_card_layout);
        title = (TextView) findViewById(R.id.title);
        retryButton = (Button)findViewById(R.id.retry_button);
        // Retry goes back through getCollectionUpdate rather than closeJob, so the connection and
        // the balance are both checked again before any close.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCollectionUpdate();
            }
        });
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The loader is shown before the first poll so the screen is never blank while the request
        // is in flight.
        loader.setVisibility(View.VISIBLE);
        if (myToolbar != null) {
            myToolbar.setTitle(getString(R.string.please_wait));
            setSupportActionBar(myToolbar);
        }

        displayMessage.setText(displayMessageText);
        // Starts the first poll at once. Later polls come only from the delayed runnable or from
        // the retry button.
        getCollectionUpdate();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing a null token removes every pending runnable and message on this handler,
        // including a scheduled poll.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs one poll. A nonzero balance schedules the next poll, a zero balance closes the job, and
     * errors show the info card with a retry button, as does a true status with null data. A
     * reply that reaches a destroyed screen is dropped, so it neither polls again nor closes.
     */
    private void getCollectionUpdate() {
        // Without a connection no request is sent and no further poll is scheduled, so polling
        // stops until retry is pressed.
        if (webHelper.isConnected()) {
            // Called before each poll, including scheduled ones, so a card left from an earlier
            // error is hidden again.
            showLoaderView();

            Call<CollectionUpdateResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface().checkCollectionUpdate(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),  (TimesaverzAgentApplication.getAgentID()), jobData.getJobID());
            call.enqueue(new retrofit2.Callback<CollectionUpdateResponse>() {
                @Override
                public void onResponse(Call<CollectionUpdateResponse> call, final Response<CollectionUpdateResponse> response) {
                    if (isDestroyed()) {
                        return;
                    }
                    if (response.body() != null) {
                        CollectionUpdateResponse collectionUpdateResponse = response.body();
                        if (collectionUpdateResponse.isStatus()) {
                            CollectionUpdateData data = collectionUpdateResponse.getData();
                            if (data != null) {
                                // The balance must be exactly zero to close. For example, a reply
                                // with a balance of 150 schedules another poll in 30 seconds, and
                                // a later reply with 0 calls closeJob.
                                if (data.getBalanceAmount() == 0) {
                                    closeJob();
                                } else {
                                    // Poll again until the balance is paid
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getCollectionUpdate();
                                        }
                                    }, API_CALL_INTERVAL);

                                }

                            } else {
                                errorLoadingView();
                            }

                        } else {
                            // A false status passes the server's error message on, and
                            // noCollectionDataAvailable falls back to the generic text when that
                            // message is empty.
                            noCollectionDataAvailable(collectionUpdateResponse.getError().getMessage());
                        }
                    } else {
                        errorLoadingView();
                    }

                }

                @Override
                public void onFailure(Call<CollectionUpdateResponse> call, Throwable t) {
                    // The message is logged only when the throwable has one. The card is shown
                    // either way.
                    if (t != null && t.getMessage() != null) {
                        Log.e("Error Message", " " + t.getMessage());
                    }
                    // A failed poll shows the retry card instead of scheduling another poll, so
                    // polling resumes only on retry.
                    errorLoadingView();

                }
            });
        } else {
            // No internet connection: show the info layout
            noInternetLayoutView();
        }
    }


    /**
     * On success, returns to MyJobsInnerActivity and finishes this screen. Any failure shows a
     * toast and the info card; its retry polls again, which tries the close again.
     */
    private void closeJob() {
        if (webHelper.isConnected()) {

            Call<StatusResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface().closeJob(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), (TimesaverzAgentApplication.getAgentID()), (jobData.getJobID()));
            call.enqueue(new retrofit2.Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, final Response<StatusResponse> response) {
                    if (response.body() != null) {
                        StatusResponse statusResponse = response.body();
                        if (statusResponse.isStatus()) {
                            Intent intent = new Intent(ShowWaitScreenActivity.this, MyJobsInnerActivity.class);
                            // CLEAR_TOP with SINGLE_TOP brings an existing MyJobsInnerActivity to
                            // the front. Activities above it are removed, and that instance
                            // receives this intent instead of being recreated.
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Sends the success flag together with the same jobData, so the job
                            // screen knows which job ended and how.
                            intent.putExtra("endJobFlag", TimesaverzAgentIntentConstants.FLAG_END_JOB_SUCCESSFULLY);
                            intent.putExtra("jobData", jobData);
                            startActivity(intent);
                            finish();

                        } else {
                            // The toast appears only when getErrorMessage gives a non-empty text.
                            // The retry card is shown in both cases.
                            if (!TimesaverzAgentApplication.getErrorMessage(statusResponse.getError().getMessage()).equalsIgnoreCase("")) {
                                Toast.makeText(ShowWaitScreenActivity.this, TimesaverzAgentApplication.getErrorMessage(statusResponse.getError().getMessage()), Toast.LENGTH_SHORT).show();
                            }
                            errorLoadingView();
                        }
                    } else {
                        // A reply with no body is treated as a failed close: a generic toast
                        // followed by the retry card.
                        Toast.makeText(ShowWaitScreenActivity.this, getString(R.string.close_job_failed), Toast.LENGTH_SHORT).show();
                        errorLoadingView();
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    if (t != null && t.getMessage() != null) {
                        Log.e("Error Message", " " + t.getMessage());
                    }
                    Toast.makeText(ShowWaitScreenActivity.this, getString(R.string.close_job_failed), Toast.LENGTH_SHORT).show();
                    errorLoadingView();
                }
            });
        } else {
            // The toast and the card both report the missing connection. Retry then polls first,
            // and closeJob runs only if the balance is still zero.
            Toast.makeText(ShowWaitScreenActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            noInternetLayoutView();
        }
    }


    /**
     * Hides the info card and shows the loader again.
     */
    private void showLoaderView(){
        loader.setVisibility(View.VISIBLE);
        noInternetLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the generic could-not-end-job text with a retry button, for every poll or close
     * failure that has no server message.
     */
    private void errorLoadingView() {
        retryButton.setText(getString(R.string.retry));
        showInfoLayout(getString(R.string.could_not_end_job), true);

    }

    /**
     * Hides the loader, then shows the card with the given title. Every caller in this class
     * passes true, so the retry button is always visible.
     */
    private void showInfoLayout(String message, boolean showButton){
        loader.setVisibility(View.GONE);
        title.setText(message);

        if (showButton){
            retryButton.setVisibility(View.VISIBLE);
        }
        else{
            retryButton.setVisibility(View.GONE);
        }

        noInternetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same card as errors, but with the no-internet text as the title.
     */
    private void noInternetLayoutView() {
        retryButton.setText(getString(R.string.retry));
        showInfoLayout(getString(R.string.no_internet_connection), true);
    }

    /**
     * Prefers the server's message. When getErrorMessage returns an empty string, the generic
     * could-not-end-job text is shown instead.
     */
    private void noCollectionDataAvailable (Message message) {
        if (!TimesaverzAgentApplication.getErrorMessage(message).equalsIgnoreCase("")) {
            showInfoLayout(TimesaverzAgentApplication.getErrorMessage(message), true);
        }
        else {
            showInfoLayout(getString(R.string.could_not_end_job), true);
        }
    }
}
