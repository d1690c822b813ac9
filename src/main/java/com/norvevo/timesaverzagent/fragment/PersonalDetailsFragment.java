/*
 * Drives the personal-details step of agent sign-up: it loads the agent's saved details from the
 * server, lets the agent edit them, and sends the changes back. onCreateView binds the views,
 * starts fetchPersonalDetails and wires the listeners. The fetch reply goes through setDataView,
 * or through one of the info-card helpers on failure. performValidationAndContinue runs every
 * field validator, posts the form, saves a few values to shared preferences and tells the host
 * RegistrationActivity to advance. City and language are picked in SingleSelectionListActivity and
 * come back through onActivityResult, which updates the selected IDs that the submit call sends.
 */
package com.norvevo.timesaverzagent.fragment;

import android.app.Activity;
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
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.activity.RegistrationActivity;
import com.norvevo.timesaverzagent.activity.SingleSelectionListActivity;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.CityData;
import com.norvevo.timesaverzagent.model.LanguageData;
import com.norvevo.timesaverzagent.model.Message;
import com.norvevo.timesaverzagent.model.PersonalData;
import com.norvevo.timesaverzagent.model.PersonalDataResponse;
import com.norvevo.timesaverzagent.model.StatusResponse;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalDetailsFragment extends Fragment {

    /**
     * Sent as the "Screen Name" property of the "Visited Screen" analytics event each time the
     * view is created.
     */
    private static final String CLEVERTAP_SCREEN_NAME = "Sign Up Personal Details";
    private static final String TAG = "PersonalDetailsFragment";
    /**
     * The two request codes let onActivityResult tell a language pick from a city pick, since both
     * open the same selection activity.
     */
    private static final int REQUEST_CODE_LANGUAGE_SELECTION = 101;
    private static final int REQUEST_CODE_CITY_SELECTION = 102;

    /**
     * These exact values are sent to the server as the agent type, and the type the server returns
     * is compared with them case-insensitively.
     */
    private static final String TYPE_INDIVIDUAL = "individual";
    private static final String TYPE_ESTABLISHMENT = "establishment";

    /**
     * Shared with the application object, not copied; it is both the default source for
     * selectedLanguage and the list handed to the language picker.
     */
    ArrayList<LanguageData> languages;

    /**
     * The info card, the loader and dataViewContainer are shown one at a time by setDataView,
     * showInfoLayout and showLoaderView.
     */
    CardView infoCardView;
    TextView infoTitleTextView;
    Button retryBtn;
    ProgressBar loader;
    View dataViewContainer;

    EditText
            fullNameText,
            mobileNumberText,
            alternateMobileText,
            emailAddressText,
            startYearText,
            panCardText,
            gstinText,
            addressText,
            pincodeText,
            establishmentNameText;
    RadioButton
            individualRadioButton,
            establishmentRadioButton;
    TextInputLayout
            fullNameTil,
            mobileNumberTil,
            alternateMobileTil,
            emailAddressTil,
            startYearTil,
            panCardTil,
            gstinTil,
            addressTil,
            pincodeTil,
            establishmentNameTil;
    LinearLayout
            languageBtn,
            cityBtn;
    TextView
            languageText,
            cityText;

    /**
     * Hold the server IDs that the submit call sends. They change only through setDataView, the
     * initial language default and onActivityResult, never by reading the text views.
     */
    int
            selectedCityID,
            selectedLanguage;
    /**
     * Starts as individual to match the form's initial state. The individual radio button's
     * listener switches it, and it decides both the sent agent type and which name is sent as the
     * invoice name.
     */
    String
            selectedType = TYPE_INDIVIDUAL;

    /**
     * submittedOnce stays false until the first submit, so the text watchers do not show errors
     * while the agent is still filling the form. validationSuccessful is shared by all validators,
     * which can only set it to false.
     */
    private boolean
            submittedOnce,
            validationSuccessful;

    /**
     * Read once when the fragment is constructed; it only supplies the logged-in agent's mobile
     * number.
     */
    SharedPreferences sharedPreferences =  TimesaverzAgentSharedPrefs.getInstance();

    /**
     * Inflates the layout, logs the screen visit, binds every view, starts the details fetch and
     * attaches the listeners. The city button gets its listener later, in setDataView, because the
     * city list arrives with the fetched data.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_personal_details, container, false);

        Map<String, Object> eventData = new HashMap<>();
        eventData.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", eventData);

        languages = TimesaverzAgentApplication.languages;
        // The default language is the first shared entry. This assumes the list is not empty,
        // since get(0) on an empty list throws.
        selectedLanguage = languages.get(0).getLanguageID();

        infoCardView = (CardView) view.findViewById(R.id.cv_info_layout);
        retryBtn = (Button) view.findViewById(R.id.btn_retry);
        infoTitleTextView = (TextView) view.findViewById(R.id.tv_info_title);
        loader = (ProgressBar) view.findViewById(R.id.loader);
        dataViewContainer = view.findViewById(R.id.data_view);
        fullNameText = (EditText) view.findViewById(R.id.et_full_name);
        fullNameTil = (TextInputLayout) view.findViewById(R.id.til_full_name);
        mobileNumberText = (EditText) view.findViewById(R.id.et_mobile_number);
        mobileNumberTil = (TextInputLayout) view.findViewById(R.id.til_mobile_number);
        alternateMobileText = (EditText) view.findViewById(R.id.et_alternate_mobile_number);
        alternateMobileTil = (TextInputLayout) view.findViewById(R.id.til_alternate_mobile_number);
        emailAddressText = (EditText) view.findViewById(R.id.et_email_address);
        emailAddressTil = (TextInputLayout) view.findViewById(R.id.til_email_address);
        startYearText = (EditText) view.findViewById(R.id.et_start_year);
        startYearTil = (TextInputLayout) view.findViewById(R.id.til_start_year);
        panCardText = (EditText) view.findViewById(R.id.et_pan);
        panCardTil = (TextInputLayout) view.findViewById(R.id.til_pan);
        gstinText = (EditText) view.findViewById(R.id.et_gstin);
        gstinTil = (TextInputLayout) view.findViewById(R.id.til_gstin);
        addressText = (EditText) view.findViewById(R.id.et_address);
        addressTil = (TextInputLayout) view.findViewById(R.id.til_address);
        pincodeText = (EditText) view.findViewById(R.id.et_pin_code);
        pincodeTil = (TextInputLayout) view.findViewById(R.id.til_pin_code);
        establishmentNameText = (EditText) view.findViewById(R.id.et_establishment_name);
        establishmentNameTil = (TextInputLayout) view.findViewById(R.id.til_establishment_name);
        individualRadioButton = (RadioButton) view.findViewById(R.id.rb_individual);
        establishmentRadioButton = (RadioButton) view.findViewById(R.id.rb_establishment);
        languageBtn = (LinearLayout) view.findViewById(R.id.btn_language);
        languageText = (TextView) view.findViewById(R.id.tv_selected_language);
        cityBtn = (LinearLayout) view.findViewById(R.id.btn_city);
        cityText = (TextView) view.findViewById(R.id.tv_selected_city);

        // The fetch is asynchronous, so its reply always lands after the listeners below are
        // attached and after the mobile number is filled in.
        fetchPersonalDetails();

        // The mobile number comes from local preferences, not from the server reply.
        // validateAlternateMobileNumber compares against it to reject a duplicate number.
        mobileNumberText.setText(sharedPreferences.getString("agentMobileNumber", ""));

        // Retry simply repeats the whole fetch, including the connectivity check and the loader.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchPersonalDetails();
            }
        });

        // Only the individual button has a listener, so switching to establishment is detected
        // when this button becomes unchecked. Going back to individual clears the establishment
        // name so no stale value is sent as the invoice name.
        individualRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectedType = TYPE_INDIVIDUAL;
                    establishmentNameText.setText("");
                    establishmentNameTil.setVisibility(View.GONE);
                } else {
                    selectedType = TYPE_ESTABLISHMENT;
                    establishmentNameTil.setVisibility(View.VISIBLE);
                }
            }
        });

        languageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SingleSelectionListActivity.class);
                intent.putExtra("activityTitle", "Select Language");
                intent.putParcelableArrayListExtra("selectableListItems", languages);
                startActivityForResult(intent, REQUEST_CODE_LANGUAGE_SELECTION);
            }
        });

        setOnTextChangeValidation();

        return view;
    }

    /**
     * Adds a watcher to every editable field except the mobile number, so each field is checked
     * again as the agent types. The checks stay off until submittedOnce is set, so errors appear
     * only after the first submit attempt.
     */
    private void setOnTextChangeValidation(){
        fullNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-running a single validator this way may set validationSuccessful to false,
                // but that does not matter: isValidationSuccessful resets the flag before the next
                // full check.
                if(submittedOnce) validateFullName();
            }
        });

        alternateMobileText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if(submittedOnce) validateAlternateMobileNumber();
            }
        });

        emailAddressText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if(submittedOnce) validateEmailAddress();
            }
        });

        startYearText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if(submittedOnce) validateStartYear();
            }
        });

        panCardText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if(submittedOnce) validatePanCard();
            }
        });

        gstinText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if(submittedOnce) validateGSTIN();
            }
        });

        addressText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if(submittedOnce) validateAddress();
            }
        });

        pincodeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if(submittedOnce) validatePinCode();
            }
        });

        establishmentNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if(submittedOnce) validateEstablishmentName();
            }
        });
    }

    /**
     * Checks connectivity first and shows the no-internet card without making a call if there is
     * none. Otherwise it shows the loader and requests the agent's data using basic-auth
     * credentials and the agent ID.
     */
    private void fetchPersonalDetails(){
        if(new WebHelper(getContext()).isConnected()){
            showLoaderView();
            Call<PersonalDataResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface().getPersonalData(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID());
            call.enqueue(new Callback<PersonalDataResponse>() {
                @Override
                public void onResponse(Call<PersonalDataResponse> call, Response<PersonalDataResponse> response) {
                    // Replies are ignored once the fragment is detached, because the view updates
                    // and getString calls below need an attached fragment.
                    if(isAdded()) {
                        // A missing body, such as from an HTTP error, shows the generic error
                        // card. A body with status false shows the server's error message instead.
                        if (response.body() != null) {
                            final PersonalDataResponse personalDataResponse = response.body();
                            if (personalDataResponse.isStatus()) {
                                PersonalData data = personalDataResponse.getData();
                                setDataView(data);
                            } else {
                                displayErrorLayout(personalDataResponse.getError().getMessage());
                            }
                        } else {
                            errorLoadingView();
                        }
                    }
                }

                @Override
                public void onFailure(Call<PersonalDataResponse> call, Throwable t) {
                    if(isAdded()) {
                        // Only a failure that carries a message is logged, but every failure leads
                        // to the generic error card with a retry button.
                        if (t != null) {
                            if (t.getMessage() != null) Log.e(TAG, " " + t.getMessage(), t);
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
     * Fills the form from the fetched data and then switches to the data view. Blank or missing
     * values leave the field as it was, so anything the agent already typed or the
     * preference-filled mobile number stays in place.
     */
    private void setDataView(PersonalData data){
        // When the server sends no cities, the city button gets no listener and selectedCityID
        // keeps its previous value, which is 0 on the first load.
        if(data.getCities() != null && !data.getCities().isEmpty()) {
            final ArrayList<CityData> cities = data.getCities();
            // The first city is the default, and the loop below replaces it with the agent's saved
            // city if the list contains it. For example, with cities of ID 3 and 7 and a saved
            // city of 7, selectedCityID ends up as 7. With a saved city of 9, it stays 3.
            selectedCityID = data.getCities().get(0).getCityID();
            cityText.setText(data.getCities().get(0).getCityName());
            cityBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SingleSelectionListActivity.class);
                    intent.putExtra("activityTitle", "Select City");
                    intent.putParcelableArrayListExtra("selectableListItems", cities);
                    startActivityForResult(intent, REQUEST_CODE_CITY_SELECTION);
                }
            });
            for (CityData cityData : cities) {
                if (cityData.getCityID() == data.getAgentCity()) {
                    selectedCityID = data.getAgentCity();
                    cityText.setText(String.valueOf(cityData.getCityName()));
                }
            }
        }

        if(data.getAgentName() != null && !data.getAgentName().isEmpty()) fullNameText.setText(data.getAgentName());
        // An alternate number of "0" is treated as none, so the field stays empty and the optional
        // check in validateAlternateMobileNumber skips it.
        if(data.getAgentAlternateNumber() != null && !data.getAgentAlternateNumber().isEmpty() && !data.getAgentAlternateNumber().equals("0")) alternateMobileText.setText(data.getAgentAlternateNumber());
        if(data.getAgentEmailAddress() != null && !data.getAgentEmailAddress().isEmpty()) emailAddressText.setText(data.getAgentEmailAddress());
        // An agent type that matches neither constant leaves the radio buttons and selectedType
        // unchanged.
        if(data.getAgentType() != null && !data.getAgentType().isEmpty()){
            if(data.getAgentType().equalsIgnoreCase(TYPE_INDIVIDUAL)) {
                individualRadioButton.setChecked(true);
            }
            else if(data.getAgentType().equalsIgnoreCase(TYPE_ESTABLISHMENT)) {
                // Checking the establishment button is what unchecks the individual one, which
                // fires its listener, sets selectedType and shows the establishment name field, so
                // the invoice name can then be filled in.
                establishmentRadioButton.setChecked(true);
                if(data.getAgentInvoiceName() != null && !data.getAgentInvoiceName().isEmpty()) establishmentNameText.setText(data.getAgentInvoiceName());
            }
        }
        if(data.getAgentStartYear() != null && !data.getAgentStartYear().isEmpty()) startYearText.setText(data.getAgentStartYear());
        if(data.getAgentPANNumber() != null && !data.getAgentPANNumber().isEmpty()) panCardText.setText(data.getAgentPANNumber());
        if(data.getAgentGSTNumber() != null && !data.getAgentGSTNumber().isEmpty()) gstinText.setText(data.getAgentGSTNumber());
        if(data.getAgentAddress() != null && !data.getAgentAddress().isEmpty()) addressText.setText(data.getAgentAddress());
        // A pin code of 0 means none was saved, so the field stays empty.
        if(data.getAgentPinCode() != 0) pincodeText.setText(String.valueOf(data.getAgentPinCode()));
        // Same match-or-keep rule as for cities: selectedLanguage keeps the first-language default
        // unless the agent's saved language ID is found in the shared list.
        for(LanguageData languageData: languages){
            if(languageData.getLanguageID() == data.getAgentLanguage()){
                selectedLanguage = data.getAgentLanguage();
                languageText.setText(languageData.getLanguage());
            }
        }

        dataViewContainer.setVisibility(View.VISIBLE);
        loader.setVisibility(View.GONE);
        infoCardView.setVisibility(View.GONE);
    }

    /**
     * Shows the info card with the given message and hides both the form and the loader. Every
     * fetch failure path in this class passes showRetry as true.
     */
    public void showInfoLayout(String message, boolean showRetry){
        infoTitleTextView.setText(message);
        if(showRetry) retryBtn.setVisibility(View.VISIBLE);
        else retryBtn.setVisibility(View.GONE);
        dataViewContainer.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        infoCardView.setVisibility(View.VISIBLE);
    }

    public void showLoaderView(){
        dataViewContainer.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        infoCardView.setVisibility(View.GONE);
    }

    /**
     * Uses the server's message when the application maps it to a non-empty string, and otherwise
     * falls back to the generic could-not-fetch text.
     */
    public void displayErrorLayout(Message message){
        if(!TimesaverzAgentApplication.getErrorMessage(message).equalsIgnoreCase("")) showInfoLayout(TimesaverzAgentApplication.getErrorMessage(message), true);
        else showInfoLayout(getString(R.string.could_not_fetch_data), true);
    }

    public void noInternetLayoutView(){
        showInfoLayout(getString(R.string.no_internet_connection), true);
    }

    public void errorLoadingView(){
        showInfoLayout(getString(R.string.could_not_fetch_data), true);
    }

    /**
     * Sets submittedOnce so the text watchers start live validation, then submits only if every
     * field passes and the device is online. Failed validation only shows field errors; nothing is
     * sent.
     */
    public void performValidationAndContinue(){
        submittedOnce = true;
        if(isValidationSuccessful()) {
            if(new WebHelper(getContext()).isConnected()) {
                // The dialog is not cancelable and blocks a second submit while the request is in
                // flight.
                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();

                String fullName = fullNameText.getText().toString();
                String alternateMobile = alternateMobileText.getText().toString();
                // Blank optional fields (alternate number, email and GSTIN) are sent as null
                // rather than empty strings.
                if(alternateMobile.isEmpty()) alternateMobile = null;
                String email = emailAddressText.getText().toString();
                if(email.isEmpty()) email = null;
                String gstin = gstinText.getText().toString();
                if(gstin.isEmpty()) gstin = null;
                // The final copies let the callback below save the exact values that were sent.
                final String emailAddress = email;

                // An individual's invoice name is their full name. Otherwise it is the
                // establishment name, which validateEstablishmentName has already required to be
                // non-empty.
                String invoiceName = fullName;
                if (!selectedType.equals(TYPE_INDIVIDUAL)) {
                    invoiceName = establishmentNameText.getText().toString();
                }

                // These parses rely on the validators having run first. Start year and pin code
                // are both required non-empty fields, so an empty string never reaches parseInt
                // here.
                int startYear = Integer.parseInt(startYearText.getText().toString());
                String panCard = panCardText.getText().toString();
                String address = addressText.getText().toString();
                int pincode = Integer.parseInt(pincodeText.getText().toString());

                final String finalFullName = fullName;

                // Sends "android" as the platform and the agent's push-notification ID together
                // with the form values and the selected city, language and type IDs.
                Call<StatusResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface().updatePersonalDetails(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID(), "android", TimesaverzAgentApplication.getAgentPushNotifID(), fullName, address, alternateMobile, email, selectedCityID, pincode, selectedLanguage, selectedType, panCard, gstin, invoiceName, startYear);
                call.enqueue(new Callback<StatusResponse>() {
                    @Override
                    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                        // A reply that arrives after the fragment is detached is dropped, as in
                        // the fetch callbacks. Otherwise the dialog is not cancelable, so every
                        // path in both callbacks dismisses it first.
                        if(!isAdded()) return;
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            final StatusResponse statusResponse = response.body();
                            if (statusResponse.isStatus()) {
                                // Only on a successful status are the local preferences updated;
                                // setting the registration step to 1 records that this step is
                                // done. The email is saved only when one was given, so a blank
                                // email keeps any stored value.
                                SharedPreferences.Editor editor = TimesaverzAgentSharedPrefs.getEditor();
                                editor.putString("agentFullName", finalFullName);
                                if(emailAddress != null) editor.putString("agentEmailAddress", emailAddress);
                                editor.putInt("agentLanguage", selectedLanguage);
                                editor.putInt("agentRegistrationStep", 1);
                                editor.putInt("cityID", selectedCityID);
                                editor.apply();
                                ((RegistrationActivity) getActivity()).goToNextScreen();
                            } else {
                                // A failed status shows a toast only when the mapped error text is
                                // non-empty. Otherwise the dialog closes without any message.
                                String errorMessage = TimesaverzAgentApplication.getErrorMessage(statusResponse.getError().getMessage());
                                if (errorMessage != null && !errorMessage.isEmpty()) {
                                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // A missing body, such as from an HTTP error, gets the generic
                            // could-not-update toast.
                            Toast.makeText(getContext(), getString(R.string.details_cannot_be_updated), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<StatusResponse> call, Throwable t) {
                        if(!isAdded()) return;
                        progressDialog.dismiss();
                        if (t != null) {
                            if (t.getMessage() != null) Log.e(TAG, " " + t.getMessage(), t);
                        }
                        Toast.makeText(getContext(), getString(R.string.details_cannot_be_updated), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // Offline submits keep the form as is and only show a toast, so the agent can try
                // again.
                Toast.makeText(getContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Resets the shared flag and then runs every validator, not stopping at the first failure, so
     * that each invalid field shows its own error at once.
     */
    private boolean isValidationSuccessful(){
        validationSuccessful = true;

        validateFullName();
        validateAlternateMobileNumber();
        validateEmailAddress();
        validateEstablishmentName();
        validateStartYear();
        validatePanCard();
        validateGSTIN();
        validateAddress();
        validatePinCode();

        return validationSuccessful;
    }

    /**
     * Each validator first clears its field's error, so a corrected field loses its old message,
     * and then sets an error only if the value fails.
     */
    private void validateFullName(){
        fullNameTil.setError(null);
        fullNameTil.setErrorEnabled(false);
        String text = fullNameText.getText().toString();

        if(text.isEmpty()) {
            validationSuccessful = false;
            fullNameTil.setError(getString(R.string.full_name_error));
        }
    }

    private void validateAlternateMobileNumber(){
        alternateMobileTil.setError(null);
        alternateMobileTil.setErrorEnabled(false);
        String text = alternateMobileText.getText().toString();

        if(!text.isEmpty()) {
            // An optional number must be 10 digits long, start with 6 to 9, and differ from the
            // agent's own mobile number. For example, 9876543210 passes, 5876543210 fails on its
            // first digit, and a 9-digit value fails on length.
            if (text.length() != 10 || text.charAt(0) < '6' || text.charAt(0) > '9' || text.equals(mobileNumberText.getText().toString())) {
                validationSuccessful = false;
                alternateMobileTil.setError(getString(R.string.alternate_number_error));
            }
        }
    }

    private void validateEmailAddress(){
        emailAddressTil.setError(null);
        emailAddressTil.setErrorEnabled(false);
        String text = emailAddressText.getText().toString();

        // An empty email is allowed; anything else must match Android's built-in email address
        // pattern.
        if(!text.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            validationSuccessful = false;
            emailAddressTil.setError(getString(R.string.email_error));
        }
    }

    private void validateEstablishmentName(){
        establishmentNameTil.setError(null);
        establishmentNameTil.setErrorEnabled(false);
        String text = establishmentNameText.getText().toString();
        // The check follows the field's visibility, which the individual radio button's listener
        // controls, so the name is required only while establishment is selected.
        if(establishmentNameTil.getVisibility() == View.VISIBLE) {
            if(text.isEmpty()) {
                validationSuccessful = false;
                establishmentNameTil.setError(getString(R.string.establishment_name_error));
            }
        }
    }

    private void validateStartYear(){
        startYearTil.setError(null);
        startYearTil.setErrorEnabled(false);
        String text = startYearText.getText().toString();

        if(text.isEmpty()) {
            validationSuccessful = false;
            startYearTil.setError(getString(R.string.start_year_error));
        } else {
            int year = Integer.parseInt(startYearText.getText().toString());
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);

            // The year must lie between 1900 and the device's current calendar year, both
            // included. For example, 1899 fails and the current year passes.
            if (year < 1900 || year > currentYear) {
                validationSuccessful = false;
                startYearTil.setError(getString(R.string.start_year_error));
            }
        }
    }

    private void validatePanCard(){
        panCardTil.setError(null);
        panCardTil.setErrorEnabled(false);
        String inputPanCard = panCardText.getText().toString();
        // PAN is required and must be five letters, four digits and one letter, in either case.
        // For example, ABCDE1234F matches, while ABCD1234F fails because it has only four leading
        // letters.
        Pattern panCardRegex = Pattern.compile("^[A-Za-z]{5}[0-9]{4}[A-Za-z]$");
        Matcher matcher = panCardRegex.matcher(inputPanCard);
        if(inputPanCard.isEmpty() || !matcher.matches()){
            validationSuccessful = false;
            panCardTil.setError(getString(R.string.pan_error));
        }
    }

    private void validateGSTIN(){
        gstinTil.setError(null);
        gstinTil.setErrorEnabled(false);
        String text = gstinText.getText().toString();

        // GSTIN is optional, but a given value must be two digits, five letters, four digits, then
        // letter, digit, letter, digit. That makes 15 characters, as in 22ABCDE1234F1Z5.
        Pattern gstinRegex = Pattern.compile("^[0-9]{2}[A-Za-z]{5}[0-9]{4}[A-Za-z][0-9][A-Za-z][0-9]$");
        Matcher gstinMatcher = gstinRegex.matcher(text);

        if(!text.isEmpty()){
            if(!gstinMatcher.matches()) {
                validationSuccessful = false;
                gstinTil.setError(getString(R.string.gstin_error));
            }
        }
    }

    private void validateAddress(){
        addressTil.setError(null);
        addressTil.setErrorEnabled(false);
        String text = addressText.getText().toString();

        if(text.isEmpty()) {
            validationSuccessful = false;
            addressTil.setError(getString(R.string.address_error));
        }
    }

    private void validatePinCode(){
        pincodeTil.setError(null);
        pincodeTil.setErrorEnabled(false);
        String text = pincodeText.getText().toString();

        // Only the length is checked: exactly 6 characters are needed, so 56001 fails and 560001
        // passes.
        if(text.length() != 6) {
            validationSuccessful = false;
            pincodeTil.setError(getString(R.string.pin_code_error));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both selections come back from SingleSelectionListActivity as a parcelable under
        // "selectedListItem". A result other than RESULT_OK, such as backing out, keeps the
        // current selection, and unknown request codes are ignored.
        switch(requestCode){
            case REQUEST_CODE_LANGUAGE_SELECTION:
                if(resultCode == Activity.RESULT_OK){
                    // Updating the selected ID together with the label keeps what the agent sees
                    // in step with what the submit call sends.
                    LanguageData language = data.getParcelableExtra("selectedListItem");
                    selectedLanguage = language.getLanguageID();
                    languageText.setText(language.getLanguage());
                }
                break;
            case REQUEST_CODE_CITY_SELECTION:
                if(resultCode == Activity.RESULT_OK){
                    CityData city = data.getParcelableExtra("selectedListItem");
                    selectedCityID = city.getCityID();
                    cityText.setText(city.getCityName());
                }
                break;
        }
    }
}
