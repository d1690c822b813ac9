/*
 * Shows a job's outstanding balance, loads the payment methods it can be collected by, lets the
 * agent pick one, and then records the collection or closes the job. onCreate binds the views and
 * starts getCollectionUpdate, whose response sets collectionAmount and fills the list; tapping a
 * row sets type, and the submit button reads both fields. A nonzero balance is posted with
 * addCollectionUpdate, which leads either to a wait screen or to closeJob, while a zero balance
 * goes straight to closeJob. The loader, content and info-card helpers switch which layout is
 * visible, the retry button reloads the data, and back presses are ignored.
 */
package com.norvevo.timesaverzagent.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.adapter.CollectionMethodListAdapter;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.constants.TimesaverzAgentIntentConstants;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.CollectionUpdateData;
import com.norvevo.timesaverzagent.model.CollectionUpdateDataItems;
import com.norvevo.timesaverzagent.model.CollectionUpdatePostResponse;
import com.norvevo.timesaverzagent.model.CollectionUpdateResponse;
import com.norvevo.timesaverzagent.model.JobData;
import com.norvevo.timesaverzagent.model.Message;
import com.norvevo.timesaverzagent.model.StatusResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *
 * This activity handles the Collection Update Task of a job.
 *
 */

public class CollectionUpdateActivity extends AppCompatActivity {

    /**
     * Sent to Google Analytics as the screen hit in onCreate; the CleverTap constant below has the
     * same text and goes into the "Visited Screen" event.
     */
    private static final String SCREEN_NAME = "Collection Update";
    private static final String CLEVERTAP_SCREEN_NAME = "Collection Update";
    JobData jobData;
    TextView title;
    Button retryButton;
    TextView displayMessage;
    ProgressBar loader;
    Button submit;
    TextView balanceAmount;
    /**
     * Balance from the last successful fetch, sent whole as the collected amount; zero makes
     * submit close the job without posting a collection.
     */
    int collectionAmount;
    WebHelper webHelper;
    ListView listView;
    RelativeLayout collectionContainerParent;
    CardView noInternetLayout;
    RelativeLayout listViewContainer;
    /**
     * Rows behind the adapter, replaced on every fetch: an empty list when the balance is zero,
     * otherwise the server's payment options, which may be null.
     */
    List<CollectionUpdateDataItems> updateDataItemsList;
    /**
     * Index of the row currently checked; it starts at 0 and goes back to 0 on each load, and a
     * tap unchecks this index before checking the new one.
     */
    int lastPositionClicked;
    /**
     * Type of the chosen row, sent to addCollectionUpdate; while it is null, submitting a nonzero
     * balance only shows a toast.
     */
    String type;
    CollectionMethodListAdapter collectionMethodListAdapter;
    View bottomElevation;
    LinearLayout jobDurationContainer;
    TextView jobDuration;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_update);

        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);

        // CleverTap Reporting
        Map<String,Object> eventProperties = new HashMap<>();
        eventProperties.put("Screen Name",CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen",eventProperties);

        // Used for the isConnected check made before each of the three API calls.
        webHelper = new WebHelper(this);

        // Its job ID goes into every API call here, and the same object is passed on to the wait
        // screen and the jobs screen.
        jobData = getIntent().getParcelableExtra("jobData");

        //toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.collection_update));
            setSupportActionBar(toolbar);
        }

        //views
        listViewContainer=(RelativeLayout)findViewById(R.id.list_view_container);
        loader=(ProgressBar)findViewById(R.id.jobs_loader);
        submit=(Button)findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCollectionUpdate();
            }
        });
        balanceAmount=(TextView)findViewById(R.id.balance_amount);
        listView=(ListView)findViewById(R.id.list_view);
        // The footer is added with isSelectable false, so taps on it never reach the item click
        // listener, and the positions that listener gets match indexes in updateDataItemsList.
        LayoutInflater linf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = linf.inflate(R.layout.list_item_footer_view, null, false);
        listView.addFooterView(footerView,null,false);
        collectionContainerParent=(RelativeLayout)findViewById(R.id.collection_container_parent);
        noInternetLayout= (CardView)findViewById(R.id.no_internet_card_layout);
        title=(TextView)findViewById(R.id.title);
        // The elevation view and the display message live inside the footer, so they are looked up
        // on footerView rather than on the activity.
        bottomElevation=footerView.findViewById(R.id.view);
        displayMessage=(TextView)footerView.findViewById(R.id.display_message);
        // Lives in the info card that showInfoLayout brings up; every path to that card here makes
        // it visible.
        retryButton=(Button)findViewById(R.id.retry_button);
        jobDurationContainer = (LinearLayout)findViewById(R.id.job_duration_container);
        jobDuration=(TextView)findViewById(R.id.job_duration);

        // on retry button click
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCollectionUpdate();
            }
        });

        // on list item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Single choice: the old row is unchecked before the new one is checked. Example:
                // with lastPositionClicked 0, tapping row 2 unchecks row 0, checks row 2, stores 2
                // and takes row 2's type.
                updateDataItemsList.get(lastPositionClicked).setChecked(false);
                updateDataItemsList.get(i).setChecked(true);
                lastPositionClicked=i;
                type = updateDataItemsList.get(i).getType();
                // Redraws the rows so the radio state matches the changed checked flags.
                collectionMethodListAdapter.notifyDataSetChanged();
            }
        });

        // get collection update details.
        getCollectionUpdate();
    }

    // Disabling the onBackPressed() function.
    @Override
    public void onBackPressed() {}

    /**
     *
     * Function to submit a Collection Update
     *
     */
    private void submitCollectionUpdate() {
        // Example: a fetched balance of 0 makes submit call closeJob at once, with no method
        // needed.
        if (collectionAmount == 0) {
            // Close job
            closeJob();
        }
        else {
            if (type != null) {
                if (webHelper.isConnected()) {
                    // Hiding the form and the submit button while the post runs keeps a second tap
                    // from sending the collection again.
                    showLoaderView();

                    // Only the selected type and the full balance are sent; no separate amount is
                    // taken from the agent.
                    Call<CollectionUpdatePostResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface()
                            .addCollectionUpdate(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                                    TimesaverzAgentApplication.getAgentID(),
                                    jobData.getJobID(),
                                    type,
                                    collectionAmount);
                    call.enqueue(new Callback<CollectionUpdatePostResponse>() {
                        @Override
                        public void onResponse(Call<CollectionUpdatePostResponse> call, Response<CollectionUpdatePostResponse> response) {
                            // Retrofit gives a null body for a non-success HTTP reply as well as
                            // for an empty one, and both end on the error card.
                            if (response.body() != null) {
                                CollectionUpdatePostResponse collectionUpdatePostResponse = response.body();
                                if (collectionUpdatePostResponse.isStatus()) {
                                    // When the server asks for a wait screen, that screen gets
                                    // jobData and the English message, and finish takes this
                                    // screen off the back stack.
                                    if (collectionUpdatePostResponse.getData().isShowWaitScreen()) {
                                        // if Wait screen has to be shown
                                        Intent intent = new Intent(CollectionUpdateActivity.this,ShowWaitScreenActivity.class);
                                        intent.putExtra("jobData",jobData);
                                        intent.putExtra("displayMessage",collectionUpdatePostResponse.getData().getMessage().getEnglish());
                                        startActivity(intent);
                                        finish();
                                    }
                                    else {
                                        // No Wait screen is to be shown, close the job
                                        closeJob();
                                    }
                                }
                                else {
                                    // A refused post shows the server's error with a retry button;
                                    // retry reloads the collection details rather than posting
                                    // again.
                                    noJobDataAvailableView(collectionUpdatePostResponse.getError().getMessage());
                                }
                            }
                            else {
                                errorLoadingView();
                            }
                        }

                        @Override
                        public void onFailure(Call<CollectionUpdatePostResponse> call, Throwable t) {
                            // Only logs when the throwable and its message exist, so the log call
                            // never concatenates a null message.
                            if (t!=null && t.getMessage()!=null){
                                Log.e("Error Message"," "+t.getMessage());
                            }
                            errorLoadingView();
                        }
                    });
                }
                else {
                    noInternetLayoutView();
                }
            }
            else {
                Toast.makeText(this, getString(R.string.please_select_a_collection_method), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     *
     * Function to close a Job
     *
     */
    private void closeJob() {
        // Check network connection
        if (webHelper.isConnected()) {
            // Hides the form during the request; both callbacks bring it back through
            // hideLoaderView.
            showLoaderView();
            Call<StatusResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface()
                    .closeJob(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                            TimesaverzAgentApplication.getAgentID(),
                            jobData.getJobID());
            call.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    // The form comes back, so a close that did not go through can be submitted
                    // again.
                    hideLoaderView();
                    if (response.body()!=null){
                        StatusResponse closeJobResponse = response.body();
                        if (closeJobResponse.isStatus()){
                            // CLEAR_TOP with SINGLE_TOP removes the activities above an existing
                            // jobs screen in the task and hands it this intent instead of making a
                            // new one; the end-job flag tells it the job ended.
                            Intent intent = new Intent(CollectionUpdateActivity.this,MyJobsInnerActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("endJobFlag",TimesaverzAgentIntentConstants.FLAG_END_JOB_SUCCESSFULLY);
                            intent.putExtra("jobData",jobData);
                            startActivity(intent);
                            finish();
                        }
                        else if (!TimesaverzAgentApplication.getErrorMessage(closeJobResponse.getError().getMessage()).equalsIgnoreCase("")){
                            Toast.makeText(CollectionUpdateActivity.this,
                                    TimesaverzAgentApplication.getErrorMessage(closeJobResponse.getError().getMessage()),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        // A null body gives the same generic toast as a network failure.
                        Toast.makeText(CollectionUpdateActivity.this, getString(R.string.close_job_failed), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    if (t!=null && t.getMessage()!=null){
                        Log.e("Error Message"," "+t.getMessage());
                    }
                    hideLoaderView();
                    Toast.makeText(CollectionUpdateActivity.this, getString(R.string.close_job_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
        else {
            // Unlike the fetch, a close with no network keeps the form on screen and only shows a
            // toast.
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     *
     * Function to get the Details of Collection Update from the API
     *
     */
    private void getCollectionUpdate() {
        // Show the loading animation until the data loads.
        if (webHelper.isConnected()) {
            // The loader hides the form, so a submit cannot start while this load is running.
            showLoaderView();
            Call<CollectionUpdateResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface()
                    .fetchCollectionUpdate(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                            TimesaverzAgentApplication.getAgentID(),
                            jobData.getJobID());
            call.enqueue(new Callback<CollectionUpdateResponse>() {
                @Override
                public void onResponse(Call<CollectionUpdateResponse> call, Response<CollectionUpdateResponse> response) {
                    if (response.body()!=null){
                        CollectionUpdateResponse collectionUpdateResponse = response.body();
                        if (collectionUpdateResponse.isStatus()){
                            CollectionUpdateData collectionUpdateData = collectionUpdateResponse.getData();

                            if (collectionUpdateData!=null) {
                                // display the balance amount
                                balanceAmount.setText(getString(R.string.rupee_symbol)+" "+collectionUpdateData.getBalanceAmount());

                                // display job duration hours if present
                                if (collectionUpdateData.getJobDurationHours()!=0) {
                                    jobDurationContainer.setVisibility(View.VISIBLE);
                                    jobDuration.setText(collectionUpdateData.getJobDurationHours()+" hrs");
                                }
                                else {
                                    jobDurationContainer.setVisibility(View.GONE);
                                }

                                // Read by submitCollectionUpdate to pick between posting and
                                // closing.
                                collectionAmount = collectionUpdateData.getBalanceAmount();
                                // A new list is shown unchecked, so the earlier pick goes with it.
                                lastPositionClicked = 0;
                                type = null;

                                // With nothing to collect, an adapter over an empty list replaces
                                // any earlier rows, so only the footer message shows, with its
                                // elevation hidden.
                                if (collectionAmount==0) {
                                    // no collection amount
                                    updateDataItemsList = new ArrayList<>();
                                    bottomElevation.setVisibility(View.GONE);
                                    // Assumes the server sends a message with an English text
                                    // whenever it sends data.
                                    displayMessage.setText(collectionUpdateData.getMessage().getEnglish());
                                    collectionMethodListAdapter = new CollectionMethodListAdapter(CollectionUpdateActivity.this,
                                            R.layout.list_item_collection_method,
                                            updateDataItemsList);
                                    listView.setAdapter(collectionMethodListAdapter);
                                    // Shows the form and the submit button, which in this case
                                    // will close the job.
                                    hideLoaderView();
                                }
                                else {
                                    // balance amount is present
                                    updateDataItemsList = collectionUpdateData.getPaymentOptions();
                                    displayMessage.setText(collectionUpdateData.getMessage().getEnglish());
                                    bottomElevation.setVisibility(View.VISIBLE);
                                    // When the options are null or empty, no new adapter is set
                                    // and the items of an earlier load are taken off the list.
                                    if (updateDataItemsList!=null && (!updateDataItemsList.isEmpty())) {
                                        collectionMethodListAdapter = new CollectionMethodListAdapter(CollectionUpdateActivity.this,
                                                R.layout.list_item_collection_method,
                                                updateDataItemsList);
                                        listView.setAdapter(collectionMethodListAdapter);
                                    }
                                    else {
                                        // Setting a null adapter leaves the footer attached, so
                                        // the message above still shows.
                                        listView.setAdapter(null);
                                    }
                                    // Called on both branches, so the form comes back even with no
                                    // payment options listed.
                                    hideLoaderView();
                                }
                            }
                            else {
                                // Error loading view, no data in the response
                                errorLoadingView();
                            }
                        }
                        else {
                            // Job data is not available
                            noJobDataAvailableView(collectionUpdateResponse.getError().getMessage());
                        }
                    }
                    else {
                        // Error loading view, response is null
                        errorLoadingView();
                    }
                }

                @Override
                public void onFailure(Call<CollectionUpdateResponse> call, Throwable t) {
                    // Network or parsing failures end on the same retryable error card as a null
                    // body.
                    if (t!=null && t.getMessage()!=null){
                        Log.e("Error Message"," "+t.getMessage());
                    }
                    // Error loading view
                    errorLoadingView();
                }
            });
        }
        else {
            // No internet view
            noInternetLayoutView();
        }
    }

    /**
     * Hides the loader, the form and the submit button and shows the card with the given message;
     * only the flag decides whether retry is offered.
     */
    public void showInfoLayout(String message, boolean isRetryButtonVisible) {
        loader.setVisibility(View.GONE);
        title.setText(message);
        if (isRetryButtonVisible) {
            retryButton.setVisibility(View.VISIBLE);
        }
        else {
            retryButton.setVisibility(View.GONE);
        }
        collectionContainerParent.setVisibility(View.GONE);
        submit.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.VISIBLE);
    }

    /**
     *
     * Function to show the Loader view.
     *
     */
    public void showLoaderView() {
        // Everything but the spinner is hidden, including the info card, so a retry from that card
        // switches straight to loading.
        loader.setVisibility(View.VISIBLE);
        collectionContainerParent.setVisibility(View.GONE);
        submit.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.GONE);
        listViewContainer.setVisibility(View.GONE);
    }

    /**
     *
     * Function to hide the Loader view and display the corresponding layout.
     *
     */
    public void hideLoaderView() {
        // Reverse of showLoaderView: shows the form, the list and the submit button and hides the
        // info card.
        loader.setVisibility(View.GONE);
        collectionContainerParent.setVisibility(View.VISIBLE);
        noInternetLayout.setVisibility(View.GONE);
        submit.setVisibility(View.VISIBLE);
        listViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     *
     * Function to show the no job data available layout
     *
     */
    public void noJobDataAvailableView(Message message) {
        // getErrorMessage turns the server's message into display text; when that text is empty,
        // the generic failure string is shown instead.
        if (!TimesaverzAgentApplication.getErrorMessage(message).equalsIgnoreCase("")) {
            showInfoLayout(TimesaverzAgentApplication.getErrorMessage(message),true);
        }
        else {
            showInfoLayout(getString(R.string.collection_update_failed),true);
        }
    }

    /**
     *
     * Function to show an Error layout if the Job details weren't loaded after an asynchronous network call.
     *
     */
    public void errorLoadingView() {
        // Used for a null body, missing data and network failures; retry reloads the details.
        showInfoLayout(getString(R.string.collection_update_failed),true);
    }

    /**
     *
     * Function to show the No Internet Connection Layout.
     *
     */
    public void noInternetLayoutView(){
        // Offers retry, which checks the connection again before fetching.
        showInfoLayout(getString(R.string.no_internet_connection),true);
    }

}
