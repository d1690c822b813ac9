/*
 * Shows an agent's recharge balance with pending and completed tallies, and lets the agent top it
 * up through Razorpay or Paytm. onCreateView wires the views and starts fetchRechargeSummary,
 * whose reply goes through parseAPIResponse either into loadRechargeData or into an info card with
 * an optional retry button. A recharge passes the amount field's checks, then a payment-options
 * dialog, then getTransactionID, which asks the server for a transaction and hands the returned
 * amount and ID to startRazorpayPayment or callPayTM. A Paytm success refreshes the summary
 * directly, while onRazorPaySuccess only sets the static HomeActivity.razorPaySuccess flag, which
 * onResume consumes.
 */
package com.norvevo.timesaverzagent.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.razorpay.Checkout;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.activity.AllTransactionsActivity;
import com.norvevo.timesaverzagent.activity.HomeActivity;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.Message;
import com.norvevo.timesaverzagent.model.RechargeSummaryData;
import com.norvevo.timesaverzagent.model.RechargeSummaryResponse;
import com.norvevo.timesaverzagent.model.TransactionData;
import com.norvevo.timesaverzagent.model.TransactionDetailsResponse;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is also its own pull-to-refresh listener, so a swipe runs the same summary request
 * as the retry button.
 */
public class RechargeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Log tag for gateway and transaction-request errors; the summary failure path logs under its
     * own literal tag.
     */
    private static final String TAG = "RechargeFragment";

    /**
     * Name sent with the analytics screen hit; the shorter name below goes into the screen-visit
     * event map.
     */
    private static final String SCREEN_NAME = "Recharge Screen";
    private static final String CLEVERTAP_SCREEN_NAME = "Recharge";


    /**
     * Built in onCreate and used for the connectivity check before each network call; onCreate
     * runs before onCreateView, so it exists by the time the first fetch starts.
     */
    WebHelper webHelper;

    CardView transactionsHistoryDataContainer, rechargeNowContainer;
    TextView noTransactionDataView;
    ScrollView rechargeContainer;

    TextView currentBalance;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout transactionHistoryData;
    Button retryButton;
    TextView title;
    CardView noInternetContainer;
    Button rechargeNow;
    Button viewAllTransactions;
    private static final String PAYMENT_TYPE_PAYTM = "paytm";
    /**
     * Method strings passed to getTransactionID and then into the Razorpay prefill;
     * getTransactionID compares the chosen type against them, and the Paytm constant above, to
     * pick a gateway.
     */
    private static final String METHOD_TYPE_RAZORPAY_CARDS = "card",METHOD_TYPE_RAZORPAY_NETBANKING ="netbanking",  METHOD_TYPE_RAZORPAY_OTHER_WALLETS = "wallet";
    TextView pendingAmount;
    TextView completedAmount;

    /**
     * Positions 1 to 3 match the case labels in setBackgroundDrawable, so changing one means
     * changing the switch too.
     */
    static int FIRST_BUTTON_POSITION = 1,SECOND_BUTTON_POSITION = 2,THIRD_BUTTON_POSITION = 3;
    Button firstRechargeButton,secondRechargeButton,thirdRechargeButton;

    /**
     * -1 means no summary has loaded yet; the view-all button stays inert until loadRechargeData
     * replaces it with the real balance.
     */
    int currentBalanceAmount = -1;
    private String methodType = "";
    EditText rechargeAmountEt;

    /**
     * Preset amounts used both to fill the field from the three buttons and by the text watcher to
     * decide which button to highlight.
     */
    private final static int RECHARGE_AMOUNT_1000 = 1000, RECHARGE_AMOUNT_2500 = 2500, RECHARGE_AMOUNT_5000 = 5000;

    /**
     * Records the screen visit in analytics and creates the web helper before any view exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> map = new HashMap<>();
        map.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", map);
        webHelper = new WebHelper(getContext());
    }

    /**
     * Inflates the layout, finds every view the other methods touch, attaches listeners, and
     * starts the first summary fetch, so all fields are set before any callback can use them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recharge, container, false);
        transactionHistoryData = (LinearLayout) rootView.findViewById(R.id.transactions_history_data_container);
        currentBalance = (TextView) rootView.findViewById(R.id.current_balance_value);
        noTransactionDataView = (TextView) rootView.findViewById(R.id.no_transactions_data);
        rechargeNow = (Button) rootView.findViewById(R.id.recharge_now_badge);
        viewAllTransactions = (Button) rootView.findViewById(R.id.view_all_transactions);
        pendingAmount = (TextView) rootView.findViewById(R.id.pending_amount_value);
        completedAmount = (TextView) rootView.findViewById(R.id.completed_amount_value);

        transactionsHistoryDataContainer = (CardView) rootView.findViewById(R.id.transactions_history_data_container_layout);
        rechargeNowContainer = (CardView) rootView.findViewById(R.id.recharge_now_container);
        noInternetContainer = (CardView) rootView.findViewById(R.id.no_internet_card_layout);
        title = (TextView) rootView.findViewById(R.id.title);
        retryButton = (Button) rootView.findViewById(R.id.retry_button);
        rechargeContainer = (ScrollView) rootView.findViewById(R.id.recharge_container);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.primary_blue));
        // The trigger distance is in pixels, so a short pull is enough to refresh.
        swipeRefreshLayout.setDistanceToTriggerSync(20);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        firstRechargeButton = (Button) rootView.findViewById(R.id.button_1000);
        secondRechargeButton = (Button) rootView.findViewById(R.id.button_2500);
        thirdRechargeButton = (Button) rootView.findViewById(R.id.button_5000);

        rechargeAmountEt = (EditText) rootView.findViewById(R.id.recharge_amount);

        // Each preset button highlights itself and writes its amount into the field; the user
        // still has to press recharge.
        firstRechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackgroundDrawable(FIRST_BUTTON_POSITION);
            }
        });
        secondRechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackgroundDrawable(SECOND_BUTTON_POSITION);
            }
        });
        thirdRechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackgroundDrawable(THIRD_BUTTON_POSITION);
            }
        });

        // Retry reruns the full summary fetch, which also covers the no-internet case because that
        // fetch checks connectivity again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchRechargeSummary();
            }
        });

        // Logs the click, then checks the typed amount before any payment UI opens.
        rechargeNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimesaverzAgentApplication.sendGoogleAnalyticsEventHit("UI Actions", "Button Clicked", "Recharge Online");
                Map<String, Object> map = new HashMap<>();
                map.put("Button Name", "Recharge");
                TimesaverzAgentApplication.sendCleverTapEvent("Button Clicked", map);
                final String buffActionEditTextValue = rechargeAmountEt.getText().toString();
                // Empty input and input longer than six characters are rejected with different
                // messages; six digits caps the amount at 999999, which fits in an int for the
                // parse below.
                if(buffActionEditTextValue.length() > 6 || buffActionEditTextValue.isEmpty()){
                    if(buffActionEditTextValue.isEmpty()) {
                        Toast.makeText(getActivity(), getString(R.string.recharge_amount_empty_check), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(getActivity(), getString(R.string.recharge_max_amount_text), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only multiples of 100 go on to the payment dialog: 2500 passes because 2500 %
                // 100 is 0, while 250 gives 50 and is rejected.
                final int rechargeAMountEditTextInput =  Integer.parseInt(rechargeAmountEt.getText().toString());
                if ((rechargeAMountEditTextInput%100)==0 ) {
                    showPaymentOptions(rechargeAMountEditTextInput);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.recharge_amount_multiples_of_100), Toast.LENGTH_SHORT).show();
                }

            }
        });
        // view All transaction
        viewAllTransactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the loaded balance to the transactions screen; before the first summary
                // arrives the value is still -1 and the click does nothing.
                if(currentBalanceAmount != -1) {
                    Intent intent = new Intent(getContext(), AllTransactionsActivity.class);
                    intent.putExtra("currentBalance", currentBalanceAmount);
                    startActivity(intent);
                }
            }
        });
        // Keeps the preset highlight in step with what is typed; typing 2500 by hand highlights
        // the second button as if it had been tapped, and anything else clears all three.
        rechargeAmountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field text is compared with the preset strings, so "2500" matches but
                // "02500" does not.
                if (rechargeAmountEt.getText().toString().equalsIgnoreCase(String.valueOf(RECHARGE_AMOUNT_1000))) {
                    firstRechargeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recharge_bg_pressed));
                    secondRechargeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recharge_border_unpressed));
                    thirdRechargeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recharge_border_unpressed));

                } else if (rechargeAmountEt.getText().toString().equalsIgnoreCase(String.valueOf(RECHARGE_AMOUNT_2500))) {
                    firstRechargeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recharge_border_unpressed));
                    secondRechargeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recharge_bg_pressed));
                    thirdRechargeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recharge_border_unpressed));


                } else if (rechargeAmountEt.getText().toString().equalsIgnoreCase(String.valueOf(RECHARGE_AMOUNT_5000))) {
                    firstRechargeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recharge_border_unpressed));
                    secondRechargeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recharge_border_unpressed));
                    thirdRechargeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recharge_bg_pressed));


                } else {
                    // No preset matches, so every button shows its unpressed border.
                    firstRechargeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recharge_border_unpressed));
                    secondRechargeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recharge_border_unpressed));
                    thirdRechargeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recharge_border_unpressed));

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Starts loading as soon as the views exist; the spinner shows until the reply arrives.
        fetchRechargeSummary();
        return rootView;
    }

    /**
     * Highlights the button for the given position, resets the other two, and sets the field to
     * that preset; setText fires the text watcher, which applies the same highlight again. A
     * position outside 1 to 3 changes nothing.
     */
    private void setBackgroundDrawable(int position) {
        switch (position) {

            case 1:
                firstRechargeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recharge_bg_pressed));
                secondRechargeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recharge_border_unpressed));
                thirdRechargeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recharge_border_unpressed));
                rechargeAmountEt.setText(String.valueOf(RECHARGE_AMOUNT_1000));
                break;

            case 2:
                firstRechargeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recharge_border_unpressed));
                secondRechargeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recharge_bg_pressed));
                thirdRechargeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recharge_border_unpressed));
                rechargeAmountEt.setText(String.valueOf(RECHARGE_AMOUNT_2500));

                break;
            case 3:
                firstRechargeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recharge_border_unpressed));
                secondRechargeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recharge_border_unpressed));
                thirdRechargeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recharge_bg_pressed));
                rechargeAmountEt.setText(String.valueOf(RECHARGE_AMOUNT_5000));
                break;


        }

    }

    /**
     * Gets a transaction from the server for the entered amount before any gateway opens. The
     * gateway is then started with the amount and ID the server returned, not with the typed
     * value. The progress dialog cannot be cancelled, and it is dismissed on every outcome:
     * success, status false, null body and failure. A reply that arrives after the fragment is
     * detached is dropped, as in the summary callbacks.
     */
    private void getTransactionID(final int totalRechargeAmount, final String paymentType) {

        // Without a connection no dialog or request is made; only a toast is shown.
        if(webHelper.isConnected()) {

            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The request carries the agent ID and the amount the user entered; the reply supplies
            // the amount and transaction ID the gateway will use.
            Call<TransactionDetailsResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface().getTransactionID(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                    TimesaverzAgentApplication.getAgentID(), totalRechargeAmount);
            call.enqueue(new Callback<TransactionDetailsResponse>() {
                @Override
                public void onResponse(Call<TransactionDetailsResponse> call, Response<TransactionDetailsResponse> response) {
                    if (!isAdded()) {
                        return;
                    }

                    if (response.body() != null) {
                        TransactionDetailsResponse transactionDetailsResponse = response.body();
                        if (transactionDetailsResponse.isStatus()) {

                            // Card, netbanking and wallet differ only in the method string handed
                            // to Razorpay; a type that matches none of these starts no gateway,
                            // but the dialog is still dismissed below.
                            if(paymentType.equals(METHOD_TYPE_RAZORPAY_CARDS)){
                                startRazorpayPayment(transactionDetailsResponse.getData().getTransactionAmount(),transactionDetailsResponse.getData().getTransactionID(),METHOD_TYPE_RAZORPAY_CARDS);
                            }else if(paymentType.equalsIgnoreCase(METHOD_TYPE_RAZORPAY_NETBANKING)){
                                startRazorpayPayment(transactionDetailsResponse.getData().getTransactionAmount(),transactionDetailsResponse.getData().getTransactionID(),METHOD_TYPE_RAZORPAY_NETBANKING);
                            }else if(paymentType.equalsIgnoreCase(METHOD_TYPE_RAZORPAY_OTHER_WALLETS)){
                                startRazorpayPayment(transactionDetailsResponse.getData().getTransactionAmount(),transactionDetailsResponse.getData().getTransactionID(),METHOD_TYPE_RAZORPAY_OTHER_WALLETS);
                            }else if(paymentType.equals(PAYMENT_TYPE_PAYTM)){
                                callPayTM(transactionDetailsResponse.getData().getTransactionAmount(), transactionDetailsResponse.getData().getTransactionID());
                            }
                            // Dismissed after the gateway call returns, so the spinner covers the
                            // hand-off to the checkout screen.
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                            // The server error is passed through the app's message lookup, and the
                            // toast is skipped when that yields null or empty text.
                            String errorMessage = TimesaverzAgentApplication.getErrorMessage(transactionDetailsResponse.getError().getMessage());
                            if(errorMessage != null && !errorMessage.isEmpty())
                                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A reply with no body gets the same generic message as a network failure.
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), getString(R.string.recharge_cannot_be_processed), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<TransactionDetailsResponse> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    // Logs the throwable only when it has a message, then shows the generic
                    // message.
                    progressDialog.dismiss();
                    if (t != null && t.getMessage() != null) {
                        Log.e(TAG, " " + t.getMessage(), t);
                    }
                    Toast.makeText(getContext(), getString(R.string.recharge_cannot_be_processed), Toast.LENGTH_SHORT).show();
                }
            });

        }
        else {
            Toast.makeText(getContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * Shows a full-width, bottom-anchored, cancellable dialog with four payment choices for an
     * amount that has already been validated; each choice starts the transaction request and then
     * closes the dialog.
     */
    @SuppressLint("SetTextI18n")
    private void showPaymentOptions(final int rechargeAmount){

        final Dialog dialog = new Dialog(getContext(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_payment_options);

        TextView tvPaytm = (TextView) dialog.findViewById(R.id.tv_paytm);
        TextView tvCards = (TextView) dialog.findViewById(R.id.tv_cards);
        TextView tvNetBanking = (TextView) dialog.findViewById(R.id.tv_netbanking);
        TextView tvOtherWallets = (TextView) dialog.findViewById(R.id.tv_wallets);

        // The amount is captured at the moment the dialog opens, so editing the field afterwards
        // does not change what is requested.
        tvCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTransactionID(rechargeAmount,METHOD_TYPE_RAZORPAY_CARDS);
                dialog.dismiss();
            }
        });

        tvNetBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTransactionID(rechargeAmount,METHOD_TYPE_RAZORPAY_NETBANKING);
                dialog.dismiss();
            }
        });
        tvOtherWallets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTransactionID(rechargeAmount,METHOD_TYPE_RAZORPAY_OTHER_WALLETS);
                dialog.dismiss();
            }
        });

        tvPaytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTransactionID(rechargeAmount,PAYMENT_TYPE_PAYTM);
                dialog.dismiss();
            }
        });

        // Window attributes are set before show so the dialog opens at full width along the bottom
        // edge with a white background.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(R.color.white);
        dialog.setCancelable(true);
        dialog.show();
    }
    /**
     * Builds the Razorpay checkout options from the server-issued amount and transaction ID plus
     * agent details stored in shared preferences, then opens checkout on the host activity; any
     * exception while building or opening is logged and nothing is shown to the user.
     */
    private void startRazorpayPayment(final int amount, final int transactionID,String methodType) {

        final Checkout razorpayCheckout = new Checkout();
        try {
            JSONObject options = new JSONObject();
            JSONObject noteObject = new JSONObject();
            JSONObject theme = new JSONObject();
            JSONObject prefill = new JSONObject();

            // Agent name, email and mobile come from shared preferences; missing keys become empty
            // strings.
            SharedPreferences sharedPreferences = TimesaverzAgentSharedPrefs.getInstance();

            // The transaction ID goes into the notes object so it travels with the payment.
            noteObject.put("transactionID", transactionID);
            theme.put("color", "#F4CC26");
            prefill.put("email", sharedPreferences.getString("agentEmailAddress", ""));
            prefill.put("contact", sharedPreferences.getString("agentMobileNumber", ""));

            // The payment method is prefilled only when a stored email exists and is not the
            // literal "Not Provided"; otherwise checkout opens without a preselected method.
            if(!sharedPreferences.getString("agentEmailAddress", "").equalsIgnoreCase("") && !sharedPreferences.getString("agentEmailAddress", "").equalsIgnoreCase("Not Provided")){
                prefill.put("method",methodType);
            }

            options.put("name", sharedPreferences.getString("agentFullName", ""));
            options.put("description", "");
            options.put("currency", "INR");
            // Razorpay takes the amount in the smallest currency unit, so 2500 rupees is sent as
            // 250000.
            options.put("amount", amount * 100);
            options.put("notes", noteObject);
            options.put("theme", theme);
            options.put("prefill", prefill);

            // The outcome is not handled here; it arrives through onRazorPaySuccess or
            // onRazorPayFailure.
            razorpayCheckout.open(getActivity(), options);

        } catch(Exception e) {
            // Errors are only logged, so a failed checkout leaves the screen as it was, with no
            // message.
            Log.e(TAG, "Error in starting Razorpay Checkout", e);
        }
    }


    /**
     * Starts a Paytm payment for the server-issued order ID and amount, choosing staging or
     * production settings from the base URL, and handles the result in the callback below.
     */
    public void callPayTM(int totalRecharge, long orderID){
        String mid, website, industryTypeId;
        PaytmPGService PGservice;

        SharedPreferences sharedPreferences = TimesaverzAgentSharedPrefs.getInstance();
        // The customer ID is the stored agent ID as text; with no stored ID it becomes "0".
        String clientCode = String.valueOf(sharedPreferences.getInt("agentID", 0));
        String email = sharedPreferences.getString("agentEmailAddress", "");
        String mobile = sharedPreferences.getString("agentMobileNumber", "");


        // The server transaction ID is used as the Paytm order ID, which ties the payment to the
        // record created in getTransactionID.
        final String transactionID = String.valueOf(orderID);

        // The staging server uses the Paytm staging merchant configuration
        if (getResources().getString(R.string.base_url).equalsIgnoreCase("http://203.0.113.10")) {
            // Staging merchant ID, website and service are used only when the base URL exactly
            // matches the staging address, ignoring case.
            mid = "YOUR_PAYTM_STAGING_MID";
            industryTypeId = "Retail";
            website = "YOUR_PAYTM_STAGING_WEBSITE";
            PGservice = PaytmPGService.getStagingService();
        }
        else {
            // Any other base URL gets the production merchant settings and service.
            mid = "YOUR_PAYTM_PRODUCTION_MID";
            industryTypeId = "Retail112";
            website = "YOUR_PAYTM_PRODUCTION_WEBSITE";
            PGservice = PaytmPGService.getProductionService();
        }

        Map<String, String> initialServiceParams = new HashMap<>();
        initialServiceParams.put("ORDER_ID", transactionID);
        initialServiceParams.put("MID", mid);
        initialServiceParams.put("CUST_ID", clientCode);
        initialServiceParams.put("CHANNEL_ID", "WAP");
        initialServiceParams.put("INDUSTRY_TYPE_ID", industryTypeId);
        initialServiceParams.put("WEBSITE", website);
        // The amount is sent in whole rupees as text, unlike the Razorpay path, which multiplies
        // by 100.
        initialServiceParams.put("TXN_AMOUNT", String.valueOf(totalRecharge));
        initialServiceParams.put("THEME", "merchant");
        initialServiceParams.put("EMAIL", email);
        initialServiceParams.put("MOBILE_NO", mobile);

        PaytmOrder order = new PaytmOrder(initialServiceParams);
        // Checksums are generated and verified at the same base URL the app's API uses, so staging
        // and production each get their own endpoints.
        String merchantGenerateChecksumUrl = getResources().getString(R.string.base_url) + "/pg/generateChecksum.php";
        String merchantVerifyChecksumUrl = getResources().getString(R.string.base_url) + "/pg/verifyChecksum.php";

        PaytmMerchant merchant = new PaytmMerchant(merchantGenerateChecksumUrl, merchantVerifyChecksumUrl);

        // The service has to be initialized with the order and merchant before the transaction
        // starts.
        PGservice.initialize(order, merchant, null);
        // Each failure callback shows its message as a toast; only success changes state here.
        PGservice.startPaymentTransaction(getActivity(), true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionSuccess(Bundle bundle) {

                // On success the field is cleared and the summary is fetched again so the new
                // balance appears.
                Toast.makeText(getContext(), getString(R.string.recharge_successful), Toast.LENGTH_SHORT).show();
                rechargeAmountEt.setText("");
                fetchRechargeSummary();
            }

            @Override
            public void onTransactionFailure(String errorMessage, Bundle bundle) {
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void networkNotAvailable() {
                Toast.makeText(getContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void clientAuthenticationFailed(String s) {
                Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void someUIErrorOccurred(String errorMessage) {
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onErrorLoadingWebPage(int i, String s, String s1) {
                Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
            }

            // Backing out of the Paytm screen does nothing; the entered amount stays in the field.
            @Override
            public void onBackPressedCancelTransaction() {

            }
        });
    }

    /**
     * Reloads the balance and tallies, showing the spinner while the call runs; the reply leads to
     * parseAPIResponse, the error card, or, with no connection, the no-internet card.
     */
    public void fetchRechargeSummary() {
        // The connectivity check comes first so that no request and no spinner start while
        // offline.
        if(webHelper.isConnected()) {
            showLoaderView();
            // The request carries the agent ID and Basic-auth credentials from the application
            // class.
            Call<RechargeSummaryResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface().getRechargeSummary(
                    TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID());
            call.enqueue(new Callback<RechargeSummaryResponse>() {
                @Override
                public void onResponse(Call<RechargeSummaryResponse> call, Response<RechargeSummaryResponse> response) {
                    // Replies that arrive after the fragment is detached are dropped, because the
                    // views and getString need an attached fragment.
                    if (isAdded()) {
                        if (response.body() != null) {
                            RechargeSummaryResponse rechargeSummaryResponse = response.body();
                            parseAPIResponse(rechargeSummaryResponse);
                        } else {
                            // A missing body is treated the same as a network failure and offers
                            // retry.
                            errorLoadingView();
                        }
                    }
                }

                @Override
                public void onFailure(Call<RechargeSummaryResponse> call, Throwable t) {
                    if (isAdded()) {
                        if (t != null && t.getMessage() != null) {
                            Log.e("Error Message", " " + t.getMessage());
                        }
                        errorLoadingView();
                    }
                }
            });
        }
        else {
            // Shows the no-internet card with a retry button and stops any running refresh
            // spinner.
            noInternetView();
        }
    }


    /**
     * Pull-to-refresh reruns the same fetch as the retry button.
     */
    @Override
    public void onRefresh() {
        fetchRechargeSummary();
    }

    /**
     * Sets the static flag that onResume reads to show the success toast and refresh once this
     * fragment resumes.
     */
    public void onRazorPaySuccess(HomeActivity homeActivity, final String s){
        HomeActivity.razorPaySuccess = true;
    }
    /**
     * Clears the flag and shows the failure message over the given activity, since this fragment's
     * own context is not used here.
     */
    public void onRazorPayFailure(HomeActivity homeActivity, final int i, final String s){
        HomeActivity.razorPaySuccess = false;
        Toast.makeText(homeActivity, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fills in the balance and the two tallies; a negative tally is shown without its sign in the
     * reject colour, and zero or above in the accept colour.
     */
    @SuppressLint("SetTextI18n")
    private void loadRechargeData(RechargeSummaryData data) {

        currentBalance.setText(getString(R.string.rupee_symbol) + String.valueOf(data.getAgentRechargeAmount()));
        // Stored so the view-all button can pass the balance to the transactions screen.
        currentBalanceAmount = data.getAgentRechargeAmount();

        // For example, a pending tally of -300 shows as 300 after the rupee symbol, in the reject
        // colour.
        if(data.getPendingTransactionsTallyAmount() < 0){
            pendingAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.bg_reject));
            int amountInPositive = data.getPendingTransactionsTallyAmount()*-1;
            pendingAmount.setText(getString(R.string.rupee_symbol) + String.valueOf(amountInPositive));
        }
        else {
            pendingAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.bg_accept));
            pendingAmount.setText(getString(R.string.rupee_symbol) + String.valueOf(data.getPendingTransactionsTallyAmount()));

        }
        // Same sign rule as the pending tally, applied to the completed tally.
        if(data.getCompletedTransactionsTallyAmount() < 0){
            completedAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.bg_reject));
            int amountInPositive = data.getCompletedTransactionsTallyAmount()*-1;
            completedAmount.setText(getString(R.string.rupee_symbol) + String.valueOf(amountInPositive));
        }
        else {
            completedAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.bg_accept));
            completedAmount.setText(getString(R.string.rupee_symbol) + String.valueOf(data.getCompletedTransactionsTallyAmount()));
        }

    }

    /**
     * Builds one row per transaction in order, replacing any rows from an earlier load.
     */
    @SuppressLint("SetTextI18n")
    private void loadTransactionView(final ArrayList<TransactionData> transactionDataList) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Old rows are cleared first so a reload does not add duplicate rows.
        transactionHistoryData.removeAllViews();
        for(int i = 0; i < transactionDataList.size(); i++) {
            View view = inflater.inflate(R.layout.list_item_all_transactions , transactionHistoryData, false);
            // Each row's view ID is its index in the list.
            view.setId(i);
            TransactionData transactionData = transactionDataList.get(i);
            ImageView transactionTypeImage = (ImageView) view.findViewById(R.id.transaction_type_image);
            TextView transactionTitle = (TextView) view.findViewById(R.id.transaction_title);
            TextView transactionTime = (TextView) view.findViewById(R.id.transaction_data_time);
            TextView transactionSubtitle = (TextView) view.findViewById(R.id.transaction_subtitle);
            TextView transactionAmount = (TextView) view.findViewById(R.id.transaction_amount);
            View upperDivider = view.findViewById(R.id.top_line);
            View lowerDivider = view.findViewById(R.id.bottom_line);
            // The first row hides its top divider and the last row hides its bottom divider; a
            // single row hides both.
            if(i == 0){
                upperDivider.setVisibility(View.INVISIBLE);
            }
            else {
                upperDivider.setVisibility(View.VISIBLE);
            }
            if(i == transactionDataList.size() -1) {
                lowerDivider.setVisibility(View.INVISIBLE);
            }
            else {
                lowerDivider.setVisibility(View.VISIBLE);
            }
            // The type is matched without regard to case; a type that is neither debit nor credit
            // keeps the layout's default icon and colour.
            if(transactionData.getTransactionType().toLowerCase().equalsIgnoreCase("debit")) {
                transactionTypeImage.setImageResource(R.drawable.debit_icon);
                transactionAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.bg_reject));
            }
            else if(transactionData.getTransactionType().toLowerCase().equalsIgnoreCase("credit")){
                transactionTypeImage.setImageResource(R.drawable.credit_icon);
                transactionAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.bg_accept));

            }

            transactionAmount.setText(getString(R.string.rupee_symbol) + String.valueOf(transactionData.getTransactionAmount()));
            transactionTitle.setText(transactionData.getTransactionTitle());
            transactionTime.setText(transactionData.getTransactionDate());
            transactionSubtitle.setText(transactionData.getTransactionSubtitle());
            transactionHistoryData.addView(view);
        }

        // The view-all button appears only when the list has exactly three entries.
        if(transactionDataList.size() == 3) {
            viewAllTransactions.setVisibility(View.VISIBLE);
        }
        else {
            viewAllTransactions.setVisibility(View.GONE);
        }
        transactionHistoryData.setVisibility(View.GONE);
        noTransactionDataView.setVisibility(View.GONE);

    }

    /**
     * When the static flag is set, it is cleared first so the success toast and refresh happen
     * once per payment, then the field is cleared and the summary reloaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(HomeActivity.razorPaySuccess){
            HomeActivity.razorPaySuccess = false;
            Toast.makeText(getContext(), getString(R.string.recharge_successful), Toast.LENGTH_SHORT).show();
            rechargeAmountEt.setText("");
            fetchRechargeSummary();
        }

    }

    /**
     * Hides the content, info card and empty-list text while the spinner runs.
     */
    private void showLoaderView() {
        // Swipe is turned back on here because the retry variant of the info card turns it off.
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setRefreshing(true);
        noInternetContainer.setVisibility(View.GONE);
        rechargeContainer.setVisibility(View.GONE);
        noTransactionDataView.setVisibility(View.GONE);
    }

    /**
     * Stops the spinner and shows the recharge content instead of the info card.
     */
    private void hideLoaderView(){
        swipeRefreshLayout.setRefreshing(false);
        transactionHistoryData.setVisibility(View.GONE);
        rechargeContainer.setVisibility(View.VISIBLE);
        noInternetContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the info card with the load-failure message and a retry button.
     */
    private void errorLoadingView() {
        retryButton.setText(getString(R.string.retry));
        showInfoLayout(getString(R.string.could_not_load_recharge_details), true);
    }

    /**
     * Replaces the recharge content with the info card showing the given message.
     */
    private void showInfoLayout(String message, boolean showRetryButton) {
        title.setText(message);
        // Only the retry variant stops the spinner and disables swipe, so the retry button is the
        // way to reload from this card; the variant without retry leaves the swipe layout as it
        // was.
        if(showRetryButton) {
            retryButton.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            retryButton.setVisibility(View.GONE);
        }
        rechargeContainer.setVisibility(View.GONE);
        noInternetContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Same card as the load error, but with the no-internet message.
     */
    private void noInternetView() {
        retryButton.setText(getString(R.string.retry));
        showInfoLayout(getString(R.string.no_internet_connection), true);
    }

    /**
     * Uses the server's message when the lookup gives non-empty text, and otherwise the generic
     * load-failure message; neither variant offers retry.
     */
    private void noTransactionDataAvailable(Message message) {
        if(!TimesaverzAgentApplication.getErrorMessage(message).equalsIgnoreCase("")) {
            showInfoLayout(TimesaverzAgentApplication.getErrorMessage(message), false);
        }
        else {
            showInfoLayout(getString(R.string.could_not_load_recharge_details), false);
        }
    }

    /**
     * Shows the content with the empty-history text and stops the spinner.
     */
    private void noTransactionView() {
        noTransactionDataView.setVisibility(View.VISIBLE);
        transactionHistoryData.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        rechargeContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Handles a summary reply with a body: on success it saves the balance, fills the views and
     * hides the loader; on a false status it shows the server's message without retry.
     */
    private void parseAPIResponse(RechargeSummaryResponse rechargeSummaryResponse) {

        if (isAdded()) {
            if (rechargeSummaryResponse.isStatus()) {
                RechargeSummaryData data =  rechargeSummaryResponse.getData();
                // The balance is also stored in shared preferences as a float so it can be read
                // outside this fragment.
                TimesaverzAgentSharedPrefs.getEditor().putFloat("agentRechargeAmount", data.getAgentRechargeAmount()).apply();
                loadRechargeData(data);
                hideLoaderView();
                }
             else {
                // A false status shows the server error through noTransactionDataAvailable instead
                // of the summary.
                noTransactionDataAvailable(rechargeSummaryResponse.getError().getMessage());
            }
        }
    }
}
