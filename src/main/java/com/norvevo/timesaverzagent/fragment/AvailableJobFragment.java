/*
 * Lists the jobs the server offers this agent, with pull-to-refresh and a retry button.
 * getAvailableJobs checks connectivity, shows the spinner and fetches asynchronously.
 * parseAPIResponse then refills the availableJobsList shared with the adapter, shows or hides a
 * low-balance recharge ribbon, and reports the job count to the host HomeActivity. Every failure
 * or empty result ends in showInfoLayout, which hides the list and shows a card with a message.
 * Callbacks check isAdded so that views are not touched after the fragment is detached.
 */
package com.norvevo.timesaverzagent.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.activity.HomeActivity;
import com.norvevo.timesaverzagent.adapter.AvailableJobListAdapter;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.AvailableJobsData;
import com.norvevo.timesaverzagent.model.AvailableJobsItem;
import com.norvevo.timesaverzagent.model.AvailableJobsResponse;
import com.norvevo.timesaverzagent.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AvailableJobFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    ListView availableJobsListView;
    SwipeRefreshLayout swipeRefreshLayout;
    AvailableJobListAdapter availableJobListAdapter;
    ArrayList<AvailableJobsData> availableJobsList;
    CardView noJobsLayout;
    Button retryButton;
    WebHelper webHelper;
    TextView title;
    HomeActivity homeActivity;
    RelativeLayout rechargeNowBadgeContainer;
    TextView rechargeNowBadge;
    /**
     * Deep link from the last response that showed the ribbon; the badge's click handler reads it.
     */
    String deepLinkedURL;

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public AvailableJobFragment() {

    }

    private static final String SCREEN_NAME = "Available Jobs";
    private static final String CLEVERTAP_SCREEN_NAME = "Available Jobs";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("Screen Name",CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", eventMap);

        webHelper = new WebHelper(getContext());
        availableJobsList = new ArrayList<>();
        homeActivity = (HomeActivity) getActivity();

        // The adapter keeps this list, and later loads clear and refill it in place rather than
        // replacing it, so notifyDataSetChanged is enough to redraw.
        availableJobListAdapter = new AvailableJobListAdapter(homeActivity, AvailableJobFragment.this, getContext(), R.layout.list_item_available_jobs, availableJobsList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_available_jobs, container, false);

        rechargeNowBadgeContainer = (RelativeLayout) view.findViewById(R.id.recharge_now_badge_container);

        rechargeNowBadge = (TextView) view.findViewById(R.id.recharge_now_badge);

        rechargeNowBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the "/agent/recharge" link, in any letter case, moves to the recharge
                // screen; with any other link the tap does nothing.
                if (deepLinkedURL.equalsIgnoreCase("/agent/recharge"))
                    ((HomeActivity) getActivity()).goToHomeFragment(getString(R.string.recharge), false);
            }
        });

        availableJobsListView = (ListView) view.findViewById(R.id.list_view_jobs);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.primary_blue));
        swipeRefreshLayout.setDistanceToTriggerSync(20);// in dips
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        noJobsLayout = (CardView) view.findViewById(R.id.no_internet_card_layout);

        retryButton = (Button) view.findViewById(R.id.retry_button);
        title = (TextView) view.findViewById(R.id.title);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAvailableJobs();
            }
        });

        // Get the jobs and populate them in the list view
        getAvailableJobs();

        // The fetch above completes later, so here the list only holds jobs from an earlier view
        // of this same fragment instance. On a first view it is empty, and the list starts hidden
        // until hideLoaderView shows it.
        availableJobsListView.setAdapter(availableJobListAdapter);

        if (!availableJobsList.isEmpty()) {
            visibleContents();
        } else {
            goneContents();
        }
        return view;
    }

    private void goneContents() {
        availableJobsListView.setVisibility(View.GONE);
    }

    private void visibleContents() {
        swipeRefreshLayout.setRefreshing(false);
        availableJobsListView.setVisibility(View.VISIBLE);
    }

    public void getAvailableJobs() {
        // Without connectivity, no request is sent and the no-internet card with its retry button
        // is shown at once.
        if (webHelper.isConnected()) {
            showLoaderView();
            Call<AvailableJobsResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface().getAvailableJobs(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID());
            call.enqueue(new Callback<AvailableJobsResponse>() {
                @Override
                public void onResponse(Call<AvailableJobsResponse> call, Response<AvailableJobsResponse> response) {
                    // The response may arrive after the user has left the screen, and getString
                    // and the view updates need an attached fragment.
                    if (isAdded()) {
                        if (response.body() != null) {
                            AvailableJobsResponse availableJobsResponse = response.body();
                            parseAPIResponse(availableJobsResponse);
                        } else {
                            // A null body, which Retrofit gives for non-2xx status codes, counts
                            // as a load error and shows the retry button.
                            errorLoadingView();
                        }
                    }
                }

                @Override
                public void onFailure(Call<AvailableJobsResponse> call, Throwable t) {
                    if (isAdded()) {
                        if (t != null && t.getMessage() != null) {
                            Log.e("Error Message", " " + t.getMessage());
                        }
                        errorLoadingView();

                    }
                }
            });
        } else {
            noInternetLayoutView();
        }
    }

    public void hideLoaderView() {
        swipeRefreshLayout.setRefreshing(false);
        availableJobsListView.setVisibility(View.VISIBLE);
    }

    /**
     * With retry shown, pull-to-refresh is disabled so the retry button is the only way to reload,
     * and showLoaderView enables it again. Without retry, swiping stays available. Either way the
     * ribbon and the list are hidden and the card is shown.
     */
    public void showInfoLayout(String title, boolean showRetryLayout) {
        this.title.setText(title);
        if (showRetryLayout) {
            retryButton.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            retryButton.setVisibility(View.GONE);
        }

        rechargeNowBadgeContainer.setVisibility(View.GONE);
        availableJobsListView.setVisibility(View.GONE);
        noJobsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Re-enables swiping, which showInfoLayout may have turned off, then starts the spinner and
     * hides the message card.
     */
    public void showLoaderView() {
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setRefreshing(true);
        noJobsLayout.setVisibility(View.GONE);
    }

    public void noJobDataAvailableView(Message error) {
        // The server's text is used when getErrorMessage returns something non-empty; otherwise
        // could_not_load_jobs is shown. No retry button appears, since the request itself
        // succeeded.
        if (!TimesaverzAgentApplication.getErrorMessage(error).equalsIgnoreCase(""))
            showInfoLayout(TimesaverzAgentApplication.getErrorMessage(error), false);
        else
            showInfoLayout(getString(R.string.could_not_load_jobs), false);
    }

    public void noInternetLayoutView() {
        showInfoLayout(getString(R.string.no_internet_connection), true);
    }

    public void errorLoadingView() {
        showInfoLayout(getString(R.string.could_not_load_jobs), true);
    }

    private void parseAPIResponse(AvailableJobsResponse availableJobsResponse) {
        if (isAdded()) {
            // The status gates everything: the ribbon and the job list are read only when it is
            // true.
            if (availableJobsResponse.isStatus()) {
                AvailableJobsItem availableJobsItem = availableJobsResponse.getData();
                // The ribbon text is the server's message when that is non-empty, else
                // recharge_balance_low_text, and its deep link is saved for the badge tap.
                if (availableJobsItem.isShowRibbon()) {
                    rechargeNowBadgeContainer.setVisibility(View.VISIBLE);
                    String message = "";
                    if (!TimesaverzAgentApplication.getErrorMessage(availableJobsItem.getMessage()).equalsIgnoreCase("")) {
                        message = TimesaverzAgentApplication.getErrorMessage(availableJobsItem.getMessage());
                    } else message = getString(R.string.recharge_balance_low_text);
                    rechargeNowBadge.setText(message);
                    deepLinkedURL = availableJobsItem.getDeepLink();
                } else
                    rechargeNowBadgeContainer.setVisibility(View.GONE);

                ArrayList<AvailableJobsData> data = availableJobsItem.getJobsData();

                // A null or empty job list is handled like a false status: count 0 and the
                // no-jobs card.
                if (data != null && !data.isEmpty()) {
                    // Clearing and then adding replaces the old jobs in the adapter's own list;
                    // for example, 5 old jobs and 3 new ones leave 3 rows and send a count of 3 to
                    // the host.
                    availableJobsList.clear();
                    availableJobsList.addAll(data);
                    availableJobListAdapter.notifyDataSetChanged();
                    ((HomeActivity) getActivity()).setAvailableCount(data.size());
                    // hideLoaderView stops the spinner and shows the list; showLoaderView has
                    // already hidden the no-jobs card.
                    hideLoaderView();
                } else {
                    ((HomeActivity) getActivity()).setAvailableCount(0);
                    noJobDataAvailableView(availableJobsResponse.getError().getMessage());
                }
            } else {
                ((HomeActivity) getActivity()).setAvailableCount(0);
                noJobDataAvailableView(availableJobsResponse.getError().getMessage());
            }
        }
    }

    @Override
    public void onRefresh() {
        // A pull starts the same fetch as the retry button, and getAvailableJobs turns on the
        // spinner itself.
        getAvailableJobs();
    }
}
