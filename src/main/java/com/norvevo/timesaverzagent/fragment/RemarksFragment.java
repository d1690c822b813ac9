/*
 * Shows the remarks recorded for one job and lets the agent add new ones. The job passed in the
 * fragment arguments supplies the ID for the v5 API calls. Fetched remarks are copied into a list
 * that the adapter shares, and a successful add triggers a fresh fetch. Both pull-to-refresh
 * layouts and the retry button lead back to getRemarks. Every network callback checks isAdded
 * before touching views, and a small set of view-state helpers decides which of the list, the info
 * card and the two buttons are visible.
 */
package com.norvevo.timesaverzagent.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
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
import com.norvevo.timesaverzagent.activity.MyJobsInnerActivity;
import com.norvevo.timesaverzagent.adapter.RemarkListAdapter;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.dialogfragment.InputDialogFragment;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.JobData;
import com.norvevo.timesaverzagent.model.JobRemarksResponse;
import com.norvevo.timesaverzagent.model.JobsRemark;
import com.norvevo.timesaverzagent.model.Message;
import com.norvevo.timesaverzagent.model.StatusResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemarksFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    JobData jobData;
    int jobType;
    boolean b2bJob;
    WebHelper webHelper;
    String b2cJobType;
    SwipeRefreshLayout swipeRefreshLayout;
    SwipeRefreshLayout errorSwipeRefreshLayout;
    RemarkListAdapter remarkListAdapter;
    CardView noInternetContainer;
    TextView title;
    Button retryButton;
    Button addRemark;
    private static final String SCREEN_NAME = "Job Remarks";
    private static final String CLEVERTAP_SCREEN_NAME = "Job Remarks";
    /**
     * The adapter is built over this same list object, so refreshes clear and refill it in place
     * and then notify the adapter, instead of assigning a new list.
     */
    ArrayList<JobsRemark> remarksList;
    ListView remarksListView;

    /**
     * The arguments must be present and must hold a "jobData" parcelable, because getJobType is
     * called on it straight away. A missing "b2bJob" flag defaults to false. The adapter is
     * created once per fragment instance, before any view exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Google Analytics
        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> data = new HashMap<>();
        //CleverTap Analytics Event Sending
        data.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", data);

        webHelper = new WebHelper(getContext());
        remarksList = new ArrayList<>();
        jobData = getArguments().getParcelable("jobData");
        jobType = getArguments().getInt("jobType");
        b2bJob = getArguments().getBoolean("b2bJob", false);
        b2cJobType = jobData.getJobType();

        remarkListAdapter = new RemarkListAdapter(getContext(), R.layout.list_item_remarks, remarksList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both refresh layouts use this fragment as their listener, so a pull on either the list
        // or the error card runs onRefresh and reloads the remarks.
        View view = inflater.inflate(R.layout.fragment_remarks, container, false);
        noInternetContainer = (CardView) view.findViewById(R.id.no_internet_card_layout);
        title = (TextView) view.findViewById(R.id.title);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.primary_blue));
        swipeRefreshLayout.setDistanceToTriggerSync(20);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        errorSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_error);
        errorSwipeRefreshLayout.setOnRefreshListener(this);
        errorSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.primary_blue));
        errorSwipeRefreshLayout.setDistanceToTriggerSync(20);
        errorSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        retryButton = (Button) view.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button has two jobs, and its current label picks which one runs.
                // noRemarksAvailableView sets it to the add-remarks text, which opens the input
                // dialog. noInternetView sets it to the retry text, which fetches the remarks
                // again. errorLoadingView leaves the label unchanged, so the button keeps
                // whichever role it had last.
                if (retryButton.getText().toString().equalsIgnoreCase(getString(R.string.add_remarks))) {
                    callAdditionalComments();
                } else {
                    getRemarks();
                }
            }
        });
        addRemark = (Button) view.findViewById(R.id.add_remarks);

        // Adding is offered for B2B jobs, or for jobs with a known, non-completed status and a
        // nonzero ID. hideLoaderView later applies its own rule, which checks that b2cJobType is
        // normalJob instead of checking the ID.
        if (b2bJob || (jobData.getJobStatus() != null && !jobData.getJobStatus().equalsIgnoreCase(getString(R.string.completed)) && jobData.getJobID() != 0)) {
            addRemark.setVisibility(View.VISIBLE);
            addRemark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callAdditionalComments();
                }
            });
        } else {
            addRemark.setVisibility(View.GONE);
        }

        remarksListView = (ListView) view.findViewById(R.id.list_view_jobs);

        // The fetch is asynchronous, so the adapter set on the next line is in place before any
        // response can fill the list. With no connection, the no-internet card is shown at once
        // instead.
        getRemarks();
        remarksListView.setAdapter(remarkListAdapter);
        return view;
    }

    /**
     * Opens a cancelable input dialog that slides up from the bottom. Only text the dialog hands
     * back through onInput reaches addRemarks.
     */
    private void callAdditionalComments() {

        String title=getString(R.string.add_remarks);

        InputDialogFragment inputDialogFragment=new InputDialogFragment(title, new InputDialogFragment.InputDialogInterface() {
            @Override
            public void onInput(String remark) {
                addRemarks(remark);
            }
        });
        inputDialogFragment.setCancelable(true);
        inputDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogBottomSlideAnimation);
        inputDialogFragment.show(getFragmentManager(),"Additional Remarks");
    }
    /**
     * Posts the remark for this job and agent using basic-auth credentials. A true status
     * re-fetches the whole list, so the list and the badge count come from the server rather than
     * from a local insert. A false status shows the server's error message. A null body or a
     * failed call shows the generic load error. Without a connection, no request is made.
     */
    private void addRemarks(String remark) {
        if (webHelper.isConnected()) {
            showLoaderView();
            Call<StatusResponse> addRemarkCall;
            addRemarkCall = TimesaverzAgentApplication.getV5ApiEndpointInterface().addRemarks(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                    jobData.getJobID(), remark, TimesaverzAgentApplication.getAgentID());
            addRemarkCall.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    // The response can arrive after the fragment has been detached, and getString
                    // and getActivity would then fail. This check drops such late results.
                    if (isAdded()) {
                        if (response.body() != null) {
                            StatusResponse addRemarkResponse = response.body();
                            if (addRemarkResponse.isStatus()) {
                                getRemarks();
                            } else {
                                noRemarksAvailableView(addRemarkResponse.getError().getMessage());
                            }
                        } else {
                            //Something went wrong.
                            errorLoadingView();
                        }
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    if (isAdded()) {
                        //OnFailure was called.
                        if (t != null && t.getMessage() != null) {
                            Log.e("Error Message", " " + t.getMessage());
                        }
                        errorLoadingView();
                    }
                }
            });
        } else {
            noInternetView();
        }
    }

    /**
     * Loads every remark for the job. It shows the spinner first, and then exactly one of three
     * outcomes replaces it: the filled list, the no-remarks card, or the error card.
     */
    private void getRemarks() {
        if (webHelper.isConnected()) {
            showLoaderView();
            Call<JobRemarksResponse> remarkListCall;
            remarkListCall = TimesaverzAgentApplication.getV5ApiEndpointInterface().getRemarks(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                    jobData.getJobID());
            remarkListCall.enqueue(new Callback<JobRemarksResponse>() {
                @Override
                public void onResponse(Call<JobRemarksResponse> call, Response<JobRemarksResponse> response) {
                    if (isAdded()) {
                        if (response.body() != null) {
                            JobRemarksResponse jobRemarksResponse = response.body();
                            if (jobRemarksResponse.isStatus()) {
                                ArrayList<JobsRemark> jobRemarksList = jobRemarksResponse.getData();
                                // Only a non-empty list replaces the shown remarks, updates the
                                // badge and hides the loader. A successful response with a null or
                                // empty list shows the no-remarks card, as a false status does.
                                if (jobRemarksList != null && !jobRemarksList.isEmpty()) {
                                    remarksList.clear();
                                    remarksList.addAll(jobRemarksList);
                                    remarkListAdapter.notifyDataSetChanged();
                                    ((MyJobsInnerActivity)getActivity()).updateBadgeCount(remarksList.size(), getString(R.string.remarks));
                                    hideLoaderView();
                                } else {
                                    noRemarksAvailableView(jobRemarksResponse.getError().getMessage());
                                }

                            } else {
                                noRemarksAvailableView(jobRemarksResponse.getError().getMessage());
                            }
                        } else {
                            errorLoadingView();
                        }
                    }
                }

                @Override
                public void onFailure(Call<JobRemarksResponse> call, Throwable t) {
                    if (isAdded()) {
                        //OnFailure was called.
                        if (t != null && t.getMessage() != null) {
                            Log.e("Error Message", " " + t.getMessage());
                        }
                        errorLoadingView();
                    }
                }
            });
        } else {
            noInternetView();
        }
    }

    /**
     * Relabels the retry button so that tapping it opens the add dialog. If getErrorMessage yields
     * an empty string, the card falls back to the could-not-load text.
     */
    private void noRemarksAvailableView(Message errorMessage) {
        retryButton.setText(getString(R.string.add_remarks));
        if(!TimesaverzAgentApplication.getErrorMessage(errorMessage).equalsIgnoreCase("")){
            showInfoLayout(TimesaverzAgentApplication.getErrorMessage(errorMessage),true);
        }else {
            showInfoLayout(getString(R.string.could_not_load_remarks),true);
        }
    }

    /**
     * Only the main layout's spinner remains on screen. The list, the info card, the error layout
     * and the add button stay hidden until a response picks the next view.
     */
    private void showLoaderView() {
        swipeRefreshLayout.setRefreshing(true);
        errorSwipeRefreshLayout.setVisibility(View.GONE);
        errorSwipeRefreshLayout.setRefreshing(true);
        noInternetContainer.setVisibility(View.GONE);
        remarksListView.setVisibility(View.GONE);
        addRemark.setVisibility(View.GONE);

    }

    /**
     * Stops both spinners and reveals the list. The add button is shown for B2B jobs, or for
     * non-completed jobs whose type is normalJob. Otherwise it stays hidden.
     */
    private void hideLoaderView() {
        swipeRefreshLayout.setRefreshing(false);
        errorSwipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        errorSwipeRefreshLayout.setVisibility(View.VISIBLE);
        remarksListView.setVisibility(View.VISIBLE);
        if (b2bJob || (jobData.getJobStatus() != null && !jobData.getJobStatus().equalsIgnoreCase(getString(R.string.completed)) && b2cJobType
                .equalsIgnoreCase("normalJob"))) {
            addRemark.setVisibility(View.VISIBLE);
        } else {
            addRemark.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the button label unchanged. showInfoLayout then decides the button's final
     * visibility, overriding the VISIBLE set here.
     */
    private void errorLoadingView() {
        retryButton.setVisibility(View.VISIBLE);
        showInfoLayout(getString(R.string.could_not_load_remarks), true);
    }

    /**
     * Swaps the list for the info card and stops both spinners. The retry button is hidden when
     * showRetryButton is false, the status is null or completed, or the job type is not normalJob.
     * For example, a completed job with no connection shows the message without a retry button,
     * but pulling the error layout still reloads.
     */
    private void showInfoLayout(String message, boolean showRetryButton) {
        remarksListView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        errorSwipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setVisibility(View.GONE);
        errorSwipeRefreshLayout.setVisibility(View.VISIBLE);
        title.setText(message);
        if (!showRetryButton || (jobData.getJobStatus() == null || jobData.getJobStatus().equalsIgnoreCase(getString(R.string.completed)) || !b2cJobType
                .equalsIgnoreCase("normalJob"))) {
            retryButton.setVisibility(View.GONE);
        } else {
            retryButton.setVisibility(View.VISIBLE);
        }
        addRemark.setVisibility(View.GONE);
        noInternetContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the label so that a tap re-fetches the remarks instead of opening the add dialog.
     */
    private void noInternetView() {
        retryButton.setText(getString(R.string.retry));
        showInfoLayout(getString(R.string.no_internet_connection), true);
    }

    /**
     * Must run after onCreateView, since both buttons are null before then. The next view-state
     * change, such as hideLoaderView or showInfoLayout, reapplies its own visibility rules, so
     * this only lasts until the next load.
     */
    public void hideRemarkButton() {
        retryButton.setVisibility(View.GONE);
        addRemark.setVisibility(View.GONE);
    }

    /**
     * Called by pulls on either refresh layout. It always re-fetches the full list.
     */
    @Override
    public void onRefresh() {
        getRemarks();
    }
}
