/*
 * Loads the rate-card customisation items for a job's category into an expandable list, then saves
 * the items whose quantity is above zero against that job. onCreate wires the views and calls
 * getCustomisationRateCard. That call's callback either fills rateCardCustomisationDataList and
 * the adapter, or switches to the info card with a retry button. The save button runs
 * SaveCustomisationSelections, which reads quantities from that same list off the main thread,
 * posts them as JSON and, on success, returns to MyJobsInnerActivity. The show/hide helpers toggle
 * the loader, list, total-cost bar, save button and info card as a group.
 */
package com.norvevo.timesaverzagent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.adapter.SelectionCustomisationListAdapter;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.constants.TimesaverzAgentIntentConstants;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.CustomisationData;
import com.norvevo.timesaverzagent.model.JobData;
import com.norvevo.timesaverzagent.model.Message;
import com.norvevo.timesaverzagent.model.RateCardCustomisationData;
import com.norvevo.timesaverzagent.model.RateCardCustomisationDataItems;
import com.norvevo.timesaverzagent.model.RateCardCustomisationResponse;
import com.norvevo.timesaverzagent.model.StatusResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectCustomisationActivity extends AppCompatActivity {

    private static final String SCREEN_NAME = "Select Customisation";
    private static final String CLEVERTAP_SCREEN_NAME = "Customisation - Rate Card";
    SelectionCustomisationListAdapter selectionCustomisationListAdapter;

    ProgressBar loader;
    CardView noInternetLayout;
    CoordinatorLayout expandableListViewContainer;
    LinearLayout totalCostLabelContainer;
    ExpandableListView expandableListView;
    Button retryButton;
    WebHelper webHelper;
    JobData jobData;
    Button saveCustomisation;
    ProgressDialog progressDialog;
    TextView totalCostValue;
    /**
     * Starts at 0, so onCreate always shows a zero total; this class changes it only through the
     * public setTotalCost, which it never calls itself.
     */
    private int totalCost;
    TextView title;
    /**
     * Null until a rate-card response with a true status arrives; an empty data field becomes an
     * empty list instead. The save button is made visible only by hideLoaderView, which runs after
     * this assignment, so doInBackground reads a list already set by a load.
     */
    List<RateCardCustomisationData> rateCardCustomisationDataList;

    public int getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(int totalCost) {
        this.totalCost = totalCost;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_customisation);
        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> clevertapMap = new HashMap<>();
        clevertapMap.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", clevertapMap);
        webHelper = new WebHelper(this);
        expandableListViewContainer = (CoordinatorLayout) findViewById(R.id.expandable_list_view_container);
        totalCostLabelContainer = (LinearLayout) findViewById(R.id.total_cost_label_container);
        totalCostValue = (TextView) findViewById(R.id.total_cost_value);
        loader = (ProgressBar) findViewById(R.id.jobs_loader);
        // The category ID of this job picks the rate card to fetch, its job ID is the save target,
        // and the whole object is forwarded to AddNewCustomisationActivity.
        jobData = getIntent().getParcelableExtra("jobData");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.add_customisations));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        noInternetLayout = (CardView) findViewById(R.id.no_internet_card_layout);
        title = (TextView) findViewById(R.id.title);
        expandableListView = (ExpandableListView) findViewById(R.id.expandable_list_view);
        saveCustomisation = (Button) findViewById(R.id.save_customisation);
        saveCustomisation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is created per click; its progress dialog cannot be cancelled, which
                // blocks further taps until one of the dismiss paths in onPostExecute or the
                // callback runs.
                new SaveCustomisationSelections().execute();
            }
        });
        retryButton = (Button) findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCustomisationRateCard();
            }
        });
        // The request is asynchronous, so the total below is drawn from the initial value before
        // any rate card arrives.
        getCustomisationRateCard();
        setTotalCostValue(totalCost);
    }

    /**
     * Builds the text as the rupee_symbol resource, a space, then the amount, so a cost of 250
     * shows that symbol followed by " 250".
     */
    public void setTotalCostValue(int cost) {
        totalCostValue.setText(getResources().getString(R.string.rupee_symbol) + " " + cost);
    }

    /**
     * Offline, it shows the no-internet card and sends nothing. Online, it shows the loader and
     * requests the rate card with the basic-auth credentials, agent ID and the job's category ID.
     * A null body leads to the generic error view, a false status shows the server's message, and
     * a true status fills the list before revealing it.
     */
    private void getCustomisationRateCard() {
        if (webHelper.isConnected()) {
            showLoaderView();
            TimesaverzAgentApplication.getV5ApiEndpointInterface().getRateCardCustomisation(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID(), jobData.getCategoryID()).enqueue(new Callback<RateCardCustomisationResponse>() {
                @Override
                public void onResponse(Call<RateCardCustomisationResponse> call, Response<RateCardCustomisationResponse> response) {
                    if (response.body() != null) {
                        RateCardCustomisationResponse rateCardCustomisationResponse = response.body();
                        if (rateCardCustomisationResponse.isStatus()) {
                            // With an empty list, no adapter is set, so the view keeps whatever
                            // adapter it had, yet hideLoaderView still reveals the list and the
                            // save button.
                            rateCardCustomisationDataList = rateCardCustomisationResponse.getData() != null ? rateCardCustomisationResponse.getData() : new ArrayList<RateCardCustomisationData>();
                            if (rateCardCustomisationDataList != null && !rateCardCustomisationDataList.isEmpty()) {
                                selectionCustomisationListAdapter = new SelectionCustomisationListAdapter(SelectCustomisationActivity.this, getApplicationContext(), R.layout.expandable_list_header_item, R.layout.expandable_list_child_item, rateCardCustomisationDataList);
                                expandableListView.setAdapter(selectionCustomisationListAdapter);
                            }
                            hideLoaderView();
                        } else {
                            noCustomizationDataAvailable(rateCardCustomisationResponse.getError().getMessage());
                        }
                    } else {
                        errorLoadingView();
                    }
                }

                @Override
                public void onFailure(Call<RateCardCustomisationResponse> call, Throwable t) {

                    // Network or parsing failures only log the message; the user sees the same
                    // retry card as for a null body.
                    if (t != null && t.getMessage() != null) {
                        Log.e("Error Message", " " + t.getMessage());
                    }
                    errorLoadingView();

                }
            });
        } else {
            noInternetView();
        }
    }

    /**
     * Hides every content area, including the info card, while a request is in flight, so a retry
     * from the error card replaces it with the spinner.
     */
    private void showLoaderView() {
        loader.setVisibility(View.VISIBLE);
        totalCostLabelContainer.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.GONE);
        expandableListViewContainer.setVisibility(View.GONE);
        saveCustomisation.setVisibility(View.GONE);
    }

    private void hideLoaderView() {
        loader.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.GONE);
        saveCustomisation.setVisibility(View.VISIBLE);
        totalCostLabelContainer.setVisibility(View.VISIBLE);
        expandableListViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the generic could-not-load text and resets the button label to Retry, which a
     * server-message error may have changed.
     */
    private void errorLoadingView() {
        retryButton.setText(getString(R.string.retry));
        showInfoLayout(getString(R.string.could_not_load_customisations), true);
    }

    /**
     * The no-internet card doubles as the info card for every error state, with the message placed
     * in its title view. Every caller here passes true, so the retry button is always shown.
     */
    private void showInfoLayout(String message, boolean shouldShowRetry) {
        loader.setVisibility(View.GONE);
        title.setText(message);
        if (shouldShowRetry) {
            retryButton.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }
        expandableListViewContainer.setVisibility(View.GONE);
        saveCustomisation.setVisibility(View.GONE);
        totalCostLabelContainer.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.VISIBLE);
    }

    private void noInternetView() {
        retryButton.setText(getString(R.string.retry));
        showInfoLayout(getString(R.string.no_internet_connection), true);
    }

    /**
     * Relabels the retry button with the add-customisations text, but its click listener from
     * onCreate is unchanged, so it still reloads the rate card. When getErrorMessage yields an
     * empty string, the generic text is used instead. The save path also lands here on a false
     * status, which hides the list and the save button.
     */
    private void noCustomizationDataAvailable(Message message) {
        retryButton.setText(getString(R.string.add_customisations));
        if (!TimesaverzAgentApplication.getErrorMessage(message).equalsIgnoreCase("")) {
            showInfoLayout(TimesaverzAgentApplication.getErrorMessage(message), true);
        } else {
            showInfoLayout(getString(R.string.could_not_load_customisations), true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_customisation, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The listener is rebound each time the menu is prepared, because the action view comes
        // from the menu instance.
        setCustomisation(menu);
        return true;
    }

    private void setCustomisation(Menu menu) {
        // The menu item uses a custom action view, so clicks go to this layout's listener rather
        // than to onOptionsItemSelected.
        RelativeLayout addCustomisationLayout = (RelativeLayout) menu.findItem(R.id.add_customisation_item).getActionView();
        addCustomisationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addNewCustomisationIntent = new Intent(SelectCustomisationActivity.this, AddNewCustomisationActivity.class);
                addNewCustomisationIntent.putExtra("jobData", jobData);
                // With CLEAR_TOP and SINGLE_TOP, an existing AddNewCustomisationActivity in the
                // task is brought forward and receives the intent instead of a second copy being
                // stacked.
                addNewCustomisationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(addNewCustomisationIntent);
            }
        });
    }

    /**
     * onPreExecute shows a modal dialog, doInBackground turns the selected rate-card items into
     * CustomisationData, and onPostExecute checks connectivity and sends them. The dialog is
     * dismissed on each exit path of onPostExecute and of the save callback.
     */
    private class SaveCustomisationSelections extends AsyncTask<Void, Void, List<CustomisationData>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SelectCustomisationActivity.this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected List<CustomisationData> doInBackground(Void... voids) {
            List<CustomisationData> customisationDataList = new ArrayList<>();
            // Walks every group and every item in it and keeps only items with a quantity above
            // zero. The stored price is item cost times quantity, so cost 150 with quantity 3
            // gives 450. The type is the rate-card type string, and the type ID is the item's own
            // ID.
            for (int i = 0; i < rateCardCustomisationDataList.size(); i++) {
                for (int j = 0; j < rateCardCustomisationDataList.get(i).getItems().size(); j++) {
                    if (rateCardCustomisationDataList.get(i).getItems().get(j).getCustomisationQuantity() > 0) {
                        RateCardCustomisationDataItems rateCardCustomisationDataItems = rateCardCustomisationDataList.get(i).getItems().get(j);
                        CustomisationData customisationData = new CustomisationData();

                        customisationData.setCustomisationName(rateCardCustomisationDataItems.getItemName());
                        customisationData.setCustomisationPrice(rateCardCustomisationDataItems.getItemCost() * rateCardCustomisationDataItems.getCustomisationQuantity());
                        customisationData.setCustomisationQuantity(rateCardCustomisationDataItems.getCustomisationQuantity());
                        customisationData.setCustomisationType(getString(R.string.customisation_type_rate_card));
                        customisationData.setCustomisationTypeID(rateCardCustomisationDataItems.getItemID());
                        customisationDataList.add(customisationData);
                    }
                }
            }
            return customisationDataList;
        }

        @Override
        protected void onPostExecute(List<CustomisationData> customisationDataList) {
            super.onPostExecute(customisationDataList);
            // Connectivity is checked here on the main thread, after the selection is built, so
            // going offline while the dialog shows leads to the no-internet card.
            if (webHelper.isConnected()) {
                // An empty selection sends nothing and only asks the user to pick customisations.
                if (customisationDataList.size() >= 1) {
                    // The whole selection is serialised by Gson into one JSON string and sent as a
                    // single parameter alongside the job ID.
                    String itemListJSON = new Gson().toJson(customisationDataList);
                    Call<StatusResponse> statusResponseCall = TimesaverzAgentApplication.getV5ApiEndpointInterface().saveCustomisations(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID(), jobData.getJobID(), itemListJSON);
                    statusResponseCall.enqueue(new Callback<StatusResponse>() {
                        @Override
                        public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                            if (response.body() != null) {
                                StatusResponse statusResponse = response.body();
                                // On success, CLEAR_TOP and SINGLE_TOP let an existing
                                // MyJobsInnerActivity receive the added-successfully flag. finish
                                // then removes this screen from the stack.
                                if (statusResponse.isStatus()) {
                                    progressDialog.dismiss();
                                    hideLoaderView();
                                    Intent saveCustomisationIntent = new Intent(SelectCustomisationActivity.this, MyJobsInnerActivity.class);
                                    saveCustomisationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    saveCustomisationIntent.putExtra("customisationFlag", TimesaverzAgentIntentConstants.FLAG_CUSTOMISATION_ADDED_SUCCESSFULLY);
                                    startActivity(saveCustomisationIntent);
                                    finish();
                                } else {
                                    progressDialog.dismiss();
                                    noCustomizationDataAvailable(statusResponse.getError().getMessage());
                                }
                            } else {
                                // Retrofit gives a null body for non-success HTTP codes, so those
                                // end here with a toast while the list and the selections stay on
                                // screen.
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), getString(R.string.could_not_add_customisations), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<StatusResponse> call, Throwable t) {

                            if (t != null && t.getMessage() != null) {
                                Log.e("Error Message", " " + t.getMessage());
                            }
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), getString(R.string.could_not_add_customisations), Toast.LENGTH_SHORT).show();

                        }
                    });
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.select_customisations_text), Toast.LENGTH_SHORT).show();
                }
            } else {
                progressDialog.dismiss();
                noInternetView();
            }
        }
    }

}
