/*
 * Loads the agent's notifications, joins the newer and older groups into one sticky-header list,
 * and then tells the server they were read. getNotifications runs on creation, on retry and on
 * pull-to-refresh. On success it builds the adapter and calls setReadStatus, which clears the
 * stored notification count and sets RESULT_OK for the calling screen. The swipe-refresh spinner
 * serves as the loader. showInfoLayout swaps the list for an info card whose retry button appears
 * only for connection and load errors, not for a server-reported empty state.
 */
package com.norvevo.timesaverzagent.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.adapter.NotificationListAdapter;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.Message;
import com.norvevo.timesaverzagent.model.NotificationData;
import com.norvevo.timesaverzagent.model.NotificationDataDetailsResponse;
import com.norvevo.timesaverzagent.model.StatusResponse;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NotificationActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "Notifications";
    private static final String CLEVERTAP_SCREEN_NAME = "Notifications";

    WebHelper webHelper;
    /**
     * Whether the last load had newer and older items; each load sets them afresh.
     */
    boolean showNewerHeader;
    boolean showOlderHeader;
    //Views
    SwipeRefreshLayout swipeRefreshLayout;
    StickyListHeadersListView listView;
    CardView noNotificationContainer;
    TextView title;
    Button retryButton;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications);

        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> prop = new HashMap<>();
        prop.put("Screen Name", SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", prop);

        //Web Helper
        webHelper = new WebHelper(NotificationActivity.this);

        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.notifications));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        //Initialize the Pull-To-Refresh Layout
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // This activity is its own refresh listener, so a pull gesture calls onRefresh, which runs
        // the same fetch as creation and retry.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(NotificationActivity.this, R.color.primary_blue));
        swipeRefreshLayout.setDistanceToTriggerSync(20);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT); // Could be DEFAULT or LARGE
        // The spinner is turned on before the first fetch; showLoaderView sets it again, and only
        // showInfoLayout or hideLoaderView turn it off.
        swipeRefreshLayout.setRefreshing(true);

        // Initialize the Views
        listView = (StickyListHeadersListView) findViewById(R.id.list_item);
        noNotificationContainer = (CardView) findViewById(R.id.no_jobs_layout);
        title = (TextView) findViewById(R.id.title);
        retryButton = (Button) findViewById(R.id.retry_button);
        // Retry reruns the whole fetch. The button is only visible after a connection or load
        // error, because the empty-state path hides it.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Fetch Notification List
                getNotifications();
            }
        });

        //Fetch Notification List
        getNotifications();

    }

    private void getNotifications() {

        // Offline, no request is made and the info card shows the no-internet text with retry; the
        // spinner stops inside showInfoLayout.
        if (webHelper.isConnected()) {

            //Loader View
            showLoaderView();
            Call<NotificationDataDetailsResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface().getNotifications(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID());
            call.enqueue(new Callback<NotificationDataDetailsResponse>() {
                @Override
                public void onResponse(Call<NotificationDataDetailsResponse> call, Response<NotificationDataDetailsResponse> response) {
                    // A null body, which Retrofit gives for non-2xx responses, leads to the
                    // load-error card with retry.
                    if (response.body() != null) {
                        NotificationDataDetailsResponse notificationDataResponse = response.body();
                        boolean status = notificationDataResponse.isStatus();
                        if (status) {
                            List<NotificationData> notificationList = new ArrayList<>();
                            List<NotificationData> newerNotificationsList = notificationDataResponse.getData().getNewerNotifications();
                            List<NotificationData> olderNotificationsList = notificationDataResponse.getData().getOlderNotifications();
                            // Both flags are reset on every load, so a refresh that has no newer
                            // items does not keep the newer header from the previous load.
                            showNewerHeader = false;
                            showOlderHeader = false;
                            // Newer items are added first and older ones after, so the merged list
                            // is ordered newer group then older group; a null or empty group adds
                            // nothing and leaves its flag false.
                            if ((newerNotificationsList != null) && !newerNotificationsList.isEmpty()) {
                                notificationList.addAll(newerNotificationsList);
                                showNewerHeader = true;
                            }
                            if ((olderNotificationsList != null) && !olderNotificationsList.isEmpty()) {
                                notificationList.addAll(olderNotificationsList);
                                showOlderHeader = true;
                            }


                            //Check if newer header is set to visible or not
                            int newerCount = 0;
                            // newerCount is nonzero only when older items exist. For example, 3
                            // newer and 2 older give 3; 3 newer and 0 older give 0; no newer and 2
                            // older give 0.
                            if ((olderNotificationsList != null) && olderNotificationsList.size() > 0 && (newerNotificationsList != null)) {
                                newerCount = newerNotificationsList.size();
                            }
                            //Notifications Adapter
                            NotificationListAdapter notificationListAdapter = new NotificationListAdapter(NotificationActivity.this, R.layout.list_item_notifications, R.layout.list_item_header, notificationList, newerCount, showOlderHeader, showNewerHeader);
                            listView.setAdapter(notificationListAdapter);

                            //Set Notification Read Status
                            setReadStatus(notificationDataResponse.getData().getCurrentTimestamp());

                            //Hide Loader View
                            hideLoaderView();

                        } else {

                            //Show No Notification Available
                            noNotificationDataAvailableView(notificationDataResponse.getError().getMessage());

                        }
                    } else {

                        //Show Error Loading View
                        errorLoadingView();

                    }
                }

                @Override
                public void onFailure(Call<NotificationDataDetailsResponse> call, Throwable t) {
                    if ((t != null) && (t.getMessage() != null)) {
                        Log.e("Error Message", " " + t.getMessage());
                    }

                    //Show Error Loading View
                    errorLoadingView();
                }
            });

        } else {

            //Show no internet-connection layout if mobile doesn't have internet connection
            noInternetLayoutView();

        }
    }

    /*
	 ***** Set Notification reading-status
	 */

    private void setReadStatus(String timestamp) {
        // If the connection drops between the load and this call, the no-internet card replaces
        // the list that was just shown.
        if (webHelper.isConnected()) {

            Call<StatusResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface().readNotifications(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID(), timestamp);
            call.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    if (response.body() != null) {
                        // A false status replaces the visible list with the info card showing the
                        // server's message, without a retry button, even though the notifications
                        // loaded.
                        if (response.body().isStatus()) {
                            //Set Shared Preference Notification Count as 0
                            TimesaverzAgentSharedPrefs.getEditor().putInt("notificationsCount", 0).apply();
                            // Any activity that opened this screen with startActivityForResult
                            // receives RESULT_OK when this screen finishes, and can use it to
                            // refresh its own notification badge.
                            setResult(RESULT_OK);
                        } else {
                            //Show No Notification Available
                            noNotificationDataAvailableView(response.body().getError().getMessage());
                        }
                    } else {
                        //Show Error Loading View
                        errorLoadingView();
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    // A failed read-status call hides the loaded list and shows the load-error
                    // card with retry, which refetches and then resends the read status.
                    if ((t != null) && (t.getMessage() != null)) {
                        Log.e("Error Message", " " + t.getMessage());
                    }
                    //Show Error Loading View
                    errorLoadingView();
                }
            });
        } else {

            //Show no internet-connection layout if mobile doesn't have internet connection
            noInternetLayoutView();

        }
    }

    /**
     * UI view Methods *
     */

    public void showInfoLayout(String infoMessage, boolean retryVisibility) {
        title.setText(infoMessage);
        // Every info state stops the refresh spinner here, so error and empty paths do not leave
        // it running.
        swipeRefreshLayout.setRefreshing(false);
        noNotificationContainer.setVisibility(View.VISIBLE);
        if (retryVisibility) {
            retryButton.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }
        // The list is hidden rather than emptied, so its old adapter stays attached until the next
        // successful load replaces it.
        listView.setVisibility(View.GONE);
    }


    public void noNotificationDataAvailableView(Message errorMessage) {
        //Check if any error message is available in API
        if (!TimesaverzAgentApplication.getErrorMessage(errorMessage).equalsIgnoreCase("")) {
            // Passing false hides retry for a server-reported empty state; the user can still pull
            // to refresh.
            showInfoLayout(TimesaverzAgentApplication.getErrorMessage(errorMessage), false);
        } else {
            showInfoLayout(getString(R.string.no_notifications), false);
        }
    }


    /**
     * Retry is shown because reconnecting and tapping it can succeed.
     */
    public void noInternetLayoutView() {
        showInfoLayout(getString(R.string.no_internet_connection), true);
    }

    public void errorLoadingView() {
        showInfoLayout(getString(R.string.could_not_load_notifications), true);
    }

    public void showLoaderView() {
        //Show Progress loader
        swipeRefreshLayout.setRefreshing(true);
        // The list and the info card are both hidden while loading, so stale rows or an old
        // message do not show under the spinner.
        listView.setVisibility(View.GONE);
        noNotificationContainer.setVisibility(View.GONE);
    }

    /**
     * This is the only success path that shows the list, and it clears any info card left by an
     * earlier error.
     */
    private void hideLoaderView() {
        listView.setVisibility(View.VISIBLE);
        noNotificationContainer.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Swipe to refresh *
     */
    @Override
    public void onRefresh() {
        //Fetch the Notification List on Swipe to Refresh
        getNotifications();
    }
}
