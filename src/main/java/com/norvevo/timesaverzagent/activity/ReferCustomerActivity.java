/*
 * Lets an agent refer a customer by name and mobile number. onCreate sets up the toolbar, records
 * the screen visit and attaches a submit handler that checks the fields in order before calling
 * submitCustomerReferral. That method checks connectivity, shows a blocking progress dialog and
 * posts the referral with the agent ID asynchronously. Its callbacks dismiss the dialog, then
 * either close the screen on success or show a failure toast. Unlike the agent referral screen,
 * there is no category and nothing is loaded before the form can be used.
 */
package com.norvevo.timesaverzagent.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.Message;
import com.norvevo.timesaverzagent.model.StatusResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferCustomerActivity extends AppCompatActivity {

    private static final String TAG = ReferCustomerActivity.class.getSimpleName();

    private static final String SCREEN_NAME = "Refer Customer";

    private static final String CLEVERTAP_SCREEN_NAME = "Refer Customer";

    /**
     * Used only to check connectivity before the referral request is sent.
     */
    WebHelper webHelper;

    CardView customerDetailsContainer;
    Button submitBtn;

    EditText customerNameEt, customerMobileEt;
    TextInputLayout customerNameWrapper, customerMobileWrapper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_customer);

        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> eventConstants = new HashMap<>();
        eventConstants.put("Screen Name",CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", eventConstants);

        webHelper = new WebHelper(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.refer_customer));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Up navigation in the toolbar behaves the same as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        customerDetailsContainer = (CardView) findViewById(R.id.refer_customer_container);

        customerNameEt = (EditText) findViewById(R.id.name);
        customerMobileEt = (EditText) findViewById(R.id.mobile_number);

        customerNameWrapper = (TextInputLayout) findViewById(R.id.name_wrapper);
        customerMobileWrapper = (TextInputLayout) findViewById(R.id.mobile_number_wrapper);

        submitBtn = (Button) findViewById(R.id.submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name must be non-empty. Each error branch clears the other field's error, so
                // only one message shows at a time.
                if(customerNameEt.getText().toString().toLowerCase().equalsIgnoreCase("")) {
                    customerNameWrapper.setError(getString(R.string.please_enter_customer_name));
                    customerMobileWrapper.setError(null);
                    requestFocus(customerNameEt);
                } else if(customerMobileEt.getText().toString().toLowerCase().equalsIgnoreCase("") || customerMobileEt.getText().length() != 10) {
                        customerMobileWrapper.setError(getString(R.string.please_enter_valid_mobile_number));
                        customerNameWrapper.setError(null);
                        requestFocus(customerMobileEt);
                } else {
                    submitCustomerReferral();
                }
            }
        });

    }

    /**
     * Moves focus to the field that failed the check, and forces the soft keyboard visible only if
     * the focus actually moved.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Reads both fields before the connectivity check. The dialog cannot be cancelled, which
     * blocks further input until a callback dismisses it.
     */
    private void submitCustomerReferral() {
        String name = customerNameEt.getText().toString();
        String mobile = customerMobileEt.getText().toString();

        if(webHelper.isConnected()) {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.sending_your_reference));
            pd.setCancelable(false);
            pd.show();

            // Sends the basic-auth credentials, the agent ID, the name and the mobile number;
            // Retrofit on Android runs these callbacks on the main thread, so they can update the
            // UI directly.
            TimesaverzAgentApplication.getV5ApiEndpointInterface().submitCustomerReference(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID(), name, mobile).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    pd.dismiss();
                    StatusResponse statusResponse = response.body();

                    // On success a toast confirms the referral and finish closes the screen.
                    if(statusResponse != null && statusResponse.isStatus()) {
                        Toast.makeText(ReferCustomerActivity.this, getString(R.string.customer_referred_successfully), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // The server's text is shown only when the error, its message and the
                        // resolved string are all present and non-empty; every other failure shows
                        // the generic referral-failed toast.
                        if(statusResponse != null && statusResponse.getError() != null && statusResponse.getError().getMessage() != null) {
                            Message message = statusResponse.getError().getMessage();
                            if(!TimesaverzAgentApplication.getErrorMessage(message).equalsIgnoreCase("")) {
                                Toast.makeText(ReferCustomerActivity.this, TimesaverzAgentApplication.getErrorMessage(message), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ReferCustomerActivity.this, getString(R.string.customer_referral_failed), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ReferCustomerActivity.this, getString(R.string.customer_referral_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    pd.dismiss();
                    if (t != null && t.getMessage() != null) {
                        Log.e(TAG, " " + t.getMessage());
                    }
                    // Failures that produce no response show the save-failed toast, and the form
                    // keeps its values for another attempt.
                    Toast.makeText(getApplicationContext(), getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            // When offline, only a toast is shown and no request is made.
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

}
