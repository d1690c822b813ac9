/*
 * Signs an agent in with a phone number and a one-time code. The one action button first sends the
 * mobile number to the login endpoint. On success it swaps the number form for the code form,
 * stores the agent profile in shared preferences and starts a 60-second resend countdown. The code
 * can be typed, or filled in from a local broadcast tied to the SMS Retriever, and reaching four
 * characters triggers validation on its own. A valid code sends the agent to registration,
 * approval waiting or data loading according to the stored profile, and the screen finishes. The
 * broadcast receiver and the countdown are released in onDestroy.
 */
package com.norvevo.timesaverzagent.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.fragment.ImageFragment;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.LoginData;
import com.norvevo.timesaverzagent.model.LoginResponse;
import com.norvevo.timesaverzagent.model.ResendOTPResponse;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    private static final String SCREEN_NAME = "Login Screen";

    private static final String CLEVERTAP_SCREEN_NAME = "Login";
    private static final String CLEVERTAP_SCREEN_NAME_2 = "Login OTP";
    /**
     * Filled in onCreate and sent with both the login request and the resend request.
     */
    String buildTypeMode = "";
    EditText mobileNumberEditText, otpEditText;
    CheckBox termsAndConditionsCheckBox;
    Button resendOTPBtn;
    CountDownTimer resendOTPTimer;
    /**
     * Expected code returned by the server on a successful login or resend. isOTPValid compares
     * the entered digits against it, and it stays 0 until the first success.
     */
    int otp;
    /**
     * Listens for the local "receivedOtp" action. Writing its "otp" extra into the code field
     * fires the TextWatcher set up in onCreate, so a four-character code is validated without a
     * tap.
     */
    private BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            otpEditText.setText(intent.getStringExtra("otp"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        buildTypeMode = TimesaverzAgentApplication.findBuildType();

        registerSmsRetrieverClient();
        // Stays registered until onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, new IntentFilter("receivedOtp"));

        // Records a visit to the number step through two analytics calls; the second screen name
        // is sent later, when the code form appears.
        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> eventPropertiesMap = new HashMap<>();
        eventPropertiesMap.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", eventPropertiesMap);

        final ViewPager imagePager = (ViewPager) findViewById(R.id.view_pager);
        final Button ctaButton = (Button) findViewById(R.id.btn_cta);
        final View mobileNumberLayout = findViewById(R.id.mobile_number_layout);
        final View otpLayout = findViewById(R.id.otp_layout);
        final TextView privacyPolicyText = (TextView) findViewById(R.id.tv_privacy_policy);
        mobileNumberEditText = (EditText) findViewById(R.id.et_mobile_number);
        otpEditText = (EditText) findViewById(R.id.et_otp);
        termsAndConditionsCheckBox = (CheckBox) findViewById(R.id.checkbox_terms_and_conditions);
        resendOTPBtn = (Button) findViewById(R.id.btn_resend_otp);

        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webViewActivityIntent = new Intent(LoginActivity.this, WebViewActivity.class);
                webViewActivityIntent.putExtra("toolbarTitle", getString(R.string.privacy_policy));
                webViewActivityIntent.putExtra("webViewUrl", "https://www.homeservices.example/privacy-policy?showHeader=false");
                startActivity(webViewActivityIntent);
            }
        });

        // Two fixed background images. The pager shows the first while the number is entered and
        // moves to index 1 once a code has been sent.
        final List<Fragment> imageFragments = new ArrayList<>();
        ImageFragment imageFragment1 = new ImageFragment();
        Bundle imageBundle1 = new Bundle();
        imageBundle1.putInt("imageResourceID", R.drawable.login_fg_1);
        imageFragment1.setArguments(imageBundle1);
        imageFragments.add(imageFragment1);

        ImageFragment imageFragment2 = new ImageFragment();
        Bundle imageBundle2 = new Bundle();
        imageBundle2.putInt("imageResourceID", R.drawable.login_fg_2);
        imageFragment2.setArguments(imageBundle2);
        imageFragments.add(imageFragment2);


        // The fragments are created once and kept in the list, so the adapter hands back the same
        // instances on every request.
        imagePager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return imageFragments.get(position);
            }

            @Override
            public int getCount() {
                return imageFragments.size();
            }
        });

        // One button drives both steps. While the mobile number form is visible it requests a
        // code; otherwise it validates the entered code.
        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobileNumberLayout.getVisibility() == View.VISIBLE) {
                    if (new WebHelper(LoginActivity.this).isConnected()) {
                        // The checks run in order and && skips the terms check when the number
                        // fails, so only one error is shown at a time.
                        if (isMobileNumberValid() && areTermsAndConditionsAccepted()) {
                            final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
                            pd.setMessage(getResources().getString(R.string.requesting_otp));
                            // Not cancelable, so the user cannot act while the request is pending;
                            // both callbacks dismiss it.
                            pd.setCancelable(false);
                            pd.show();
                            Call<LoginResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface().getLoginData(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), mobileNumberEditText.getText().toString(), buildTypeMode);
                            call.enqueue(new Callback<LoginResponse>() {
                                @Override
                                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                                    pd.dismiss();
                                    // Retrofit leaves the body null for unsuccessful HTTP
                                    // responses, and those fall through to the generic login
                                    // error.
                                    if (response.body() != null) {
                                        LoginResponse loginResponse = response.body();
                                        if (loginResponse.isStatus()) {
                                            // Stores the expected code and the profile before
                                            // switching forms, because doOTPValidationAndContinue
                                            // reads both.
                                            otp = loginResponse.getData().getAgentSentOTP();
                                            saveAgentDataInSharedPrefs(loginResponse.getData());
                                            imagePager.setCurrentItem(1, true);
                                            mobileNumberLayout.setVisibility(View.GONE);
                                            otpLayout.setVisibility(View.VISIBLE);
                                            Map<String, Object> eventPropertiesMap = new HashMap<>();
                                            eventPropertiesMap.put("Screen Name", CLEVERTAP_SCREEN_NAME_2);
                                            TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", eventPropertiesMap);
                                            // Starts the 60-second lock on the resend button.
                                            resetOTPTimer();
                                        } else {
                                            Toast.makeText(LoginActivity.this, TimesaverzAgentApplication.getErrorMessage(loginResponse.getError().getMessage()), Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        Toast.makeText(LoginActivity.this, R.string.login_error, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<LoginResponse> call, Throwable t) {
                                    pd.dismiss();
                                    // Logs only when a message exists; the toast is shown either
                                    // way.
                                    if (t != null && t.getMessage() != null)
                                        Log.e("Error Message", " " + t.getMessage(), t);
                                    Toast.makeText(LoginActivity.this, R.string.login_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    doOTPValidationAndContinue();
                }
            }
        });
        // Only reacts once resetOTPTimer's countdown has finished, since the timer makes the
        // button unclickable while it runs.
        resendOTPBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendOTP();
            }
        });
        // Validates as soon as the field holds exactly four characters, whether after the fourth
        // typed digit or when otpReceiver fills it. Any other length waits for the button.
        otpEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 4) {
                    doOTPValidationAndContinue();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Requests a fresh code for the number still in the number field. On success it replaces the
     * expected code in otp and restarts the countdown. Server errors, failures and missing
     * connectivity only show a toast.
     */
    private void resendOTP() {
        if (new WebHelper(this).isConnected()) {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage(getResources().getString(R.string.requesting_otp));
            pd.setCancelable(false);
            pd.show();
            Call<ResendOTPResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface().resendOTP(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), mobileNumberEditText.getText().toString(), buildTypeMode);
            call.enqueue(new Callback<ResendOTPResponse>() {
                @Override
                public void onResponse(Call<ResendOTPResponse> call, Response<ResendOTPResponse> response) {
                    pd.dismiss();
                    if (response.body() != null) {
                        ResendOTPResponse resendOTPResponse = response.body();
                        if (resendOTPResponse.isStatus()) {
                            otp = resendOTPResponse.getData().getAgentSentOTP();
                            resetOTPTimer();
                        } else {
                            Toast.makeText(LoginActivity.this, TimesaverzAgentApplication.getErrorMessage(resendOTPResponse.getError().getMessage()), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(LoginActivity.this, R.string.resend_otp_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResendOTPResponse> call, Throwable t) {
                    pd.dismiss();
                    if (t != null && t.getMessage() != null)
                        Log.e("Error Message", " " + t.getMessage(), t);
                    Toast.makeText(LoginActivity.this, R.string.resend_otp_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Accepts text of at least 10 characters whose first character is 6 to 9: "9876543210" passes,
     * while "5123456789" and "98765" fail. An empty field fails on length before charAt(0) is
     * reached. On failure the field shows an error and takes focus.
     */
    private boolean isMobileNumberValid() {
        if (mobileNumberEditText.getText().toString().length() >= 10 && mobileNumberEditText.getText().toString().charAt(0) >= '6' && mobileNumberEditText.getText().toString().charAt(0) <= '9') {
            mobileNumberEditText.setError(null);
            return true;
        } else {
            mobileNumberEditText.setError(getResources().getString(R.string.mobile_number_error));
            mobileNumberEditText.requestFocus();
            return false;
        }
    }

    /**
     * When the box is unchecked, shows a toast, moves focus to the checkbox and returns false.
     */
    private boolean areTermsAndConditionsAccepted() {
        if (!termsAndConditionsCheckBox.isChecked()) {
            Toast.makeText(this, getResources().getString(R.string.terms_and_conditions_error), Toast.LENGTH_SHORT).show();
            termsAndConditionsCheckBox.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes the login profile under the keys that doOTPValidationAndContinue reads back for
     * routing. apply() commits the changes in the background.
     */
    private void saveAgentDataInSharedPrefs(LoginData loginData) {
        SharedPreferences.Editor sharedPrefsEditor = TimesaverzAgentSharedPrefs.getEditor();
        sharedPrefsEditor.putString("agentMobileNumber", mobileNumberEditText.getText().toString());
        sharedPrefsEditor.putInt("agentID", loginData.getAgentID());
        sharedPrefsEditor.putString("agentFullName", loginData.getAgentName());
        sharedPrefsEditor.putString("agentEmailAddress", loginData.getAgentEmailAddress());
        sharedPrefsEditor.putString("agentType", loginData.getAgentType());
        // A language of 0 is not written, so any language stored earlier is kept.
        if (loginData.getAgentLanguage() != 0) {
            sharedPrefsEditor.putInt("agentLanguage", loginData.getAgentLanguage());
        }
        sharedPrefsEditor.putInt("cityID", loginData.getAgentCity());
        sharedPrefsEditor.putFloat("agentRechargeAmount", loginData.getAgentRechargeAmount());
        sharedPrefsEditor.putInt("agentBlockedStatus", loginData.getAgentBlockedStatus());
        sharedPrefsEditor.putInt("agentRegistrationStep", loginData.getAgentRegistrationStep());
        sharedPrefsEditor.putBoolean("agentRegistered", loginData.isRegistered());
        sharedPrefsEditor.apply();
    }

    /**
     * Disables the resend button and counts down 60 seconds in 1-second ticks, showing the time
     * left. When the count ends it restores the resend label and re-enables the button.
     */
    private void resetOTPTimer() {
        resendOTPBtn.setClickable(false);
        resendOTPTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pads single-digit seconds: 45000 ms left shows "0:45" and 7000 ms shows "0:07".
                long seconds = millisUntilFinished / 1000;
                if (seconds < 10) {
                    resendOTPBtn.setText(getResources().getString(R.string.otp_expire_in) + " 0:0" + seconds);
                } else {
                    resendOTPBtn.setText(getResources().getString(R.string.otp_expire_in) + " 0:" + seconds);
                }
            }

            @Override
            public void onFinish() {
                resendOTPBtn.setText(getResources().getString(R.string.resend_otp));
                resendOTPBtn.setClickable(true);
            }
        };
        resendOTPTimer.start();
    }

    /**
     * Routes the user once the code is valid. Agents (agentType "agent", which is also the default
     * when the key is missing) go to registration unless registered at step 5. A registered agent
     * goes to the approval screen when blocked (nonzero status) or when the recharge amount is 0
     * or less, and to data loading otherwise. Any other agent type goes straight to data loading.
     * Finishing afterwards removes the login screen from the back stack.
     */
    private void doOTPValidationAndContinue() {
        if (isOTPValid()) {
            TimesaverzAgentSharedPrefs.getEditor().putBoolean("LoggedIn", true);
            SharedPreferences tpSharedPrefs = TimesaverzAgentSharedPrefs.getInstance();
            if (tpSharedPrefs.getString("agentType", "agent").equalsIgnoreCase("agent")) {
                if (tpSharedPrefs.getBoolean("agentRegistered", false) && (tpSharedPrefs.getInt("agentRegistrationStep", 0) == 5)) {
                    if (tpSharedPrefs.getInt("agentBlockedStatus", 0) != 0 || tpSharedPrefs.getFloat("agentRechargeAmount", 0) <= 0) {
                        startActivity(new Intent(this, AwaitingApprovalActivity.class));
                    } else {
                        startActivity(new Intent(this, DataLoadingActivity.class));
                    }
                } else {
                    startActivity(new Intent(this, RegistrationActivity.class));
                }
                finish();
            } else {
                startActivity(new Intent(this, DataLoadingActivity.class));
                finish();
            }
        }
    }

    private boolean isOTPValid() {
        // Requires exactly four characters whose integer value equals otp: with otp 123, "0123"
        // matches. A mismatch shows a toast and returns false.
        if (otpEditText.getText().length() == 4 && Integer.parseInt(otpEditText.getText().toString()) == otp) {
            return true;
        } else {
            Toast.makeText(this, R.string.otp_invalid_error, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Back asks for confirmation instead of calling super; only Yes finishes the activity.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.alert));
        alertDialog.setMessage(getString(R.string.sure_exit));
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg0) {
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg0) {
                dialog.dismiss();
            }
        });
        AlertDialog alert11 = alertDialog.create();
        alert11.show();
    }

     /**
      * Unregisters the receiver and stops the countdown so that neither touches views after the
      * activity is gone.
      */
     @Override
     protected void onDestroy() {
         LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
         if (resendOTPTimer != null) {
             resendOTPTimer.cancel();
         }
         super.onDestroy();
             }

    /**
     * Asks Play services to start listening for an incoming verification SMS; success and failure
     * are only logged.
     */
    public void registerSmsRetrieverClient() {
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.e("TAG", "Success");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("TAG", "Failure");
            }
        });
    }

}
