/*
 * Lets an agent refer another agent under a service category. onCreate wires the views and the
 * form checks, then loadCategories fetches the category list for the stored city and fills the
 * spinner. The view-state methods switch between a loader, the form with its submit button, and an
 * info card with a retry button, and each of them leaves only one of these visible. displayItems
 * and categoryNames are filled together in the same order, so one spinner position indexes both;
 * submitAgentReferral relies on this to turn the selected position into a category ID. The submit
 * handler calls submitAgentReferral only once a category, a name and a ten-character mobile number
 * are present.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.CategoryData;
import com.norvevo.timesaverzagent.model.CategoryDataResponse;
import com.norvevo.timesaverzagent.model.Message;
import com.norvevo.timesaverzagent.model.StatusResponse;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferAgentActivity extends AppCompatActivity {

    private static final String TAG = ReferAgentActivity.class.getSimpleName();

    private static final String SCREEN_NAME = "Refer Agent";

    private static final String CLEVERTAP_SCREEN_NAME = "Refer Agent";

    /**
     * Used to check connectivity before each network request, so an offline device never sends
     * one.
     */
    WebHelper webHelper;

    CardView noInternetContainer, agentDetailsContainer;
    TextView title;
    Button retryButton, submitBtn;
    ProgressBar loader;

    Spinner categorySpinner;
    EditText agentNameEt, agentMobileEt;
    TextInputLayout agentNameWrapper, agentMobileWrapper;

    /**
     * City whose categories are fetched. onCreate reads it from shared preferences and falls back
     * to 1 when no value is stored.
     */
    int cityID;

    /**
     * Category objects behind the spinner, with a placeholder at index 0. categoryNames holds
     * their names in the same order and is the list the adapter shows, so the two lists must
     * always be cleared and refilled together.
     */
    List<CategoryData> displayItems;
    List<String> categoryNames;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_agent);

        // Records the screen visit with both analytics calls before any view setup.
        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> eventConstants = new HashMap<>();
        eventConstants.put("Screen Name",CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", eventConstants);

        webHelper = new WebHelper(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.refer_agent));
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

        cityID = TimesaverzAgentSharedPrefs.getInstance().getInt("cityID",1);

        noInternetContainer = (CardView) findViewById(R.id.no_internet_card_layout);
        agentDetailsContainer = (CardView) findViewById(R.id.refer_agent_container);
        title = (TextView) findViewById(R.id.title);
        retryButton = (Button) findViewById(R.id.retry_button);
        loader = (ProgressBar) findViewById(R.id.loader);

        // Retry reruns the whole load, and the load checks connectivity again, so one button
        // serves both the no-internet card and the error card.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCategories();
            }
        });

        categorySpinner = (Spinner) findViewById(R.id.spinner_categories);
        agentNameEt = (EditText) findViewById(R.id.name);
        agentMobileEt = (EditText) findViewById(R.id.mobile_number);

        agentNameWrapper = (TextInputLayout) findViewById(R.id.name_wrapper);
        agentMobileWrapper = (TextInputLayout) findViewById(R.id.mobile_number_wrapper);

        submitBtn = (Button) findViewById(R.id.submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 is the "Select Category" placeholder added in loadCategories, so it
                // counts as no choice. The checks run in order and stop at the first failure, and
                // each error branch clears the other field's error so only one message shows.
                if(categorySpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(ReferAgentActivity.this, getString(R.string.please_select_category), Toast.LENGTH_SHORT).show();
                } else if(agentNameEt.getText().toString().toLowerCase().equalsIgnoreCase("")) {
                    agentNameWrapper.setError(getString(R.string.please_enter_agent_name));
                    agentMobileWrapper.setError(null);
                    requestFocus(agentNameEt);
                } else if(agentMobileEt.getText().toString().toLowerCase().equalsIgnoreCase("") || agentMobileEt.getText().length() != 10) {
                    agentMobileWrapper.setError(getString(R.string.please_enter_valid_mobile_number));
                    agentNameWrapper.setError(null);
                    requestFocus(agentMobileEt);
                } else {
                    submitAgentReferral();
                }
            }
        });

        displayItems = new ArrayList<>();
        categoryNames = new ArrayList<>();

        // The adapter wraps categoryNames itself, so loadCategories updates the spinner by
        // changing that list and calling notifyDataSetChanged, without creating a new adapter.
        ArrayAdapter<String> categorySpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoryNames);
        categorySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categorySpinnerAdapter);

        loadCategories();
    }

    public void showLoaderView() {
        loader.setVisibility(View.VISIBLE);
        noInternetContainer.setVisibility(View.GONE);
        agentDetailsContainer.setVisibility(View.GONE);
        submitBtn.setVisibility(View.GONE);
    }

    public void hideLoaderView() {
        noInternetContainer.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        agentDetailsContainer.setVisibility(View.VISIBLE);
        submitBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Differs from noInternetView only in the message; both show the info card with the retry
     * button.
     */
    public void errorLoadingView() {
        retryButton.setText(getString(R.string.retry));
        showInfoLayout(getString(R.string.please_try_again), true);
    }

    /**
     * Shows the info card with the given message and hides the form, the submit button and the
     * loader; the flag decides whether retry is offered.
     */
    public void showInfoLayout(String message, boolean showRetryButton) {
        title.setText(message);
        if (showRetryButton) {
            retryButton.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }
        agentDetailsContainer.setVisibility(View.GONE);
        submitBtn.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        noInternetContainer.setVisibility(View.VISIBLE);
    }

    public void noInternetView() {
        retryButton.setText(getString(R.string.retry));
        showInfoLayout(getString(R.string.no_internet_connection), true);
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
     * When offline, shows the no-internet card and sends no request. Otherwise it shows the loader
     * and requests the categories for cityID asynchronously, and the callbacks switch to the form
     * or to the error card.
     */
    private void loadCategories() {
        if(webHelper.isConnected()) {

            showLoaderView();

            TimesaverzAgentApplication.getV5ApiEndpointInterface().getCategories(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), cityID).enqueue(new Callback<CategoryDataResponse>() {
                @Override
                public void onResponse(Call<CategoryDataResponse> call, Response<CategoryDataResponse> response) {

                    CategoryDataResponse categoryResponse = response.body();

                    // A null body, which Retrofit returns for a non-2xx HTTP status, and a false
                    // status flag both lead to the error card.
                    if (categoryResponse != null && categoryResponse.isStatus()) {
                        hideLoaderView();

                        // Clearing first means a retry replaces the list instead of appending to
                        // it, so the placeholder appears exactly once, at index 0.
                        displayItems.clear();
                        categoryNames.clear();

                        // Placeholder with ID 0, which the submit check rejects by its position.
                        CategoryData categoryData = new CategoryData();
                        categoryData.setCategoryName("Select Category");
                        categoryData.setCategoryID(0);
                        displayItems.add(categoryData);

                        displayItems.addAll(categoryResponse.getData());

                        // For example, if the server returns categories A and B, displayItems
                        // becomes [Select Category, A, B] and the names follow in the same order,
                        // so spinner position 2 selects B.
                        for(CategoryData tempCategory: displayItems) {
                            categoryNames.add(tempCategory.getCategoryName());
                        }

                        if(categorySpinner != null) {
                            ((ArrayAdapter) categorySpinner.getAdapter()).notifyDataSetChanged();
                        }
                    }
                    else {
                        errorLoadingView();
                    }
                }

                @Override
                public void onFailure(Call<CategoryDataResponse> call, Throwable t) {
                    // Logs the cause only when a message exists; the user sees the error card
                    // either way.
                    if (t != null && t.getMessage() != null) {
                        Log.e(TAG, " " + t.getMessage());
                    }
                    errorLoadingView();
                }
            });

        } else {
            noInternetView();
        }
    }

    /**
     * Reads the form and the category ID before the connectivity check. The progress dialog cannot
     * be cancelled, which blocks further input until one of the two callbacks dismisses it.
     */
    private void submitAgentReferral() {
        String name = agentNameEt.getText().toString();
        String mobile = agentMobileEt.getText().toString();
        // Spinner positions match displayItems because categoryNames was built from it in order,
        // and the submit check has already excluded position 0.
        int categoryID = displayItems.get(categorySpinner.getSelectedItemPosition()).getCategoryID();
        if(webHelper.isConnected()) {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.sending_your_reference));
            pd.setCancelable(false);
            pd.show();

            TimesaverzAgentApplication.getV5ApiEndpointInterface().submitAgentReference(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID(), categoryID, name, mobile).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    pd.dismiss();
                    StatusResponse statusResponse = response.body();

                    // On success a toast confirms the referral and finish closes the screen.
                    if(statusResponse != null && statusResponse.isStatus()) {
                        Toast.makeText(ReferAgentActivity.this, getString(R.string.agent_referred_successfully), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // The server's text is shown only when the error, its message and the
                        // resolved string are all present and non-empty; every other failure shows
                        // the generic referral-failed toast.
                        if(statusResponse != null && statusResponse.getError() != null && statusResponse.getError().getMessage() != null) {
                            Message message = statusResponse.getError().getMessage();
                            if(!TimesaverzAgentApplication.getErrorMessage(message).equalsIgnoreCase("")) {
                                Toast.makeText(ReferAgentActivity.this, TimesaverzAgentApplication.getErrorMessage(message), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ReferAgentActivity.this, getString(R.string.agent_referral_failed), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ReferAgentActivity.this, getString(R.string.agent_referral_failed), Toast.LENGTH_SHORT).show();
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
                    // keeps its values so the user can submit again.
                    Toast.makeText(getApplicationContext(), getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            // When offline, only a toast is shown and no request is made.
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }
}
