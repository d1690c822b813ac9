/*
 * Collects an agent's bank account details during sign-up and sends them to the server. On view
 * creation it loads any saved details and fills the form, switching between a loader, an info card
 * with a retry button and the form itself. A submit goes through performValidationAndContinue:
 * local field checks, then an IFSC lookup for bank name and branch, then the update call, and on
 * success the registration is marked finished and the awaiting-approval screen opens. Two flags
 * are shared across these steps: submittedOnce turns on live re-validation in the text watchers,
 * and validationSuccessful collects the result of the field validators.
 */
package com.norvevo.timesaverzagent.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.activity.AwaitingApprovalActivity;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.BankDetails;
import com.norvevo.timesaverzagent.model.BankDetailsResponse;
import com.norvevo.timesaverzagent.model.IFSCDetailsResponse;
import com.norvevo.timesaverzagent.model.StatusResponse;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BankDetailsFragment extends Fragment {

    /**
     * Log tag used by both network failure callbacks.
     */
    private static final String TAG = BankDetailsFragment.class.getSimpleName();
    EditText accountNameText;
    TextInputLayout accountNameTil;
    EditText ifscCodeText;
    TextInputLayout ifscCodeTil;
    EditText accountNumberText;
    TextInputLayout accountNumberTil;
    EditText repeatAccountNumberText;
    TextInputLayout repeatAccountNumberTil;
    TextView infoTitleTextView;
    CardView infoCardView;
    ProgressBar loader;
    View dataViewContainer;
    Button retryBtn;

    /**
     * Result holder for the validators. Only isValidationSuccessful sets it back to true; any
     * failing validator clears it. Watchers also call the validators, so between submits it may be
     * cleared without being reset, and the next submit resets it before checking.
     */
    private boolean validationSuccessful;
    /**
     * Stays false until the first submit attempt, so the watchers show no errors while the user
     * fills the empty form or while prefilled text is set.
     */
    private boolean submittedOnce;
    private static final String CLEVERTAP_SCREEN_NAME = "Sign Up Bank Details";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_registration_bank_details, container, false);

        //Clevertap visited screen event
        Map<String, Object> clevertapProp = new HashMap<String, Object>();
        clevertapProp.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        // Records the screen visit with CleverTap under the fixed screen name.
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", clevertapProp);

        infoCardView = (CardView)view.findViewById(R.id.cv_info_layout);
        retryBtn = (Button)view.findViewById(R.id.btn_retry);
        infoTitleTextView = (TextView)view.findViewById(R.id.tv_info_title);
        loader = (ProgressBar)view.findViewById(R.id.loader);
        dataViewContainer = view.findViewById(R.id.cv_bank_details);
        accountNameText = (EditText)view.findViewById(R.id.et_account_holder_name);
        accountNameTil = (TextInputLayout)view.findViewById(R.id.til_account_holder_name);
        ifscCodeText = (EditText)view.findViewById(R.id.et_ifsc_code);
        ifscCodeTil = (TextInputLayout)view.findViewById(R.id.til_ifsc_code);
        accountNumberText = (EditText)view.findViewById(R.id.et_account_number);
        accountNumberTil = (TextInputLayout)view.findViewById(R.id.til_account_number);
        repeatAccountNumberText = (EditText)view.findViewById(R.id.et_repeat_account_number);
        repeatAccountNumberTil = (TextInputLayout)view.findViewById(R.id.til_repeat_account_number);

        // Watchers are attached before the fetch. The prefill in setDataView then fires them, but
        // with submittedOnce still false they do nothing.
        setOnTextChangeValidation();
        // Starts the load at once, so the first thing shown is either the loader or the
        // no-internet card.
        fetchBankDetails();

        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button is only visible on the info card, so this re-runs the load
                // after a failure or a missing connection.
                fetchBankDetails();
            }
        });

        return view;
    }

    /**
     * Adds one watcher each to the name, account number and repeat number fields. Each watcher
     * re-checks only its own field. Editing the account number therefore does not refresh the
     * repeat field's mismatch error until that field changes or the form is submitted again.
     */
    private void setOnTextChangeValidation(){

        //Account name text watcher
        accountNameText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if(submittedOnce){
                            validateAccountName();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                }
        );

        //Account number text watcher
        accountNumberText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if(submittedOnce){
                            validateAccountNumber();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                }
        );

        //Repeat Account number text watcher
        repeatAccountNumberText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if(submittedOnce){
                            validateRepeatAccountNumber();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                }
        );
    }

    /**
     * Checks connectivity first. If connected, it shows the loader and makes an asynchronous call
     * with basic-auth credentials and the agent ID. Otherwise it shows the no-internet card with
     * retry. Retrofit delivers the callbacks on the main thread, so they can touch views directly.
     */
    private void fetchBankDetails(){

        WebHelper webHelper = new WebHelper(getContext());
        if(webHelper.isConnected()) {

            showLoaderView();

            Call<BankDetailsResponse> bankDetails = TimesaverzAgentApplication.getV5ApiEndpointInterface().getBankDetails(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID());
            bankDetails.enqueue(new Callback<BankDetailsResponse>() {
                @Override
                public void onResponse(Call<BankDetailsResponse> call, Response<BankDetailsResponse> response) {
                    // A reply that arrives after the fragment is detached is ignored, since
                    // getString and the views need an attached fragment.
                    if (isAdded()) {
                        // Retrofit returns a null body for an unsuccessful HTTP status, which
                        // leads to the "could not fetch" card.
                        if(response.body()!=null){
                            BankDetailsResponse bankDetailsResponse = response.body();
                            // getData may be null. setDataView then shows an empty form instead of
                            // an error.
                            setDataView(bankDetailsResponse.getData());
                        } else {
                            errorLoadingView();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BankDetailsResponse> call, Throwable t) {
                    if (isAdded()) {
                        if (t != null && t.getMessage() != null) {
                            Log.e(TAG, " " + t.getMessage(), t);
                        }
                        errorLoadingView();
                    }
                }
            });

        } else {
            noInternetLayoutView();
        }
    }

    /**
     * Copies only the non-empty server values into the form, so any field the server leaves empty
     * keeps its current text. It always ends by showing the form, even when bankDetails is null.
     */
    private void setDataView(BankDetails bankDetails){

        if(bankDetails!=null){
            if(bankDetails.getAccountName()!=null && !bankDetails.getAccountName().isEmpty()){
                accountNameText.setText(bankDetails.getAccountName());
            }

            // An account number of "0" is treated like an empty one. When a real number exists it
            // is written into both fields so the repeat check passes without retyping.
            if(bankDetails.getAccountNumber()!=null && !bankDetails.getAccountNumber().isEmpty() && !bankDetails.getAccountNumber().equals("0")) {
                accountNumberText.setText(bankDetails.getAccountNumber());
                repeatAccountNumberText.setText(bankDetails.getAccountNumber());
            }

            if(bankDetails.getIfscCode()!=null && !bankDetails.getIfscCode().isEmpty()){
                ifscCodeText.setText(bankDetails.getIfscCode());
            }
        }

        // The form, the loader and the info card are kept mutually exclusive. This method,
        // showLoaderView and showInfoLayout each make exactly one of them visible.
        dataViewContainer.setVisibility(View.VISIBLE);
        loader.setVisibility(View.GONE);
        infoCardView.setVisibility(View.GONE);
    }

    /**
     * Puts the given title on the info card and hides the form and the loader. The retry button
     * appears only when showRetry is true.
     */
    public void showInfoLayout(String title, boolean showRetry){
        infoTitleTextView.setText(title);

        if(showRetry){
            retryBtn.setVisibility(View.VISIBLE);
        } else {
            retryBtn.setVisibility(View.GONE);
        }

        dataViewContainer.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        infoCardView.setVisibility(View.VISIBLE);
    }

    public void showLoaderView(){
        dataViewContainer.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        infoCardView.setVisibility(View.GONE);
    }

    public void noInternetLayoutView(){
        showInfoLayout(getString(R.string.no_internet_connection), true);
    }

    public void errorLoadingView(){
        showInfoLayout(getString(R.string.could_not_fetch_data), true);
    }

    /**
     * Sets submittedOnce before validating, so from the first attempt on the watchers re-check
     * fields as they change. A failed check leaves its errors on the fields and sends nothing.
     * With no connection only a toast is shown.
     */
    public void performValidationAndContinue(){
        submittedOnce = true;

        if(isValidationSuccessful()) {

            WebHelper webHelper = new WebHelper(getContext());
            if (webHelper.isConnected()) {

                // The dialog cannot be cancelled by the user, so each response path of the calls
                // that follow has to dismiss it. A reply after the fragment is detached is
                // dropped, as in the fetch callbacks.
                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();

                // The field text is read once here and passed as plain strings, so edits made
                // during the lookup do not change what is sent.
                fetchDetailsFromIFSC(accountNameText.getText().toString(), accountNumberText.getText().toString(), ifscCodeText.getText().toString(), progressDialog);

            } else {
                Toast.makeText(getContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the final details. The endpoint takes its arguments in a different order from this
     * method (bank name, account name, account number, branch, IFSC), so reordering either list
     * would swap values on the server. The caller passes the branch name as branchAdress.
     */
    private void updateBankDetails(final ProgressDialog progressDialog, String accountName, String accountNumber, String bankName, String branchAdress, String ifscCode){

        Call<StatusResponse> updateBankDetails = TimesaverzAgentApplication.getV5ApiEndpointInterface().updateBankDetails(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID(), bankName, accountName, accountNumber, branchAdress, ifscCode);
        updateBankDetails.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                if (!isAdded()) {
                    return;
                }
                // Dismissed before the outcome is examined, so success, server error and null body
                // all clear the dialog.
                progressDialog.dismiss();
                if(response.body()!=null){
                    StatusResponse statusResponse = response.body();

                    if(statusResponse.isStatus()){

                        SharedPreferences.Editor editor = TimesaverzAgentSharedPrefs.getEditor();
                        // Step 5 and the registered flag are written with apply, which saves
                        // asynchronously. The activity switch below does not wait for that write.
                        editor.putInt("agentRegistrationStep", 5);
                        editor.putBoolean("agentRegistered", true);
                        editor.apply();
                        startActivity(new Intent(getActivity(), AwaitingApprovalActivity.class));
                        // Finishing the host activity removes the registration screen from the
                        // back stack, so back does not return to it after approval is requested.
                        getActivity().finish();

                    } else {

                        //Show error
                        String message = TimesaverzAgentApplication.getErrorMessage(statusResponse.getError().getMessage());

                        if(message!=null && !message.isEmpty()) {
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    // A null body here means an unsuccessful HTTP status, reported with a generic
                    // "cannot be updated" toast.
                    Toast.makeText(getContext(), getString(R.string.details_cannot_be_updated), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();
                if(t!=null && t.getMessage()!=null){
                    Log.e(TAG, " "+t.getMessage(), t);
                }
                Toast.makeText(getContext(), getString(R.string.details_cannot_be_updated), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The first step of submission. It looks up the IFSC code and passes the bank and branch names
     * it returns on to updateBankDetails together with the dialog. Every outcome that stops here
     * dismisses the dialog and marks the IFSC field invalid.
     */
    private void fetchDetailsFromIFSC(final String accountName, final String accountNumber, final String ifscCode, final ProgressDialog progressDialog){

        WebHelper webHelper = new WebHelper(getContext());
        if (webHelper.isConnected()) {

            Call<IFSCDetailsResponse> detailsFromIFSCCode = TimesaverzAgentApplication.getV5ApiEndpointInterface().getDetailsFromIFSCCode(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                    ifscCode);
            detailsFromIFSCCode.enqueue(new Callback<IFSCDetailsResponse>() {
                @Override
                public void onResponse(Call<IFSCDetailsResponse> call, Response<IFSCDetailsResponse> response) {

                    if (!isAdded()) {
                        return;
                    }
                    if(response.body()!=null){
                        IFSCDetailsResponse ifscDetailsResponse = response.body();

                        if(ifscDetailsResponse.getData()!=null){

                            String bankName = ifscDetailsResponse.getData().getBankName();
                            String bankBranch = ifscDetailsResponse.getData().getBranchName();

                            // Both names must be non-empty. For example, data with a bank name but
                            // an empty branch name ends in the IFSC error, and no update call is
                            // made.
                            if(bankName!=null && !bankName.isEmpty() && bankBranch!=null && !bankBranch.isEmpty()){

                                // Dismissing the dialog is now the job of updateBankDetails'
                                // callbacks.
                                updateBankDetails(progressDialog, accountName, accountNumber, bankName, bankBranch, ifscCode);

                            } else {
                                progressDialog.dismiss();
                                showIFSCInvalid();
                            }

                        } else {
                            progressDialog.dismiss();
                            showIFSCInvalid();
                        }
                    } else {
                        progressDialog.dismiss();
                        showIFSCInvalid();
                    }
                }

                @Override
                public void onFailure(Call<IFSCDetailsResponse> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    progressDialog.dismiss();
                    if(t!=null && t.getMessage()!=null){
                        Log.e(TAG, " "+t.getMessage(), t);
                    }
                    // A network failure is also shown as an invalid IFSC code, not as a connection
                    // error.
                    showIFSCInvalid();
                }
            });

        } else {
            Toast.makeText(getContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets the result to true and clears any IFSC error left by an earlier lookup, since that
     * error only comes from the server. It then runs all three validators one after another
     * without stopping early, so every failing field shows its error at the same time.
     */
    private boolean isValidationSuccessful(){
        validationSuccessful = true;

        ifscCodeTil.setError(null);
        ifscCodeTil.setErrorEnabled(false);

        validateAccountName();
        validateAccountNumber();
        validateRepeatAccountNumber();

        return validationSuccessful;
    }

    private void showIFSCInvalid() {
        // This error stays until the next submit, where isValidationSuccessful clears it. The IFSC
        // field has no watcher.
        ifscCodeTil.setError(getString(R.string.ifsc_code_error));
    }

    /**
     * Rejects only empty text. A name made of spaces passes.
     */
    private void validateAccountName(){
        accountNameTil.setError(null);
        accountNameTil.setErrorEnabled(false);

        if(accountNameText.getText().toString().isEmpty()){
            validationSuccessful = false;
            accountNameTil.setError(getString(R.string.account_name_error));
        }
    }

    private void validateAccountNumber(){
        accountNumberTil.setError(null);
        accountNumberTil.setErrorEnabled(false);

        String accountNumberStr = accountNumberText.getText().toString();
        // Accepts lengths 10 to 16 inclusive, counting characters only. For example, 9 characters
        // fails, 10 and 16 pass, and 17 fails.
        if(accountNumberStr.length()<10 || accountNumberStr.length()>16){
            validationSuccessful = false;
            accountNumberTil.setError(getString(R.string.account_number_error));
        }
    }

    private void validateRepeatAccountNumber(){
        repeatAccountNumberTil.setError(null);
        repeatAccountNumberTil.setErrorEnabled(false);

        String repeatAccountNumber = repeatAccountNumberText.getText().toString();
        // An empty repeat always fails, even when the account number is also empty. Otherwise the
        // two strings must match ignoring case.
        if(repeatAccountNumber.isEmpty() || !repeatAccountNumber.equalsIgnoreCase(accountNumberText.getText().toString())){
            validationSuccessful = false;
            repeatAccountNumberTil.setError(getString(R.string.repeat_account_number_error));
        }
    }
}
