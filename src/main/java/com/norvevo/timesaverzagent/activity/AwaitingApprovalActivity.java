/*
 * Shows an agent either the days left until approval or a prompt to recharge, and takes a recharge
 * payment through Razorpay or Paytm. onCreate finds the views, starts fetchApprovalData and wires
 * the buttons; the approval response reaches setDataView, which saves block status and recharge
 * amount to shared preferences and then shows the approval panel, the recharge panel, or moves on
 * to DataLoadingActivity. A recharge runs from the amount dialog to showPaymentOptions, then
 * getTransactionID, then startRazorpayPayment or callPayTM. getTransactionID sets
 * newRechargeAmount, and each success callback writes that field to preferences, so a transaction
 * must be fetched before a payment completes. Small helpers switch the loader, content and retry
 * views.
 */
package com.norvevo.timesaverzagent.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.constants.TimesaverzAgentIntegerConstants;
import com.norvevo.timesaverzagent.dialogfragment.InputDialogFragment;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.ApprovalData;
import com.norvevo.timesaverzagent.model.ApprovalDataResponse;
import com.norvevo.timesaverzagent.model.Message;
import com.norvevo.timesaverzagent.model.TransactionDetailsResponse;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Implements PaymentResultListener so that Razorpay Checkout, opened from startRazorpayPayment
 * with this activity, reports its result to onPaymentSuccess and onPaymentError here.
 */
public class AwaitingApprovalActivity extends AppCompatActivity implements PaymentResultListener {
    private static final String TAG = AwaitingApprovalActivity.class.getSimpleName();

    /**
     * View references, all assigned in onCreate before any network callback can use them in
     * setDataView or the layout helpers.
     */
    TextView daysLeftText, daysInfoText, awaitingApprovalText;
    TextView rechargeInfoText, rechargeOnlineSubtext, visitOfficeSubtext;
    TextView whatIsRecharge;
    FloatingActionButton viewVideoFAB;
    LinearLayout visitOfficeBtn, rechargeOnlineBtn;
    Button retryBtn;
    View rechargeView, dataViewContainer;
    ProgressBar loader;

    /**
     * CleverTap screen names: the first is sent when the screen opens, the second when the agent
     * taps Recharge Online.
     */
    private static final String CLEVERTAP_SCREEN_NAME = "Working Days Left";
    private static final String CLEVERTAP_SCREEN_NAME_2 = "Sign Up Recharge";

    private static final String SCREEN_NAME = "Awaiting Approval";
    private static final String INPUT_DIALOG_FRAGMENT = "inputDialogFragment";
    /**
     * Payment type keys passed from showPaymentOptions into getTransactionID to pick the gateway;
     * the three Razorpay values are also sent to Checkout as the prefilled method.
     */
    private static final String PAYMENT_TYPE_PAYTM = "paytm";
    private static final String METHOD_TYPE_RAZORPAY_CARDS = "card";
    private static final String METHOD_TYPE_RAZORPAY_NETBANKING = "netbanking";
    private static final String METHOD_TYPE_RAZORPAY_OTHER_WALLETS = "wallet";
    /**
     * Amount from the server's transaction response, not the typed amount; it stays 0 until
     * getTransactionID succeeds and is written to preferences by whichever payment success
     * callback runs.
     */
    int newRechargeAmount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_awaiting_approval);

        // Sends a Google Analytics screen hit and a CleverTap "Visited Screen" event once per
        // creation of the activity.
        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", stringObjectMap);

        visitOfficeBtn = findViewById(R.id.btn_visit_office);
        rechargeOnlineBtn = findViewById(R.id.btn_recharge_online);
        awaitingApprovalText = findViewById(R.id.tv_awaiting_desc);
        retryBtn = findViewById(R.id.btn_retry);
        loader = findViewById(R.id.loader);
        dataViewContainer = findViewById(R.id.content_layout);

        daysLeftText = findViewById(R.id.tv_days);
        daysInfoText = findViewById(R.id.tv_days_sub_text);
        rechargeInfoText = findViewById(R.id.tv_recharge_sub_text);
        rechargeOnlineSubtext = findViewById(R.id.tv_recharge_subtitle);
        visitOfficeSubtext = findViewById(R.id.tv_visit_office_subtitle);
        rechargeView = findViewById(R.id.recharge_view);
        whatIsRecharge = findViewById(R.id.tv_what_is_recharge);
        viewVideoFAB = findViewById(R.id.fab_view_video);

        // The approval request is only enqueued here; its callback runs later on the main thread,
        // after the listeners below are attached.
        fetchApprovalData();



        // Visiting the office goes straight to DataLoadingActivity and finishes this activity, so
        // Back does not return to this screen.
        visitOfficeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AwaitingApprovalActivity.this, DataLoadingActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Opens the instructional video in whatever app handles an ACTION_VIEW link; the showcase
        // shown in setDataView points at this button.
        viewVideoFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=nyhSqVzEvaA"));
                startActivity(intent);
            }
        });

        // The recharge flow starts here: log the tap, ask for an amount, then pass a valid amount
        // to showPaymentOptions.
        rechargeOnlineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimesaverzAgentApplication.sendGoogleAnalyticsEventHit("UI Actions","Button Clicked","Recharge Online");
                Map<String, Object> stringObjectMap = new HashMap<>();
                stringObjectMap.put("Screen Name", CLEVERTAP_SCREEN_NAME_2);
                TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", stringObjectMap);


                InputDialogFragment inputDialogFragment = new InputDialogFragment(getString(R.string.enter_amount), new InputDialogFragment.InputDialogInterface() {
                    @Override
                    public void onInput(String input) {
                        // Up to six characters are accepted, so the largest amount is 999999;
                        // longer input shows the maximum-amount toast.
                        if(input.length() <= 6) {
                            int rechargeAmount = Integer.parseInt(input);

                            // Only multiples of 100 go on: 1500 opens the payment options, while
                            // 1550 gives 50 as remainder and shows the multiples-of-100 toast.
                            if (rechargeAmount % 100 == 0) {
                                showPaymentOptions(rechargeAmount);
                            }
                            else {
                                Toast.makeText(getApplicationContext(), getString(R.string.recharge_amount_multiples_of_100), Toast.LENGTH_SHORT).show();
                            }
                        }
                         else {
                            Toast.makeText(getApplicationContext(), getString(R.string.recharge_max_amount_text), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The tag lets the fragment manager identify the dialog; the agent can cancel it
                // to leave without entering an amount.
                inputDialogFragment.setCancelable(true);
                inputDialogFragment.setStyle(AppCompatDialogFragment.STYLE_NORMAL, R.style.DialogBottomSlideAnimation);
                inputDialogFragment.show(getSupportFragmentManager(), INPUT_DIALOG_FRAGMENT);
            }
        });

        // Retry repeats the whole approval fetch, which shows the loader again and hides this
        // button.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchApprovalData();
            }
        });
    }

    /**
     * Asks the server to create a recharge transaction for the agent and amount, then sends the
     * returned ID and amount to the gateway that paymentMethodType names. Without a connection it
     * shows a toast and makes no request. The progress dialog can't be cancelled and is dismissed
     * in both callbacks, so the agent can't start a second request while one is pending.
     */
    private void getTransactionID(final int amount, final String paymentMethodType){
        if(new WebHelper(this).isConnected()) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            TimesaverzAgentApplication.getV5ApiEndpointInterface().getTransactionID(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                    TimesaverzAgentApplication.getAgentID(), amount)
                    .enqueue(new Callback<TransactionDetailsResponse>() {
                        @Override
                        public void onResponse(Call<TransactionDetailsResponse> call, Response<TransactionDetailsResponse> response) {
                            progressDialog.dismiss();

                            // body() is null when the call got a response but nothing was parsed
                            // into it, for example on an error status; that case falls through to
                            // the generic toast.
                            TransactionDetailsResponse transactionDetailsResponse = response.body();

                            if(transactionDetailsResponse != null) {
                                if (transactionDetailsResponse.isStatus()) {
                                    // The gateway is charged the server's amount, not the typed
                                    // one, and the same value is kept for the success callbacks to
                                    // store.
                                    newRechargeAmount = transactionDetailsResponse.getData().getTransactionAmount();
                                    // Cards, netbanking and wallet all go to Razorpay with the
                                    // matching method string; only the paytm key goes to
                                    // callPayTM.
                                    if (paymentMethodType.equals(METHOD_TYPE_RAZORPAY_CARDS)) {
                                        startRazorpayPayment(transactionDetailsResponse.getData().getTransactionAmount(),
                                                transactionDetailsResponse.getData().getTransactionID(), METHOD_TYPE_RAZORPAY_CARDS);
                                    }
                                    else if (paymentMethodType.equalsIgnoreCase(METHOD_TYPE_RAZORPAY_NETBANKING)) {
                                        startRazorpayPayment(transactionDetailsResponse.getData().getTransactionAmount(),
                                                transactionDetailsResponse.getData().getTransactionID(), METHOD_TYPE_RAZORPAY_NETBANKING);
                                    }
                                    else if (paymentMethodType.equalsIgnoreCase(METHOD_TYPE_RAZORPAY_OTHER_WALLETS)) {
                                        startRazorpayPayment(transactionDetailsResponse.getData().getTransactionAmount(),
                                                transactionDetailsResponse.getData().getTransactionID(), METHOD_TYPE_RAZORPAY_OTHER_WALLETS);
                                    }
                                    else if (paymentMethodType.equals(PAYMENT_TYPE_PAYTM)) {
                                        callPayTM(transactionDetailsResponse.getData().getTransactionAmount(),
                                                transactionDetailsResponse.getData().getTransactionID());
                                    }
                                    else if (paymentMethodType.equals(PAYMENT_TYPE_PAYTM)) {
                                        callPayTM(transactionDetailsResponse.getData().getTransactionAmount(),
                                                transactionDetailsResponse.getData().getTransactionID());
                                    }
                                }

                                else {
                                    // When status is false, the server's error message is turned
                                    // into display text and shown only if it is non-empty;
                                    // otherwise the agent sees nothing.
                                    String message = TimesaverzAgentApplication.getErrorMessage(transactionDetailsResponse.getError().getMessage());
                                    if (message != null && !message.isEmpty()) {
                                        Toast.makeText(AwaitingApprovalActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                }
                            else {
                                Toast.makeText(AwaitingApprovalActivity.this, getString(R.string.recharge_cannot_be_processed), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<TransactionDetailsResponse> call, Throwable t) {
                            progressDialog.dismiss();
                            // Network or parse failures are logged when there is a message, and
                            // the agent always gets the cannot-be-processed toast.
                            if (t != null && t.getMessage() != null) Log.e(TAG, " " + t.getMessage(), t);
                            Toast.makeText(AwaitingApprovalActivity.this, getString(R.string.recharge_cannot_be_processed), Toast.LENGTH_SHORT).show();
                        }
                    });


        }
        else{
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a full-width dialog at the bottom of the screen with four payment choices. Each
     * choice starts getTransactionID with the captured amount and its own payment type, then
     * closes the dialog; cancelling it discards the amount.
     */
    @SuppressLint("SetTextI18n")
    private void showPaymentOptions(final int recharge){
        final Dialog paymentOptionsDialog = new Dialog(this, R.style.DialogSlideAnim);
        paymentOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paymentOptionsDialog.setContentView(R.layout.dialog_payment_options);

        TextView paytm = paymentOptionsDialog.findViewById(R.id.tv_paytm);
        TextView cards = paymentOptionsDialog.findViewById(R.id.tv_cards);
        TextView netBanking = paymentOptionsDialog.findViewById(R.id.tv_netbanking);
        TextView otherWallets = paymentOptionsDialog.findViewById(R.id.tv_wallets);

        cards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTransactionID(recharge, METHOD_TYPE_RAZORPAY_CARDS);
                paymentOptionsDialog.dismiss();
            }
        });
        netBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTransactionID(recharge, METHOD_TYPE_RAZORPAY_NETBANKING);
                paymentOptionsDialog.dismiss();
            }
        });

        otherWallets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTransactionID(recharge, METHOD_TYPE_RAZORPAY_OTHER_WALLETS);
                paymentOptionsDialog.dismiss();
            }
        });

        paytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTransactionID(recharge, PAYMENT_TYPE_PAYTM);
                paymentOptionsDialog.dismiss();
            }
        });

        // Layout params are set after setContentView so the window spans the screen width, fits
        // its content's height and sits at the bottom.
        WindowManager.LayoutParams layoutParams = paymentOptionsDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        paymentOptionsDialog.getWindow().setAttributes(layoutParams);
        paymentOptionsDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        paymentOptionsDialog.getWindow().setBackgroundDrawableResource(R.color.white);
        paymentOptionsDialog.setCancelable(true);
        paymentOptionsDialog.show();
    }

    /**
     * Builds the Razorpay Checkout options from the transaction and the agent's stored profile and
     * opens the payment screen. The result comes back later through onPaymentSuccess or
     * onPaymentError. Any exception from building the JSON or opening Checkout is only logged, so
     * the agent sees no message in that case.
     */
    private void startRazorpayPayment(int amount, int transactionID,String paymentOption) {
        Checkout checkout = new Checkout();

        try {
            JSONObject options = new JSONObject();
            JSONObject notes = new JSONObject();
            JSONObject theme = new JSONObject();
            JSONObject preFill = new JSONObject();


            SharedPreferences sharedPreferences = TimesaverzAgentSharedPrefs.getInstance();

            // The server transaction ID goes into notes, so it travels with the Razorpay payment.
            notes.put("transactionID", transactionID);

            theme.put("color", "#F4CC26");

            // Email and contact come from preferences and are empty strings when nothing is
            // stored.
            preFill.put("email", sharedPreferences.getString("agentEmailAddress", ""));
            preFill.put("contact", sharedPreferences.getString("agentMobileNumber", ""));

            // The method is prefilled only when the stored email is neither empty nor the literal
            // "Not Provided"; otherwise Checkout opens without a preselected method.
            if((!sharedPreferences.getString("agentEmailAddress", "").equalsIgnoreCase(""))&&!sharedPreferences.getString("agentEmailAddress", "").equalsIgnoreCase("Not Provided"))
            {
                preFill.put("method",paymentOption);
            }

            options.put("name", sharedPreferences.getString("agentFullName", ""));
            options.put("description", "");
            options.put("currency", "INR");

            // Amount is sent in paise
            options.put("amount", amount * 100);
            options.put("notes", notes);
            options.put("theme", theme);

            options.put("prefill", preFill);

            checkout.open(AwaitingApprovalActivity.this, options);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }
    }
    /**
     * Starts a Paytm payment for the server transaction, using staging or production settings
     * depending on base_url. The order parameters come from the agent's stored profile.
     * PaytmPGService gets checksum-generate and checksum-verify URLs under base_url and opens the
     * payment flow. The callbacks below either store the recharge and move on, or show a toast.
     */
    public void callPayTM(final int amount, long order_id) {
        SharedPreferences sharedPreferences = TimesaverzAgentSharedPrefs.getInstance();

        String merchantID, website, industryTypeID;
        PaytmPGService Service;

        // The stored agent ID becomes the customer ID; if no ID is stored, it is "0".
        String customerID = String.valueOf(sharedPreferences.getInt("agentID", 0));
        String email = sharedPreferences.getString("agentEmailAddress", "");
        String mobileNo = sharedPreferences.getString("agentMobileNumber", "");
        String orderID = String.valueOf(order_id);
        // Staging credentials are used when the app points at the staging server
        if (getResources().getString(R.string.base_url).equalsIgnoreCase("http://203.0.113.10"))
        {
            merchantID = "YOUR_STAGING_MERCHANT_ID";
            industryTypeID = "Retail";
            website = "YOUR_STAGING_WEBSITE";
            Service = PaytmPGService.getStagingService();
        }
        else
        {
            merchantID = "YOUR_PRODUCTION_MERCHANT_ID";
            industryTypeID = "Retail112";
            website = "YOUR_PRODUCTION_WEBSITE";
            Service = PaytmPGService.getProductionService();
        }

        Map<String, String> paramMap = new HashMap<String, String>();

        // These keys form the order that PaytmOrder wraps; ORDER_ID is the server transaction ID
        // as a decimal string.
        paramMap.put("ORDER_ID", orderID);
        paramMap.put("MID", merchantID);
        paramMap.put("CUST_ID", customerID);
        paramMap.put("CHANNEL_ID", "WAP");
        paramMap.put("INDUSTRY_TYPE_ID", industryTypeID);
        paramMap.put("WEBSITE", website);
        // Paytm takes the amount in rupees as a plain string (1500 becomes "1500"), unlike the
        // paise value sent to Razorpay.
        paramMap.put("TXN_AMOUNT", String.valueOf(amount));
        paramMap.put("THEME", "merchant");
        paramMap.put("EMAIL", email);
        paramMap.put("MOBILE_NO", mobileNo);

        PaytmOrder Orderr = new PaytmOrder(paramMap);
        // Both checksum endpoints are on the app's own server under base_url, so they point at the
        // same environment chosen above.
        Service.initialize(Orderr, new PaytmMerchant(getResources().getString(R.string.base_url) + "/pg/generateChecksum.php", getResources().getString(R.string.base_url) + "/pg/verifyChecksum.php"), null);
        Service.startPaymentTransaction(AwaitingApprovalActivity.this, true, true, new PaytmPaymentTransactionCallback() {

            @Override
            public void onTransactionSuccess(Bundle paytmBundle) {
                // Matches onPaymentSuccess: the server-confirmed amount is saved as a float, then
                // the agent moves on to DataLoadingActivity and this screen finishes.
                SharedPreferences.Editor editor = TimesaverzAgentSharedPrefs.getEditor();
                editor.putFloat("agentRechargeAmount", newRechargeAmount).apply();
                Toast.makeText(AwaitingApprovalActivity.this,getString(R.string.recharge_successful),Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(AwaitingApprovalActivity.this, DataLoadingActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onTransactionFailure(String errorMessage, Bundle responseBundle) {
                // The failure and error callbacks below only show a toast; the agent stays here
                // and can start another recharge.
                Toast.makeText(AwaitingApprovalActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void networkNotAvailable() {
                Toast.makeText(AwaitingApprovalActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void clientAuthenticationFailed(String s) {
                Toast.makeText(AwaitingApprovalActivity.this, s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void someUIErrorOccurred(String s) {
                Toast.makeText(AwaitingApprovalActivity.this, s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onErrorLoadingWebPage(int i, String s, String s1) {
                Toast.makeText(AwaitingApprovalActivity.this, s, Toast.LENGTH_SHORT).show();
            }

            // Cancelling with Back does nothing, and the agent stays on this screen.
            @Override
            public void onBackPressedCancelTransaction() {
            }
        });
    }

    /**
     * Razorpay's success callback; the payment ID argument is not used. The stored recharge amount
     * is replaced with newRechargeAmount before DataLoadingActivity opens, and this activity
     * finishes so Back does not come here again.
     */
    @Override
    public void onPaymentSuccess(String s) {
        SharedPreferences.Editor editor = TimesaverzAgentSharedPrefs.getEditor();
        editor.putFloat("agentRechargeAmount", newRechargeAmount).apply();
        Toast.makeText(AwaitingApprovalActivity.this,getString(R.string.recharge_successful),Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(AwaitingApprovalActivity.this, DataLoadingActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * Razorpay failures, including a cancelled Checkout, only show the library's message; the
     * saved recharge amount is left as it was.
     */
    @Override
    public void onPaymentError(int i, String s) {
        Toast.makeText(AwaitingApprovalActivity.this,s,Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads approval data and sends each outcome to its own view: offline goes to
     * noInternetLayoutView without a request, status true goes to setDataView, status false goes
     * to displayErrorLayout with the server's message, and a null body or network failure goes to
     * errorLoadingView.
     */
    private void fetchApprovalData() {
        if (new WebHelper(this).isConnected()) {
            // The loader is shown before the request so the content, retry button and video button
            // stay hidden while it is pending.
            showLoaderView();
            TimesaverzAgentApplication.getV5ApiEndpointInterface().getApprovalData(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID())
                    .enqueue(new Callback<ApprovalDataResponse>() {
                        @Override
                        public void onResponse(Call<ApprovalDataResponse> call, Response<ApprovalDataResponse> response) {
                            ApprovalDataResponse approvalDataResponse = response.body();

                            if (approvalDataResponse != null) {
                                if (approvalDataResponse.isStatus()) {
                                    setDataView(approvalDataResponse.getData());
                                } else {
                                    displayErrorLayout(approvalDataResponse.getError().getMessage());
                                }
                            } else {
                                errorLoadingView();
                            }
                        }

                        @Override
                        public void onFailure(Call<ApprovalDataResponse> call, Throwable t) {
                            if (t != null && t.getMessage() != null) Log.e(TAG, " " + t.getMessage(), t);
                            errorLoadingView();
                        }
                    });
        } else {
            noInternetLayoutView();
        }
    }

    /**
     * Fills the screen from the approval data, saves block status and recharge amount, then
     * decides where the agent goes. A null payload is treated the same as a failed load.
     */
    private void setDataView(ApprovalData approvalData) {
        if (approvalData != null) {
            String awaitingApprovalDesc = getString(R.string.awaiting_approval_desc);

            SpannableString spannableString = new SpannableString(awaitingApprovalDesc);

            // Tapping the "complete your portfolio" phrase opens MyPortfolioActivity without
            // closing this screen.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AwaitingApprovalActivity.this, MyPortfolioActivity.class);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                }
            };

            // Tapping the "call us" phrase places the call only if CALL_PHONE is already granted;
            // otherwise it asks for the permission and returns, and onRequestPermissionsResult
            // makes the call if it is granted.
            ClickableSpan callSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:5550100200"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (ActivityCompat.checkSelfPermission(AwaitingApprovalActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AwaitingApprovalActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, TimesaverzAgentIntegerConstants.PERMISSION_CALL_PHONE);
                        return;
                    }
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                }
            };

            // The span covers the phrase's position inside the description: if the phrase starts
            // at index 10 and is 23 characters long, the span runs from 10 to 33. This relies on
            // the phrase appearing in awaiting_approval_desc.
            int startOfClickableText = spannableString.toString().indexOf(getString(R.string.complete_your_portfolio));
            int endOfClickableText = startOfClickableText + getString(R.string.complete_your_portfolio).length();

            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(clickableSpan, startOfClickableText, endOfClickableText, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(styleSpan, startOfClickableText, endOfClickableText, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The same start and end variables are reused to find the call-us phrase, which gets
            // the call span and its own bold span.
            startOfClickableText = spannableString.toString().indexOf(getString(R.string.call_us_string));
            endOfClickableText = startOfClickableText + getString(R.string.call_us_string).length();
            spannableString.setSpan(callSpan, startOfClickableText, endOfClickableText, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(boldSpan, startOfClickableText, endOfClickableText, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            awaitingApprovalText.setText(spannableString);
            // LinkMovementMethod lets ClickableSpan receive taps, and the transparent highlight
            // hides the tap highlight on the phrase.
            awaitingApprovalText.setMovementMethod(LinkMovementMethod.getInstance());
            awaitingApprovalText.setHighlightColor(Color.TRANSPARENT);


            daysLeftText.setText(String.valueOf(approvalData.getDaysLeft()));
            int blockStatus = approvalData.getAgentBlockedStatus();

            // Both values are saved before the routing below, and apply updates the in-memory
            // preferences at once, so the getFloat check reads the amount just written.
            SharedPreferences.Editor editor = TimesaverzAgentSharedPrefs.getEditor();
            editor.putInt("agentBlockedStatus", blockStatus);
            editor.putFloat("agentRechargeAmount", approvalData.getAgentRechargeAmount());
            editor.apply();

            String onlineRecharge = "";
            String officeAddress = "";
            // Missing notes or address become empty strings, so those subtitles show blank.
            if (approvalData.getOnlineRechargeNote() != null) {
                onlineRecharge = approvalData.getOnlineRechargeNote();
            }

            if (approvalData.getOfficeAddress() != null) {
                officeAddress = approvalData.getOfficeAddress();
            }

            whatIsRecharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AwaitingApprovalActivity.this, WebViewActivity.class);
                    intent.putExtra("toolbarTitle", getString(R.string.what_is_recharge));
                    intent.putExtra("webViewUrl", "https://www.agent-portal.example/agent/what-is-recharge?showHeader=false");
                    startActivity(intent);
                }
            });
            visitOfficeSubtext.setText(officeAddress);
            rechargeOnlineSubtext.setText(onlineRecharge);

            // Exactly 1 uses the singular string; 0, 2 or any other count uses the plural.
            if (approvalData.getDaysLeft() == 1) {
                daysInfoText.setText(getString(R.string.day_to_start_work));
            } else {
                daysInfoText.setText(getString(R.string.days_to_start_work));
            }

            rechargeInfoText.setText(getString(R.string.recharge_to_start_earning));

            // A non-zero block status shows the approval panel even if a recharge is recorded.
            // Otherwise a positive recharge amount (for example 500.0) sends the agent on to
            // DataLoadingActivity, and 0 shows the recharge panel.
            if(blockStatus != 0) {
                showApprovalView();
            } else if (TimesaverzAgentSharedPrefs.getInstance().getFloat("agentRechargeAmount", 0.0f) > 0.0f) {
                Intent intent = new Intent(AwaitingApprovalActivity.this, DataLoadingActivity.class);
                startActivity(intent);
                finish();
            } else{
                showRechargeView();
            }

            // These run even after finish() in the branch above, so the content stays visible
            // until the activity closes.
            dataViewContainer.setVisibility(View.VISIBLE);
            viewVideoFAB.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);
            retryBtn.setVisibility(View.GONE);

            // The showcase is keyed by its single-use ID, so the library shows it once and then
            // skips it on later loads.
            MaterialShowcaseView.Builder materialShowcaseViewBuilder = new MaterialShowcaseView.Builder(this)
                    .setTarget(viewVideoFAB)
                    .renderOverNavigationBar()
                    .setDismissOnTargetTouch(true)
                    .setTargetTouchable(true)
                    .setDismissText(getString(R.string.ok))
                    .withCircleShape()
                    .setContentText(getString(R.string.instructional_video_helper))
                    .setDelay(TimesaverzAgentApplication.STANDARD_SHOWCASE_VIEW_DELAY)
                    .singleUse("instructionalShowcaseID");
            materialShowcaseViewBuilder.show();

        } else {
            errorLoadingView();
        }
    }

    /**
     * Approval panel: the days count, its label and the description are shown and the recharge
     * block is hidden; showRechargeView does the reverse.
     */
    private void showApprovalView() {
        daysLeftText.setVisibility(View.VISIBLE);
        awaitingApprovalText.setVisibility(View.VISIBLE);
        daysInfoText.setVisibility(View.VISIBLE);
        rechargeView.setVisibility(View.GONE);
    }

    private void showRechargeView() {
        daysInfoText.setVisibility(View.GONE);
        daysLeftText.setVisibility(View.GONE);
        awaitingApprovalText.setVisibility(View.GONE);
        rechargeView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides content, retry and the video button during a fetch; setDataView and the three error
     * helpers each undo this.
     */
    private void showLoaderView() {
        dataViewContainer.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        retryBtn.setVisibility(View.GONE);
        viewVideoFAB.setVisibility(View.GONE);
    }

    /**
     * Shows the server's error text when it converts to a non-empty string, or the generic
     * could-not-fetch message otherwise, then leaves only the retry button visible.
     */
    private void displayErrorLayout(Message message) {
        if (!TimesaverzAgentApplication.getErrorMessage(message).equalsIgnoreCase("")) {
            Toast.makeText(this, TimesaverzAgentApplication.getErrorMessage(message), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.could_not_fetch_data), Toast.LENGTH_SHORT).show();
        }

        retryBtn.setVisibility(View.VISIBLE);
        dataViewContainer.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        viewVideoFAB.setVisibility(View.GONE);
    }

    /**
     * Same layout as the other error states, with a no-internet toast; nothing was requested, so
     * Retry does the first fetch.
     */
    private void noInternetLayoutView() {
        Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        retryBtn.setVisibility(View.VISIBLE);
        dataViewContainer.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        viewVideoFAB.setVisibility(View.GONE);
    }

    /**
     * Used for a null body, a network failure or null approval data; each shows the same generic
     * toast and retry layout.
     */
    private void errorLoadingView() {
        Toast.makeText(this, getString(R.string.could_not_fetch_data), Toast.LENGTH_SHORT).show();
        retryBtn.setVisibility(View.VISIBLE);
        dataViewContainer.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        viewVideoFAB.setVisibility(View.GONE);
    }

    /**
     * Finishes the call that the call-us span could not place. The call is made only if the first
     * grant result is PERMISSION_GRANTED, so a denial or an empty result does nothing. A
     * SecurityException from startActivity is logged. Other request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case TimesaverzAgentIntegerConstants.PERMISSION_CALL_PHONE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:5550100200"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (SecurityException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
