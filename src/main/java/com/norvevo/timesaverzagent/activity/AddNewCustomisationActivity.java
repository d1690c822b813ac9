/*
 * Collects a free-form customisation (name, total cost, quantity) for the job passed in the intent
 * and posts it to the save-customisations API. onCreate binds the views and sets the save button
 * to check that no field is empty; only then does saveCustomisationData run. That method packs the
 * values into a one-element list, serialises it with Gson and enqueues the call. The form and
 * button are hidden behind a loader while the request is in flight. Success returns to
 * MyJobsInnerActivity with a flag saying a customisation was added, and any failure restores the
 * form so the user can retry.
 */
package com.norvevo.timesaverzagent.activity;

import android.content.Intent;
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
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.constants.TimesaverzAgentIntentConstants;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.CustomisationData;
import com.norvevo.timesaverzagent.model.JobData;
import com.norvevo.timesaverzagent.model.StatusResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddNewCustomisationActivity extends AppCompatActivity {

    /**
     * Screen name sent with the "Visited Screen" analytics event, kept separate from SCREEN_NAME
     * used for the Google Analytics hit.
     */
    private static final String CLEVERTAP_SCREEN_NAME = "Customisation - Custom Input";

    private static final String SCREEN_NAME = "Add New Customisation";

    CardView addCustomisationContainer;
    EditText customisationTitle, customisationQuantity, customisationCost;
    Button saveCustomisation;
    TextInputLayout nameWrapper, quantityWrapper, totalCostWrapper;
    /**
     * Job received through the "jobData" extra; saveCustomisationData sends its job ID so the
     * server knows which job the customisation belongs to.
     */
    JobData jobData;
    ProgressBar loader;
    WebHelper webHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_customisation);
        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> properties = new HashMap<>();
        properties.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", properties);
        webHelper = new WebHelper(this);
        jobData = getIntent().getParcelableExtra("jobData");
        loader = (ProgressBar) findViewById(R.id.jobs_loader);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setTitle(getString(R.string.add_customisations));
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar's up arrow behaves like the system back button.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        addCustomisationContainer = (CardView) findViewById(R.id.add_customisation_container);
        customisationTitle = (EditText) findViewById(R.id.customisation_title);
        customisationQuantity = (EditText) findViewById(R.id.customisation_quantity);
        customisationCost = (EditText) findViewById(R.id.customisation_total_cost);
        saveCustomisation = (Button) findViewById(R.id.save_customisation);
        nameWrapper = (TextInputLayout) findViewById(R.id.name_wrapper);
        totalCostWrapper = (TextInputLayout) findViewById(R.id.total_cost_wrapper);
        quantityWrapper = (TextInputLayout) findViewById(R.id.quantity_wrapper);
        saveCustomisation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in the order name, cost, quantity, and only the first empty
                // one gets an error. The other two wrappers are cleared so errors from an earlier
                // attempt do not linger. Only a completely empty string counts as missing.
                if (customisationTitle.getText().toString().equalsIgnoreCase("")) {
                    nameWrapper.setError(getString(R.string.please_enter_customisation_name));
                    totalCostWrapper.setError(null);
                    quantityWrapper.setError(null);
                    requestFocus(customisationTitle);
                } else if (customisationCost.getText().toString().equalsIgnoreCase("")) {
                    totalCostWrapper.setError(getString(R.string.please_enter_total_cost));
                    nameWrapper.setError(null);
                    quantityWrapper.setError(null);
                    requestFocus(customisationCost);
                } else if (customisationQuantity.getText().toString().equalsIgnoreCase("")) {
                    quantityWrapper.setError(getString(R.string.please_enter_quantity));
                    totalCostWrapper.setError(null);
                    nameWrapper.setError(null);
                    requestFocus(customisationQuantity);
                } else {
                    // Reached only when all three fields hold text.
                    saveCustomisationData();
                }
            }
        });
    }

    private void saveCustomisationData() {
        // Without a connection nothing is sent and the form stays visible; only a toast is shown.
        if (webHelper.isConnected()) {
            // Hiding the form and button before enqueuing stops a second tap from sending a
            // duplicate request while the first is pending.
            showLoaderView();
            String title = customisationTitle.getText().toString();
            String cost = customisationCost.getText().toString();
            String quantity = customisationQuantity.getText().toString();
            List<CustomisationData> customisationDatas = new ArrayList<>();
            CustomisationData customisation = new CustomisationData();
            customisation.setCustomisationName(title);
            // Cost and quantity are read as whole numbers; for example, "250" and "2" become 250
            // and 2. The cost is stored as the price exactly as typed, so it is the total and not
            // divided by the quantity.
            customisation.setCustomisationPrice(Integer.parseInt(cost));
            customisation.setCustomisationQuantity(Integer.parseInt(quantity));
            // Marks the entry as a custom customisation with type ID 0, as opposed to one picked
            // from a predefined type.
            customisation.setCustomisationType(getString(R.string.customisation_custom));
            customisation.setCustomisationTypeID(0);
            // The API takes a list even for a single item, so the payload is a JSON array with one
            // object.
            customisationDatas.add(customisation);
            TimesaverzAgentApplication.getV5ApiEndpointInterface().
                    saveCustomisations(
                            TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                            TimesaverzAgentApplication.getAgentID(),
                            jobData.getJobID(),
                            new Gson().toJson(customisationDatas))
                    .enqueue(new Callback<StatusResponse>() {
                        @Override
                        public void onResponse(Call<StatusResponse> call,
                                               Response<StatusResponse> response) {
                            // A null body means no parsable StatusResponse came back, which is
                            // handled like a failed save.
                            if (response.body() != null) {
                                StatusResponse statusResponse = response.body();
                                if (statusResponse.isStatus()) {
                                    hideLoaderView();
                                    Intent jobsIntent = new Intent(
                                            AddNewCustomisationActivity.this,
                                            MyJobsInnerActivity.class);
                                    // CLEAR_TOP together with SINGLE_TOP reuses an existing
                                    // MyJobsInnerActivity in the back stack, removing the screens
                                    // above it, instead of stacking a new copy.
                                    jobsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    jobsIntent.putExtra("customisationFlag", TimesaverzAgentIntentConstants.FLAG_CUSTOMISATION_ADDED_SUCCESSFULLY);
                                    startActivity(jobsIntent);
                                    // Finishing removes this form from the stack, so back does not
                                    // reopen it after a successful save.
                                    AddNewCustomisationActivity.this.finish();
                                } else {
                                    hideLoaderView();
                                    // The server's error message is mapped through
                                    // getErrorMessage, and a toast is shown only when the mapped
                                    // text is non-empty.
                                    if (!TimesaverzAgentApplication.getErrorMessage(statusResponse.getError().getMessage()).equalsIgnoreCase(""))
                                        Toast.makeText(AddNewCustomisationActivity.this, TimesaverzAgentApplication.getErrorMessage(statusResponse.getError().getMessage()), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                hideLoaderView();
                                Toast.makeText(AddNewCustomisationActivity.this, getString(R.string.could_not_save_customisations), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<StatusResponse> call, Throwable t) {
                            // The loader is hidden first so the form is usable again whatever the
                            // cause of the failure.
                            hideLoaderView();
                            if (t != null && t.getMessage() != null) {
                                Log.e("Error Message", " " + t.getMessage());
                            }
                            Toast.makeText(AddNewCustomisationActivity.this, getString(R.string.could_not_save_customisations), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the soft keyboard only when the field actually took focus, so the user can type the
     * missing value at once.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * showLoaderView and hideLoaderView are exact inverses, toggling the same three views between
     * loading and editing states.
     */
    private void showLoaderView() {
        loader.setVisibility(View.VISIBLE);
        saveCustomisation.setVisibility(View.GONE);
        addCustomisationContainer.setVisibility(View.GONE);
    }

    private void hideLoaderView() {
        loader.setVisibility(View.GONE);
        saveCustomisation.setVisibility(View.VISIBLE);
        addCustomisationContainer.setVisibility(View.VISIBLE);
    }

}
