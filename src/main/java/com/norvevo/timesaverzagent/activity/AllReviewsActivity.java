/*
 * Shows the agent's review history as a list. onCreate binds the views and sets up the toolbar,
 * then calls fetchAllReviews, which the retry button also calls. The fetch first checks
 * connectivity and shows the loader. It then calls the v5 getAllReviews endpoint with basic-auth
 * credentials, the agent ID and the stored agent type. The Retrofit callback moves the screen
 * between three states through the helper methods: loader, list, or an info card with a retry
 * button.
 */
package com.norvevo.timesaverzagent.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.adapter.AllReviewsListAdapter;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.AllReviewsResponse;
import com.norvevo.timesaverzagent.model.Message;
import com.norvevo.timesaverzagent.model.ReviewsData;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllReviewsActivity extends AppCompatActivity{
    private static final String TAG = "AllReviewsActivity";

    private static final String SCREEN_NAME = "Review History";

    private static final String CLEVERTAP_SCREEN_NAME = "Review History";

    Toolbar toolbar;
    CardView noInternetContainer;
    TextView title;
    Button retryButton;
    ProgressBar loader;
    ListView allReviewsListView;
    WebHelper webHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_reviews);

        // Must exist before fetchAllReviews, which asks it for connectivity.
        webHelper = new WebHelper(AllReviewsActivity.this);

        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> cleverTapEventData = new HashMap<>();
        cleverTapEventData.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", cleverTapEventData);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        noInternetContainer = (CardView) findViewById(R.id.no_internet_card_layout);
        title = (TextView) findViewById(R.id.title);
        retryButton = (Button) findViewById(R.id.retry_button);
        loader = (ProgressBar) findViewById(R.id.loader);
        // Retry re-runs the whole fetch, including the connectivity check, so going offline again
        // lands back on the no-internet card.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchAllReviews();
            }
        });
        allReviewsListView = (ListView) findViewById(R.id.list_view);

        // The title and back navigation are set only when the layout has a toolbar, and the up
        // arrow only when an action bar was installed.
        if (toolbar != null) {
            toolbar.setTitle(R.string.all_reviews_history);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        fetchAllReviews();
    }

    private void fetchAllReviews() {
        if(webHelper.isConnected()) {
            showLoaderView();
            // The agent type comes from shared preferences and defaults to "agent" when no value
            // is stored.
            Call<AllReviewsResponse> allReviewsResponseCall = TimesaverzAgentApplication.getV5ApiEndpointInterface().getAllReviews(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID(), TimesaverzAgentSharedPrefs.getInstance().getString("agentType", "agent"));
            allReviewsResponseCall.enqueue(new Callback<AllReviewsResponse>() {
                @Override
                public void onResponse(Call<AllReviewsResponse> call, Response<AllReviewsResponse> response) {
                    // Retrofit gives a null body for unsuccessful HTTP responses, which falls
                    // through to the generic load error.
                    if (response.body() != null) {
                        AllReviewsResponse allReviewsResponse = response.body();
                        if (allReviewsResponse.isStatus()) {
                            // The list is made visible before the data is checked; with null or
                            // empty data no adapter is set, so the list stays empty on a first
                            // load.
                            hideLoaderView();
                            List<ReviewsData> reviewsData = allReviewsResponse.getData();
                            if (reviewsData != null && !reviewsData.isEmpty()) {
                                AllReviewsListAdapter allReviewsListAdapter = new AllReviewsListAdapter(AllReviewsActivity.this, R.layout.list_item_reviews_and_ratings, reviewsData);
                                allReviewsListView.setAdapter(allReviewsListAdapter);
                            }
                        } else {
                            // A false status carries a server error whose message noDataAvailable
                            // shows when it has text.
                            noDataAvailable(response.body().getError().getMessage());
                        }
                    } else {
                        errorLoadingView();
                    }
                }

                @Override
                public void onFailure(Call<AllReviewsResponse> call, Throwable t) {
                    // Only a non-null message is logged; the error card is shown in every failure
                    // case.
                    if (t != null) {
                        if (t.getMessage() != null) {
                            Log.e(TAG, " " + t.getMessage());
                        }
                    }
                    errorLoadingView();
                }
            });
        }else{
            // Offline: no request is made and the card offers retry.
            noInternetView();
        }
    }

    /**
     * Loading state: list and info card hidden, spinner shown.
     */
    public void showLoaderView(){
        loader.setVisibility(View.VISIBLE);
        noInternetContainer.setVisibility(View.GONE);
        allReviewsListView.setVisibility(View.GONE);
    }

    /**
     * Success state: only the list is visible.
     */
    public void hideLoaderView(){
        noInternetContainer.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        allReviewsListView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the button label before showing the generic load-failure message.
     */
    public void errorLoadingView(){
        retryButton.setText(getString(R.string.retry));
        showInfoLayout(getString(R.string.could_not_load_reviews), true);
    }

    /**
     * Single entry point for the info card; it always hides the list and the loader, so only the
     * card remains.
     */
    public void showInfoLayout(String message, boolean showRetryBtn) {
        title.setText(message);
        if (showRetryBtn) {
            retryButton.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }
        allReviewsListView.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        noInternetContainer.setVisibility(View.VISIBLE);
    }

    public void noInternetView() {
        retryButton.setText(getString(R.string.retry));
        showInfoLayout(getString(R.string.no_internet_connection), true);
    }

    /**
     * Prefers the server's message when getErrorMessage returns non-empty text, otherwise the
     * default string; retry is offered either way.
     */
    public void noDataAvailable(Message message) {
        if (!TimesaverzAgentApplication.getErrorMessage(message).equalsIgnoreCase("")) {
            showInfoLayout(TimesaverzAgentApplication.getErrorMessage(message), true);
        } else {
            showInfoLayout(getString(R.string.could_not_load_reviews), true);
        }
    }
}
