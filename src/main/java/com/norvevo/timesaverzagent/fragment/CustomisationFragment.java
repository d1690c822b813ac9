/*
 * Lists the customisations of one job and lets the agent add more while the job is still open. The
 * job comes from the fragment arguments in onCreate. Customisations are loaded on view creation,
 * on pull-to-refresh and on retry, then shown through a list adapter, and the count is reported to
 * the host MyJobsInnerActivity as a badge. Two swipe-refresh layouts, one around the list and one
 * around the info card, are switched by the loader, hide and info methods. One button serves as
 * both retry and add, depending on the label set by whichever method last showed the card.
 */
package com.norvevo.timesaverzagent.fragment;

import android.content.Intent;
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
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.activity.AddNewCustomisationActivity;
import com.norvevo.timesaverzagent.activity.MyJobsInnerActivity;
import com.norvevo.timesaverzagent.activity.SelectCustomisationActivity;
import com.norvevo.timesaverzagent.adapter.CustomisationListAdapter;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.CustomisationData;
import com.norvevo.timesaverzagent.model.CustomisationDataResponse;
import com.norvevo.timesaverzagent.model.JobData;
import com.norvevo.timesaverzagent.model.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomisationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created once in onCreate and reused for every connectivity check.
     */
    WebHelper webHelper;
    JobData jobData;
    int jobType;
    SwipeRefreshLayout swipeRefreshLayout;
    SwipeRefreshLayout errorSwipeRefreshLayout;
    ListView listView;
    CardView noInternetLayout;
    Button retryButton;
    Button addCustomisation;
    TextView title;

    /**
     * Copied from the job in onCreate. Adding is allowed only when it equals "normalJob", ignoring
     * case.
     */
    String b2cJobType;

    private static final String SCREEN_NAME = "View Customisations";
    private static final String CLEVERTAP_SCREEN_NAME = "Customisations";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);

        //Clevertap visited screen event
        Map<String, Object> clevertapProp = new HashMap<String, Object>();
        clevertapProp.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", clevertapProp);

        webHelper = new WebHelper(getContext());
        // The arguments must hold a "jobData" parcelable. It is read here, before onCreateView
        // uses it for every visibility decision.
        jobData = getArguments().getParcelable("jobData");
        jobType = getArguments().getInt("jobType");
        b2cJobType = jobData.getJobType();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customisations, container, false);

        noInternetLayout = (CardView) view.findViewById(R.id.no_jobs_layout);
        title = (TextView) view.findViewById(R.id.title);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.primary_blue));
        // A 20-pixel pull is enough to start a refresh, and both layouts use the same setting.
        swipeRefreshLayout.setDistanceToTriggerSync(20);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        // Wraps the info card, so the user can pull to reload even while the list is hidden.
        errorSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_error);
        errorSwipeRefreshLayout.setOnRefreshListener(this);
        errorSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.primary_blue));
        errorSwipeRefreshLayout.setDistanceToTriggerSync(20);
        errorSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        listView = (ListView) view.findViewById(R.id.list);
        retryButton = (Button) view.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Decides the action from the button label. Error and no-internet set it to the
                // retry text, and the empty case sets it to the add text. If those two strings
                // matched, every click would re-fetch.
                if(retryButton.getText().toString().toLowerCase().equalsIgnoreCase(getString(R.string.retry))){
                    fetchCustomisationData();
                } else {
                    addCustomisation();
                }

            }
        });
        addCustomisation = (Button) view.findViewById(R.id.add_customisation);

        // Adding is hidden for a null or completed status and for any job type other than
        // "normalJob". For example, a "normalJob" with status "completed" gets no add button.
        if(jobData.getJobStatus()==null || jobData.getJobStatus().equalsIgnoreCase(getString(R.string.completed))|| !b2cJobType.equalsIgnoreCase("normalJob")){
            addCustomisation.setVisibility(View.GONE);
        } else{
            addCustomisation.setVisibility(View.VISIBLE);
            addCustomisation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addCustomisation();
                }
            });
        }

        // Runs on every view creation, so returning to this fragment reloads the list.
        fetchCustomisationData();

        return view;
    }

    /**
     * Shows the loader and requests the job's customisations with basic-auth credentials and the
     * agent ID. A non-empty list fills the list view and updates the badge. An empty list or a
     * false status shows the server's message with the add button, and a null body or network
     * failure shows the retry card. Without a connection it shows the no-internet card.
     */
    public void fetchCustomisationData() {

        if (webHelper.isConnected()) {
            showLoaderView();
            Call<CustomisationDataResponse> customisation = TimesaverzAgentApplication.getV5ApiEndpointInterface().getCustomisation(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID(), jobData.getJobID());
            customisation.enqueue(new Callback<CustomisationDataResponse>() {
                @Override
                public void onResponse(Call<CustomisationDataResponse> call, Response<CustomisationDataResponse> response) {
                    if (isAdded()) {
                        if (response.body() != null) {
                            CustomisationDataResponse customisationDataResponse = response.body();
                            if (customisationDataResponse.isStatus()) {
                                List<CustomisationData> customisationDatas = customisationDataResponse.getData();
                                // A null or empty list is handled like a false status below. The
                                // cast requires the host to be MyJobsInnerActivity.
                                if(customisationDatas!=null && !customisationDatas.isEmpty()){
                                    CustomisationListAdapter customisationListAdapter = new CustomisationListAdapter(CustomisationFragment.this, getContext(), R.layout.list_item_customization, customisationDatas, jobData);
                                    listView.setAdapter(customisationListAdapter);
                                    ((MyJobsInnerActivity) getActivity()).updateBadgeCount(customisationDatas.size(), getString(R.string.customisation));
                                    hideLoaderView();
                                } else {
                                    noCustomizationDataAvailable(customisationDataResponse.getError().getMessage());
                                }
                            } else {
                                noCustomizationDataAvailable(customisationDataResponse.getError().getMessage());
                            }
                        } else {
                            // A null body comes from an unsuccessful HTTP status.
                            errorLoadingView();
                        }
                    }
                }

                @Override
                public void onFailure(Call<CustomisationDataResponse> call, Throwable t) {
                    if (isAdded()) {
                        if (t != null && t.getMessage() != null) {
                            Log.e("Error Message", " " + t.getMessage());
                        }
                        errorLoadingView();
                    }
                }
            });

        } else
            noInternetView();
    }

    /**
     * Both paths pass the job as the "jobData" extra. Jobs with a rate card go to
     * SelectCustomisationActivity and all others to AddNewCustomisationActivity.
     */
    private void addCustomisation() {

        if (jobData.isRateCardAvailable()) {
            Intent intent = new Intent(getContext(), SelectCustomisationActivity.class);
            intent.putExtra("jobData", jobData);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), AddNewCustomisationActivity.class);
            intent.putExtra("jobData", jobData);
            startActivity(intent);
        }
    }

    /**
     * Both spinners are turned on, but only the list's layout stays visible to show one. The list,
     * the card and the add button are hidden until the reply arrives.
     */
    public void showLoaderView() {
        swipeRefreshLayout.setRefreshing(true);
        errorSwipeRefreshLayout.setRefreshing(true);
        errorSwipeRefreshLayout.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        addCustomisation.setVisibility(View.GONE);
    }

    /**
     * Shows the list again and re-applies the add-button rule from onCreateView, so a completed or
     * non-normal job still gets no add button after a reload.
     */
    public void hideLoaderView() {
        noInternetLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        errorSwipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        errorSwipeRefreshLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        if(jobData.getJobStatus()==null || jobData.getJobStatus().toLowerCase().equalsIgnoreCase(getString(R.string.completed))|| !b2cJobType.equalsIgnoreCase("normalJob"))
            addCustomisation.setVisibility(View.GONE);
        else
            addCustomisation.setVisibility(View.VISIBLE);
    }

    public void errorLoadingView() {
        retryButton.setText(getString(R.string.retry));
        showInfoLayout(getString(R.string.could_not_load_customisations), true);
    }

    /**
     * Hides the list and shows the card with the given title. The button appears only when
     * showRetry is true and the job still allows adding. A completed job's error card therefore
     * has no button and can only be reloaded by pulling.
     */
    public void showInfoLayout(String title, boolean showRetry) {
        this.title.setText(title);
        swipeRefreshLayout.setRefreshing(false);
        errorSwipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setVisibility(View.GONE);
        errorSwipeRefreshLayout.setVisibility(View.VISIBLE);
        if (showRetry)
            if(jobData.getJobStatus()==null || jobData.getJobStatus().toLowerCase().equalsIgnoreCase(getString(R.string.completed))|| !b2cJobType.equalsIgnoreCase("normalJob"))
                retryButton.setVisibility(View.GONE);
            else
                retryButton.setVisibility(View.VISIBLE);
        else
            retryButton.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        addCustomisation.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.VISIBLE);
    }

    public void noInternetView() {
        retryButton.setText(getString(R.string.retry));
        showInfoLayout(getString(R.string.no_internet_connection), true);
    }

    /**
     * Resets the host badge to 0 and relabels the button so a click adds a customisation. When the
     * helper returns an empty message, the generic "could not load" text is used instead. The cast
     * requires the host to be MyJobsInnerActivity.
     */
    public void noCustomizationDataAvailable(Message message) {
        ((MyJobsInnerActivity) getActivity()).updateBadgeCount(0, getString(R.string.customisation));
        retryButton.setText(getString(R.string.add_customisations));
        if (!TimesaverzAgentApplication.getErrorMessage(message).equalsIgnoreCase("")) {
            showInfoLayout(TimesaverzAgentApplication.getErrorMessage(message), true);
        }
        else
            showInfoLayout(getString(R.string.could_not_load_customisations), true);
    }

    @Override
    public void onRefresh() {
        // Called by both swipe layouts, since each registers this fragment as its listener.
        fetchCustomisationData();
    }

    /**
     * Hides only the two buttons. The next call to hideLoaderView or showInfoLayout sets their
     * visibility again by the job rules.
     */
    public void hideCustomisationButtons() {
        retryButton.setVisibility(View.GONE);
        addCustomisation.setVisibility(View.GONE);
    }
}
