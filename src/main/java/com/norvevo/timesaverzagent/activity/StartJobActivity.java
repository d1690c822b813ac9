/*
 * Asks the agent for a four-digit start PIN, sends it with the agent ID and job ID to a server
 * endpoint, and on success opens the job screen with the button flags the server returns. The job
 * arrives in the "jobData" intent extra, and both network calls read its job ID. A tappable text
 * opens an input dialog for an alternate mobile number, and the server is then asked to send the
 * PIN to that number. Each network path first checks connectivity and shows a non-cancelable
 * progress dialog. Every callback branch dismisses that dialog before showing any toast.
 */
package com.norvevo.timesaverzagent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.constants.TimesaverzAgentIntentConstants;
import com.norvevo.timesaverzagent.dialogfragment.InputDialogFragment;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.JobData;
import com.norvevo.timesaverzagent.model.SendPinToAlternateNumberResponse;
import com.norvevo.timesaverzagent.model.VerifyStartPinResponse;

import java.util.HashMap;
import java.util.Map;

import me.philio.pinentry.PinEntryView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartJobActivity extends AppCompatActivity {

    /**
     * Name sent with the analytics screen hit; the separate event below uses CLEVERTAP_SCREEN_NAME
     * as its "Screen Name" property.
     */
    private static final String SCREEN_NAME = "Start Job";
    private static final String CLEVERTAP_SCREEN_NAME = "Job Start Pin";
    /**
     * Fragment manager tag under which the alternate-number dialog is shown.
     */
    private static final String INPUT_DIALOG_FRAGMENT = "inputDialogFragment";
    PinEntryView pinEntryView;
    TextView startPinAlternateTextView;
    /**
     * Holds the last complete four-character entry from the PIN view.
     */
    String crn;
    /**
     * Used only for the isConnected check before each request.
     */
    WebHelper webHelper;
    /**
     * Both network methods call getJobID on this, so a launch without the "jobData" extra fails
     * when a request is made, not here.
     */
    JobData jobData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_job);

        //Send Screen hit to Google Analytics
        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);

        //Send Event to CleverTap
        Map<String, Object> properties = new HashMap<>();
        // Property map for the "Visited Screen" event, sent once per onCreate.
        properties.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", properties);

        pinEntryView = (PinEntryView) findViewById(R.id.pin);
        startPinAlternateTextView = (TextView) findViewById(R.id.tv_start_pin_alternate_number);
        jobData = getIntent().getParcelableExtra("jobData");
        webHelper = new WebHelper(this);
        jobData = getIntent().getParcelableExtra("jobData");
        // Verification starts from typing alone; no submit button is involved.
        pinEntryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires only when the text length is exactly 4. For example, typing a fourth digit
                // after "123" gives length 4 and sends "1234", while deleting back to three digits
                // sends nothing.
                if (s.length() == 4) {
                    crn = s.toString();
                    verifyCRN(crn);
                }
            }
        });
        startPinAlternateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint, the callback, the value 10 and the number input type go to the dialog.
                // onInput passes the entered text straight to sendPinToAlternateNumber without
                // checking it here.
                InputDialogFragment inputDialogFragment = new InputDialogFragment(getString(R.string.alternate_mobile_number_hint),
                        new InputDialogFragment.InputDialogInterface() {
                            @Override
                            public void onInput(String input) {
                                sendPinToAlternateNumber(input);
                            }
                        },
                        10,
                        InputDialogFragment.INPUT_TYPE_NUMBER);
                // The dialog can be dismissed by the user, and it slides in using the
                // DialogBottomSlideAnimation style.
                inputDialogFragment.setCancelable(true);
                inputDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogBottomSlideAnimation);
                inputDialogFragment.show(getSupportFragmentManager(), INPUT_DIALOG_FRAGMENT);
            }
        });
    }

    /**
     * The empty body keeps the back key from leaving this screen, so the agent leaves only through
     * a verified PIN.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Sends the entered PIN for the current job. The outcome arrives later on a Retrofit callback,
     * and only a true status leaves this screen.
     */
    private void verifyCRN(String startPin) {
        // When offline, only a toast is shown and the entered PIN stays in the view.
        if (webHelper.isConnected()) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();

            TimesaverzAgentApplication.getV5ApiEndpointInterface()
                    .verifyStartPin(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID(), jobData.getJobID(), startPin)
                    .enqueue(new Callback<VerifyStartPinResponse>() {
                        @Override
                        public void onResponse(Call<VerifyStartPinResponse> call, Response<VerifyStartPinResponse> response) {
                            // A null body covers an unsuccessful HTTP response or an empty one.
                            // That branch shows the generic failure toast and leaves the PIN in
                            // place.
                            if (response.body() != null) {
                                VerifyStartPinResponse verifyStartPinResponse = response.body();
                                if (verifyStartPinResponse.isStatus()) {
                                    progressDialog.dismiss();
                                    Intent intent = new Intent(StartJobActivity.this, MyJobsInnerActivity.class);
                                    // With CLEAR_TOP and SINGLE_TOP, an existing
                                    // MyJobsInnerActivity in the task is reused. Activities above
                                    // it are cleared, and it receives this intent instead of a new
                                    // instance starting.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("startJobFlag", TimesaverzAgentIntentConstants.FLAG_START_JOB_SUCCESSFULLY);
                                    // Both button flags come from the response's data object, so a
                                    // true status is expected to carry data.
                                    intent.putExtra("showEndButton", verifyStartPinResponse.getData().isShowEndButton());
                                    intent.putExtra("showScheduleButton", verifyStartPinResponse.getData().isShowScheduleButton());
                                    // The same job parcel is handed back, so the job screen keeps
                                    // its job after the flags change.
                                    intent.putExtra("jobData", jobData);
                                    startActivity(intent);
                                    // Removes this screen so it does not return above the job
                                    // screen.
                                    finish();
                                } else {
                                    progressDialog.dismiss();
                                    // Clearing the view resets the length to zero, so the next
                                    // four-digit entry triggers verification again.
                                    pinEntryView.clearText();
                                    // The server message is passed through getErrorMessage, and a
                                    // toast appears only when the result is non-empty.
                                    if (!TimesaverzAgentApplication.getErrorMessage(verifyStartPinResponse.getError().getMessage()).equalsIgnoreCase("")) {
                                        Toast.makeText(StartJobActivity.this, TimesaverzAgentApplication.getErrorMessage(verifyStartPinResponse.getError().getMessage()), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(StartJobActivity.this, getString(R.string.generate_start_pin_failed), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<VerifyStartPinResponse> call, Throwable t) {
                            progressDialog.dismiss();
                            // The Throwable's message is logged only when present; the user always
                            // sees the same failure toast.
                            if (t != null && t.getMessage() != null) {
                                Log.e("Error Message", " " + t.getMessage());
                            }
                            Toast.makeText(StartJobActivity.this, getString(R.string.generate_start_pin_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            // Unlike the server failure paths, no progress dialog exists here, so nothing needs
            // dismissing.
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server to send the start PIN for this job to the given number. The entered PIN and
     * this screen are not changed by the result.
     */
    private void sendPinToAlternateNumber(String mobileNumber) {
        if (webHelper.isConnected()) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();

            TimesaverzAgentApplication.getV5ApiEndpointInterface()
                    .sendPinToAlternateNumber(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID(), jobData.getJobID(), mobileNumber)
                    .enqueue(new Callback<SendPinToAlternateNumberResponse>() {
                        @Override
                        public void onResponse(Call<SendPinToAlternateNumberResponse> call, Response<SendPinToAlternateNumberResponse> response) {
                            if (response.body() != null) {
                                SendPinToAlternateNumberResponse sendPinToAlternateNumberResponse = response.body();
                                // On success the message comes from getData() rather than
                                // getError(), and it is filtered through getErrorMessage the same
                                // way.
                                if (sendPinToAlternateNumberResponse.isStatus()) {
                                    progressDialog.dismiss();
                                    if (!TimesaverzAgentApplication.getErrorMessage(sendPinToAlternateNumberResponse.getData().getMessage()).equalsIgnoreCase("")) {
                                        Toast.makeText(StartJobActivity.this, TimesaverzAgentApplication.getErrorMessage(sendPinToAlternateNumberResponse.getData().getMessage()), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    progressDialog.dismiss();
                                    // On a false status the message comes from getError(), shown
                                    // only when the mapped text is non-empty.
                                    if (!TimesaverzAgentApplication.getErrorMessage(sendPinToAlternateNumberResponse.getError().getMessage()).equalsIgnoreCase("")) {
                                        Toast.makeText(StartJobActivity.this, TimesaverzAgentApplication.getErrorMessage(sendPinToAlternateNumberResponse.getError().getMessage()), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                progressDialog.dismiss();
                                // Uses the generic something_went_wrong text, not the start-PIN
                                // failure text used by verifyCRN.
                                Toast.makeText(StartJobActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<SendPinToAlternateNumberResponse> call, Throwable t) {
                            progressDialog.dismiss();
                            if (t != null && t.getMessage() != null) {
                                Log.e("Error Message", " " + t.getMessage());
                            }
                            Toast.makeText(StartJobActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }
}
