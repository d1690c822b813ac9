/*
 * Lists one kind of agent job (today, scheduled or completed, each as B2B or B2C), fetched from
 * the server with Retrofit and shown in a searchable, pull-to-refresh list. onCreate fixes the
 * kind from the arguments, builds the adapter and sends screen analytics; onCreateView wires the
 * views and starts the first load. Each load shows the spinner, then ends in one of three states:
 * the list, a server-message card with an accept-jobs button, or a retry card. B2C today responses
 * also update the HomeActivity count and may schedule an exact location alarm, guarded by two
 * flags in shared preferences.
 */
package com.norvevo.timesaverzagent.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.activity.HomeActivity;
import com.norvevo.timesaverzagent.activity.MyJobsInnerActivity;
import com.norvevo.timesaverzagent.adapter.JobListAdapter;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.broadcastreceiver.LocationRequestAndUpdateReceiver;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.JobData;
import com.norvevo.timesaverzagent.model.JobDataResponse;
import com.norvevo.timesaverzagent.model.Message;
import com.norvevo.timesaverzagent.model.TodaysJobResponse;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JobListFragment  extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    WebHelper webHelper;
    /**
     * Request code used when opening a job's detail screen; onActivityResult matches it together
     * with RESULT_OK.
     */
    public static final int UPDATE_JOB_LIST=200;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * noJobsLayout is the message card shown by showInfoLayout; searchViewContainer is visible
     * only while the list itself is shown.
     */
    CardView searchViewContainer, noJobsLayout;
    /**
     * A second refresh layout, wired to the same onRefresh, so that a pull can still reload while
     * the message card is shown instead of the list.
     */
    SwipeRefreshLayout errorSwipeRefreshLayout;
    /**
     * Handed to the adapter at construction; later loads pass their new lists to refreshAllList
     * instead of changing this field.
     */
    ArrayList<JobData> jobList;
    /**
     * Expected to be TODAY_JOBS, SCHEDULED_JOBS or COMPLETED_JOBS; any other value loads nothing,
     * yet onCreate counts it as completed for analytics.
     */
    int jobType;
    JobListAdapter jobListAdapter;
    EditText searchText;
    public static final int TODAY_JOBS=1,SCHEDULED_JOBS=2,COMPLETED_JOBS=3;
    ImageView clearImage;
    ListView jobListView;
    Button retryButton;
    TextView noJobsText;
    TextView title;
    SharedPreferences sharedPreferences;
    /**
     * Fixed request code for the alarm's PendingIntent, so each scheduling builds the same intent
     * and, with FLAG_UPDATE_CURRENT, reuses it rather than adding a second alarm.
     */
    private static final int ALARM_REQUEST_CODE = 102;
    SharedPreferences.Editor editor;
    /**
     * b2bJob picks the B2B endpoints and the B2B count on HomeActivity; subagent, like b2bJob,
     * hides the accept-jobs button in showInfoLayout.
     */
    boolean b2bJob;
    boolean subagent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webHelper=new WebHelper(getContext());
        // Only an agentType equal to "subagent", ignoring case, sets subagent; a missing value
        // defaults to "agent".
        String agentType = TimesaverzAgentSharedPrefs.getInstance().getString("agentType", "agent");
        subagent = agentType.equalsIgnoreCase("subagent");
        sharedPreferences = TimesaverzAgentSharedPrefs.getInstance();
        editor = TimesaverzAgentSharedPrefs.getEditor();

        jobList=new ArrayList<>();
        // getArguments() is used without a null check, so the fragment must be created with a
        // bundle holding "jobType".
        jobType = getArguments().getInt("jobType");
        b2bJob = getArguments().getBoolean("b2bJob",false);

        // The adapter gets this fragment along with the list, the job kind and the B2B flag, and
        // exists before any view is created.
        jobListAdapter=new JobListAdapter(this,getActivity(),R.layout.list_item_my_jobs,jobList,jobType,b2bJob);

        // Example: jobType 2 with b2bJob true sends "Scheduled Jobs" as the analytics screen hit
        // and "Scheduled B2B Jobs" in the CleverTap event; any value other than 1 or 2 falls into
        // the completed branch.
        String screenName = null;
        String cleverTapScreenName = null;
        if(jobType==TODAY_JOBS){
            screenName = "Today Jobs";
            if(b2bJob){
                cleverTapScreenName = "Today B2B Jobs";
            }else{
                cleverTapScreenName = "Today B2C Jobs";
            }
        }else if(jobType==SCHEDULED_JOBS){
            screenName = "Scheduled Jobs";
            if(b2bJob){
                cleverTapScreenName = "Scheduled B2B Jobs";
            }else{
                cleverTapScreenName = "Scheduled B2C Jobs";
            }
        }else{
            screenName = "Completed Jobs";

            if(b2bJob){
                cleverTapScreenName = "Completed B2B Jobs";
            }else{
                cleverTapScreenName = "Completed B2C Jobs";
            }
        }
        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(screenName);
        Map<String,Object> eventProperties=new HashMap<>();
        eventProperties.put("Screen Name",cleverTapScreenName);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen",eventProperties);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_joblist,container,false);

        noJobsLayout=(CardView) view.findViewById(R.id.no_jobs_layout);
        jobListView=(ListView)view.findViewById(R.id.list_view_jobs);
        searchText=(EditText)view.findViewById(R.id.search_text);
        clearImage=(ImageView)view.findViewById(R.id.clear_icon);
        title=(TextView)view.findViewById(R.id.title);
        searchViewContainer=(CardView) view.findViewById(R.id.search_container);
        retryButton=(Button)view.findViewById(R.id.retry_button);
        noJobsText=(TextView)view.findViewById(R.id.no_jobs_text);

        swipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Both refresh layouts get the same colour, trigger distance of 20 and size, so the two
        // look alike as they swap.
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(),R.color.primary_blue));
        swipeRefreshLayout.setDistanceToTriggerSync(20);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        errorSwipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout_error);
        errorSwipeRefreshLayout.setOnRefreshListener(this);
        errorSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(),R.color.primary_blue));
        errorSwipeRefreshLayout.setDistanceToTriggerSync(20);
        errorSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        setOnClickListener();

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button does double duty, and its label decides which: noJobDataAvailableView
                // labels it accept-jobs, and the button then opens the available-jobs home
                // fragment; the two error views label it retry, and it reloads the current kind.
                if(retryButton.getText().toString().equalsIgnoreCase(getString(R.string.accept_jobs))){
                   ((HomeActivity)getActivity()).goToHomeFragment(getString(R.string.available_jobs),false);
                }else{
                    if (jobType==TODAY_JOBS) {
                        getTodayJobs();
                    } else if (jobType==COMPLETED_JOBS) {
                        getCompletedJobs();
                    } else if(jobType==SCHEDULED_JOBS){
                        getScheduledJobs();
                    }
                }
            }
        });

        //Get the Data
        if (jobType==TODAY_JOBS) {
            getTodayJobs();
        } else if (jobType==COMPLETED_JOBS) {
            getCompletedJobs();
        } else if(jobType==SCHEDULED_JOBS){
            getScheduledJobs();
        }

        // The load has already been started above, but enqueue answers asynchronously, so its
        // results reach the adapter only after this line has attached it.
        jobListView.setAdapter(jobListAdapter);

        // Search and clear are wired last, after the adapter they filter has been attached.
        setOnSearchTextChangeListener(searchText,clearImage,jobListAdapter);
        setClearSearchListener(clearImage,searchText);

        return view;
    }

    private void setOnClickListener() {
        jobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Taps are ignored while a load is running, since the adapter's contents may be
                // replaced under the tapped position.
                if(!swipeRefreshLayout.isRefreshing()) {
                    JobData jobData = jobListAdapter.getItem(position);
                    Intent myJobInnerIntent = new Intent(getActivity(), MyJobsInnerActivity.class);
                    // The b2bJob extra is put only when true, so for B2C jobs it is absent rather
                    // than false.
                    if(b2bJob){
                        myJobInnerIntent.putExtra("b2bJob", true);
                    }
                    myJobInnerIntent.putExtra("jobData", jobData);
                    myJobInnerIntent.putExtra("jobType", jobType);
                    // Started for a result, so closing the detail screen calls onActivityResult
                    // with UPDATE_JOB_LIST.
                    startActivityForResult(myJobInnerIntent, UPDATE_JOB_LIST);
                }
            }
        });
    }

    /**
     * Switches to the list state: both spinners stop, the list and search bar appear, and the card
     * is hidden. The error refresh layout is made visible too, and updateUIShow hides noJobsText.
     */
    private void visibleJobListContents() {
        swipeRefreshLayout.setRefreshing(false);
        errorSwipeRefreshLayout.setRefreshing(false);
        jobListView.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        searchViewContainer.setVisibility(View.VISIBLE);
        noJobsLayout.setVisibility(View.GONE);
        errorSwipeRefreshLayout.setVisibility(View.VISIBLE);
        updateUIShow();

    }

    public void getTodayJobs() {
        // When offline no request is made and the no-internet card with a retry label is shown at
        // once.
        if(webHelper.isConnected()) {
            // The spinner is started before the request, and the response and failure handlers
            // below stop it through visibleJobListContents or showInfoLayout.
            showLoaderView();
            // The B2B endpoint returns the job list directly, while the B2C endpoint returns
            // TodaysJobResponse, whose jobs come with location timing; each goes to its own
            // parser.
            if(b2bJob){
                Call<JobDataResponse> jobList= TimesaverzAgentApplication.getV5ApiEndpointInterface().getB2BTodayJobs(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),TimesaverzAgentApplication.getAgentID());
                jobList.enqueue(new Callback<JobDataResponse>() {
                    @Override
                    public void onResponse(Call<JobDataResponse> call, Response<JobDataResponse> response) {
                        // Callbacks can arrive after the fragment has been detached, when
                        // getActivity() is null and getString throws, so they are dropped unless
                        // isAdded().
                        if (isAdded()) {
                            // Retrofit gives a null body for an unsuccessful HTTP status, which is
                            // treated like a network failure and shows the retry card.
                            if (response.body() != null) {
                                JobDataResponse responseData = response.body();
                                parseTodayB2BResponse(responseData);
                            } else {
                                errorLoadingView();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JobDataResponse> call, Throwable t) {
                        if (isAdded()) {
                            // The log line is written only when a message exists; the retry card
                            // is shown on every failure while attached.
                            if (t != null && t.getMessage() != null) {
                                Log.e("Error Message", " " + t.getMessage());
                            }
                            errorLoadingView();
                        }
                    }
                });

            }else {
                Call<TodaysJobResponse> jobList = TimesaverzAgentApplication.getV5ApiEndpointInterface().getTodayJobs(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID(), 2);
                jobList.enqueue(new Callback<TodaysJobResponse>() {
                    @Override
                    public void onResponse(Call<TodaysJobResponse> call, Response<TodaysJobResponse> response) {
                        // Same isAdded and null-body handling as the B2B branch;
                        // parseTodayResponse checks isAdded once more.
                        if (isAdded()) {
                            if (response.body() != null) {
                                TodaysJobResponse responseData = response.body();
                                parseTodayResponse(responseData);
                            } else {
                                errorLoadingView();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<TodaysJobResponse> call, Throwable t) {
                        if (isAdded()) {
                            if (t != null && t.getMessage() != null) {
                                Log.e("Error Message", " " + t.getMessage());
                            }
                            errorLoadingView();
                        }
                    }
                });
            }
        }else{
            noInternetLayoutView();
        }
    }


    public void getScheduledJobs(){
        if(webHelper.isConnected()) {
            showLoaderView();
            Call<JobDataResponse> jobList;
            // Both variants return JobDataResponse, so a single callback serves B2B and B2C
            // scheduled jobs.
            if(b2bJob){
                jobList = TimesaverzAgentApplication.getV5ApiEndpointInterface().getB2BScheduledJobs(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID());
            }else{
                jobList = TimesaverzAgentApplication.getV5ApiEndpointInterface().getScheduledJobs(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID());
            }
            jobList.enqueue(new Callback<JobDataResponse>() {
                @Override
                public void onResponse(Call<JobDataResponse> call, Response<JobDataResponse> response) {
                    if (isAdded()) {
                        if (response.body() != null) {
                            JobDataResponse responseData = response.body();
                            // A false status, or a true one with a null or empty list, shows the
                            // server message with the accept-jobs button.
                            if (responseData.isStatus()) {
                                // This local list shadows both the field and the Call variable of
                                // the same name; only the server's list is handed to the adapter.
                                ArrayList<JobData> jobList = responseData.getData();
                                if (jobList != null && !jobList.isEmpty()) {
                                    jobListAdapter.refreshAllList(jobList);
                                    jobListAdapter.notifyDataSetChanged();
                                    visibleJobListContents();
                                } else {
                                    noJobDataAvailableView(responseData.getError().getMessage());
                                }
                            }else{
                                noJobDataAvailableView(responseData.getError().getMessage());
                            }
                        } else {
                            errorLoadingView();
                        }
                    }
                }

                @Override
                public void onFailure(Call<JobDataResponse> call, Throwable t) {
                    if (isAdded()) {
                        if (t != null && t.getMessage() != null) {
                            Log.e("Error Message", " " + t.getMessage());
                        }
                        errorLoadingView();
                    }
                }
            });
        }else{
            noInternetLayoutView();
        }
    }

    public void getCompletedJobs(){
        if(webHelper.isConnected()) {
            showLoaderView();
            // Mirrors getScheduledJobs with the completed-jobs endpoints.
            Call<JobDataResponse> jobList;
            if(b2bJob){
                jobList = TimesaverzAgentApplication.getV5ApiEndpointInterface().getB2BCompletedJobs(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID());
            }else {
                jobList = TimesaverzAgentApplication.getV5ApiEndpointInterface().getCompletedJobs(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID());
            }
            jobList.enqueue(new Callback<JobDataResponse>() {
                @Override
                public void onResponse(Call<JobDataResponse> call, Response<JobDataResponse> response) {
                    if (isAdded()) {
                        if (response.body() != null) {
                            JobDataResponse responseData = response.body();
                            // Same three outcomes as scheduled jobs: the list for a true status
                            // with jobs, the server-message card for a false status or no jobs,
                            // and the retry card for a null body or failure.
                            if (responseData.isStatus()) {
                                ArrayList<JobData> jobList = responseData.getData();
                                if (jobList != null && !jobList.isEmpty()) {
                                    jobListAdapter.refreshAllList(jobList);
                                    jobListAdapter.notifyDataSetChanged();
                                    visibleJobListContents();
                                } else {
                                    noJobDataAvailableView(responseData.getError().getMessage());
                                }
                            }else{
                                noJobDataAvailableView(responseData.getError().getMessage());
                            }
                        } else {
                            errorLoadingView();
                        }
                    }
                }

                @Override
                public void onFailure(Call<JobDataResponse> call, Throwable t) {
                    if (isAdded()) {
                        if (t != null && t.getMessage() != null) {
                            Log.e("Error Message", " " + t.getMessage());
                        }
                        errorLoadingView();
                    }
                }
            });
        }else{
            noInternetLayoutView();
        }
    }

    /**
     * Takes its views as parameters, so it acts on whichever search box, clear icon and adapter
     * are passed in.
     */
    public void setOnSearchTextChangeListener(EditText searchText, final ImageView clearIcon, final JobListAdapter jobListAdapter){
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged also fires when onRefresh or the clear icon empties the box, so
                // the icon hides again and the filter reruns on the empty text.
                String filterString = s.toString();
                if (filterString.isEmpty()) {
                    clearIcon.setVisibility(View.INVISIBLE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }
                // Filtering goes through the adapter's Filter on every edit rather than through
                // jobList.
                jobListAdapter.getFilter().filter(filterString);
            }
        });
    }

    private void setClearSearchListener(ImageView clearButton,final EditText searchText) {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the text is cleared here; the watcher then hides the icon and refilters.
                searchText.setText("");
            }
        });
    }

    /**
     * Shows the message card in place of the list and stops both spinners; the error refresh
     * layout stays visible, so a pull can still reload.
     */
    private void showInfoLayout(String text,boolean showButton){
        title.setText(text);
        swipeRefreshLayout.setRefreshing(false);
        errorSwipeRefreshLayout.setRefreshing(false);
        if(showButton){
            retryButton.setVisibility(View.VISIBLE);
        }else{
            retryButton.setVisibility(View.GONE);
        }
        // Subagents and B2B lists never see the accept-jobs button, even when showButton is true.
        // The test reads the label, so callers must set the button text before calling, as the
        // three view methods below do.
        if((subagent||b2bJob) && retryButton.getText().equals(getString(R.string.accept_jobs))){
            retryButton.setVisibility(View.GONE);
        }
        jobListView.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
        searchViewContainer.setVisibility(View.GONE);
        // noJobsText is hidden here as well, so only title carries the message.
        noJobsText.setVisibility(View.GONE);
        noJobsLayout.setVisibility(View.VISIBLE);
        errorSwipeRefreshLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Starts both spinners and hides the card and error layout; the list keeps its previous state
     * until the result arrives.
     */
    private void showLoaderView(){
        swipeRefreshLayout.setRefreshing(true);
        errorSwipeRefreshLayout.setRefreshing(true);
        noJobsLayout.setVisibility(View.GONE);
        errorSwipeRefreshLayout.setVisibility(View.GONE);
    }

    private void noJobDataAvailableView(Message message){
        // The label is set first because showInfoLayout reads it to decide whether the button
        // stays hidden.
        retryButton.setText(getString(R.string.accept_jobs));
        // The server message is used when getErrorMessage returns non-empty text; otherwise the
        // generic could-not-load text is shown.
        if(!TimesaverzAgentApplication.getErrorMessage(message).equalsIgnoreCase("")) {
            showInfoLayout(TimesaverzAgentApplication.getErrorMessage(message), true);
        }else{
            showInfoLayout(getString(R.string.could_not_load_jobs), true);
        }
    }

    /**
     * Differs from errorLoadingView only in the message; both label the button retry, so a tap
     * reloads.
     */
    private void noInternetLayoutView(){
        retryButton.setText(getString(R.string.retry));
        showInfoLayout(getString(R.string.no_internet_connection), true);
    }

    private void errorLoadingView(){
        retryButton.setText(getString(R.string.retry));
        showInfoLayout(getString(R.string.could_not_load_jobs), true);
    }

    /**
     * Shows noJobsText only while the list state is on screen, which is when the search bar is
     * visible.
     */
    public void updateUIHide(){
        if(searchViewContainer.getVisibility()== View.VISIBLE) {
            noJobsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by visibleJobListContents each time the list is shown.
     */
    public void updateUIShow(){
        noJobsText.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // The search text is cleared first so that the reloaded list is not filtered by old text;
        // the watcher also refilters on this change.
        searchText.setText("");
        if (jobType==TODAY_JOBS) {
            getTodayJobs();
        } else if (jobType==COMPLETED_JOBS) {
            getCompletedJobs();
        } else if (jobType==SCHEDULED_JOBS) {
            getScheduledJobs();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == UPDATE_JOB_LIST&&resultCode == Activity.RESULT_OK){
            if (getActivity() instanceof HomeActivity){
            }
        }
    }

    /**
     * Handles B2C today jobs only. A non-empty list updates the HomeActivity count, then stores
     * the location timing and schedules the alarm, but only when the next update time is nonzero.
     * A false status, or a true one without jobs, resets the count to 0 and shows the no-jobs card.
     */
    private void parseTodayResponse(TodaysJobResponse responseData){
        if(isAdded()) {
            if (responseData.isStatus()) {
                if (responseData.getData() != null) {
                    // In the B2C today response the jobs sit one level down, under
                    // getData().getJobs(), next to the location timing.
                    ArrayList<JobData> jobList = responseData.getData().getJobs();
                    if (jobList != null && !jobList.isEmpty()) {
                        jobListAdapter.refreshAllList(jobList);
                        jobListAdapter.notifyDataSetChanged();
                        ((HomeActivity) getActivity()).setB2CTodayCount(jobList.size());
                            if (responseData.getData().getNextLocationUpdateTime() != 0) {
                                // The server interval and expiry are in seconds. 300 becomes
                                // 300000 ms; the interval is stored under both interval keys and
                                // the expiry under expireTime. The 1000L keeps the product in long
                                // arithmetic.
                                editor.putLong("updateInterval", responseData.getData().getNextLocationUpdateInterval() * 1000L);
                                editor.putLong("fastestUpdateInterval", responseData.getData().getNextLocationUpdateInterval() * 1000L);
                                editor.putLong("expireTime", responseData.getData().getLocationUpdateExpiryDuration() * 1000L);
                                // The next update time is passed on in seconds;
                                // triggerAlarmManager multiplies it by 1000 to get the epoch
                                // milliseconds that RTC_WAKEUP expects.
                                checkAndTriggerAlarmForFetchingLocation(responseData.getData().getNextLocationUpdateTime());
                            }
                        // The list is shown whether or not an alarm was scheduled.
                        visibleJobListContents();
                    } else {
                        ((HomeActivity) getActivity()).setB2CTodayCount(0);
                        noJobDataAvailableView(responseData.getError().getMessage());
                    }
                } else {
                    ((HomeActivity) getActivity()).setB2CTodayCount(0);
                    noJobDataAvailableView(responseData.getError().getMessage());
                }
            } else {
                ((HomeActivity) getActivity()).setB2CTodayCount(0);
                noJobDataAvailableView(responseData.getError().getMessage());
            }
        }
    }

    /**
     * Handles B2B today jobs. The response data is the job list itself, with no location timing
     * attached. No jobs are handled like a false status.
     */
    private void parseTodayB2BResponse(JobDataResponse responseData){
        if(isAdded()) {
            if (responseData.isStatus()) {
                if (responseData.getData() != null) {
                    // Here the data is the job list itself, so the null check above and the empty
                    // check below both lead to a count of 0 and the no-jobs card.
                    ArrayList<JobData> jobList = responseData.getData();
                    if (jobList != null && !jobList.isEmpty()) {
                        jobListAdapter.refreshAllList(jobList);
                        jobListAdapter.notifyDataSetChanged();
                        ((HomeActivity) getActivity()).setB2BTodayCount(jobList.size());
                        visibleJobListContents();
                    } else {
                        ((HomeActivity) getActivity()).setB2BTodayCount(0);
                        noJobDataAvailableView(responseData.getError().getMessage());
                    }
                } else {
                    ((HomeActivity) getActivity()).setB2BTodayCount(0);
                    noJobDataAvailableView(responseData.getError().getMessage());
                }
            } else {
                ((HomeActivity) getActivity()).setB2BTodayCount(0);
                noJobDataAvailableView(responseData.getError().getMessage());
            }
        }
    }

    /**
     * Sets hasTrigerredAlarm and applies it, then schedules only if alarmTriggered is still false.
     * apply updates the in-memory preferences at once, so triggerAlarmManager reads the new flag.
     * After a successful scheduling stores alarmTriggered as true, later responses skip scheduling
     * while that flag stays true.
     */
    private void checkAndTriggerAlarmForFetchingLocation(long nextLocationUpdateTime){
        SharedPreferences.Editor editor = TimesaverzAgentSharedPrefs.getEditor();
        SharedPreferences sharedPreferences = TimesaverzAgentSharedPrefs.getInstance();
        editor.putBoolean("hasTrigerredAlarm", true).apply();
        if (!sharedPreferences.getBoolean("alarmTriggered", false)) {
            triggerAlarmManager(nextLocationUpdateTime);
        }
    }
    /**
     * Acts only when hasTrigerredAlarm is true, which checkAndTriggerAlarmForFetchingLocation sets
     * just before calling. It uses getActivity(), so the fragment must be attached.
     */
    public void triggerAlarmManager(long nextLocationUpdateTime) {
        if (sharedPreferences.getBoolean("hasTrigerredAlarm", false)) {
            AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(getContext(), LocationRequestAndUpdateReceiver.class);
            // The explicit receiver class and this action form the intent that the receiver gets
            // when the alarm fires.
            intent.setAction("com.norvevo.timesaverzagent.broadcastreceiver.START_LOCATION_REQUEST");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (alarm != null) {
                // From KitKat on, set() may be deferred by the system, so setExact keeps the
                // wake-up at the server's time; older versions fire set() exactly anyway.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Example: a next update time of N seconds becomes N * 1000 ms; since the
                    // parameter is long, the product is computed in long arithmetic.
                    alarm.setExact(AlarmManager.RTC_WAKEUP, nextLocationUpdateTime * 1000, pendingIntent);
                } else {
                    alarm.set(AlarmManager.RTC_WAKEUP, nextLocationUpdateTime * 1000, pendingIntent);
                }
                // Both flags are flipped on one editor with a single apply, and only once an
                // AlarmManager was found: hasTrigerredAlarm goes back to false and alarmTriggered
                // to true, which blocks rescheduling by later loads.
                SharedPreferences.Editor editor = TimesaverzAgentSharedPrefs.getEditor();
                editor.putBoolean("hasTrigerredAlarm", false);
                editor.putBoolean("alarmTriggered", true).apply();

                Log.e("alarm ", "set");
            }
        }
    }
}
