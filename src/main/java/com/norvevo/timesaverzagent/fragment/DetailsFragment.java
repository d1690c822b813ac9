/*
 * Shows one job's details to a field agent and moves the job to its next step through a single
 * swipe button. onCreate reads the job, its list type and the B2B flag from the arguments.
 * onCreateView binds the views, fills in the amounts, geocodes the address onto a map and calls
 * setJobDetails, which decides which cards, rows and swipe mode are shown. A completed swipe runs
 * startJob, which reads the swipe button's lower text to choose between starting, ending or
 * scheduling the job. Each choice makes a Retrofit call whose callbacks check isAdded before
 * touching any view. On their failure branches the start and close flows call refreshSwipeButton
 * so the agent can swipe again, and success hands control to another activity or back to
 * MyJobsInnerActivity.
 */
package com.norvevo.timesaverzagent.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.activity.CollectionUpdateActivity;
import com.norvevo.timesaverzagent.activity.MyJobsInnerActivity;
import com.norvevo.timesaverzagent.activity.StartJobActivity;
import com.norvevo.timesaverzagent.activity.UploadAfterJobPicturesActivity;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.constants.TimesaverzAgentIntentConstants;
import com.norvevo.timesaverzagent.dialogfragment.BookingDateTimeSelectionDialogFragment;
import com.norvevo.timesaverzagent.dialogfragment.OptionsDialogAlert;
import com.norvevo.timesaverzagent.dialogfragment.UpdateJobCostDialogFragment;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.location.LocationUpdates;
import com.norvevo.timesaverzagent.model.DateItem;
import com.norvevo.timesaverzagent.model.JobCollectedAmountResponse;
import com.norvevo.timesaverzagent.model.JobData;
import com.norvevo.timesaverzagent.model.RescheduleJobStepOneResponse;
import com.norvevo.timesaverzagent.model.RescheduleJobStepSecondResponse;
import com.norvevo.timesaverzagent.model.SlotItem;
import com.norvevo.timesaverzagent.model.StatusResponse;
import com.norvevo.timesaverzagent.model.UpdateJobCostResponse;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;
import com.norvevo.timesaverzagent.util.SwipeButton;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment needs the arguments "jobData" (a parcelable JobData) and "jobType", and may also
 * take "b2bJob". Its host must be a MyJobsInnerActivity, because several methods cast
 * getActivity() to that class and would throw ClassCastException under any other host.
 */
public class DetailsFragment extends Fragment {

    private static final String TAG = DetailsFragment.class.getSimpleName();
    private static final String SCREEN_NAME = "Job Details";
    private static final String CLEVERTAP_SCREEN_NAME = "Job Details";
    /**
     * Request code for the after-job pictures screen in the B2B end flow. onActivityResult acts
     * only on results that carry this code.
     */
    private static final int REQUEST_CODE_B2B_UPLOAD_AFTER_PICTURES = 103;
    public TextView subagentName;
    public TextView jobID, orderID, orderDescription, orderPartner, orderType, jobIDLabel, b2bJobID;
    WebHelper webHelper;
    /**
     * The job shown on this screen. It is set once in onCreate, then sent as an extra to every
     * activity this fragment starts and used as the source of ids for every request.
     */
    JobData jobData;
    /**
     * jobType is compared against JobListFragment.COMPLETED_JOBS. collectedAmount and
     * agentEarnings hold the amounts shown on screen. They come from jobData for open jobs, or
     * from the server reply for completed normal jobs.
     */
    int jobType, collectedAmount, agentEarnings;
    /**
     * The job kind as a string. The code tests it case-insensitively against "normalJob",
     * "reserviceJob" and "followupJob". It must not be null, because equalsIgnoreCase is called on
     * it directly.
     */
    String b2cJobType;
    boolean b2bJob;
    RelativeLayout amountToBeCollectedContainer, orderIDContainer, orderPartnerContainer, orderTypeContainer,
            subagentNameContainer, b2bSubagentNameContainer, endTimeContainer, startTimeContainer,
            customerMobileContainer, yourEarningsContainer;
    RatingBar jobRating;
    CardView jobDetailsCardView, b2bJobDetailsCardView, mapViewCard;
    MapView mapView;
    /**
     * Written on the main thread when a geocode succeeds and read by the navigation button. Both
     * stay 0.0 until a lookup places the marker.
     */
    double latitude, longitude;
    FloatingActionButton navFab;
    /**
     * Kept in a field so the cost callbacks in startJob and updateJobCost can dismiss the same
     * dialog they opened.
     */
    UpdateJobCostDialogFragment updateJobCostDialogFragment;
    /**
     * Read from shared preferences (default 1) when the reschedule flow starts.
     */
    int cityID;
    /**
     * These three, together with jobTime, are filled in by the date-time dialog in
     * rescheduleJobStepOne. rescheduleJobStepSecond reads them right after, so they have to be set
     * before it runs.
     */
    private String jobDate, jobFixedTime, jobFormattedSlot;
    int jobTime;
    public TextView amountToBeCollectedLabel, b2bDateAndTime, b2bsubagentName, startTime, endTime;
    public TextView amountToBeCollected;
    public TextView yourEarnings;
    public TextView customerPhoneNumber;


    public TextView customerName;
    public TextView customerAddress;
    public TextView serviceName;
    public TextView dateAndTime;
    public TextView jobStatus;
    public TextView jobQuantity;
    ImageView categoryIcon;
    SwipeButton startEndJobContainer;

    public DetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> cleverTapScreenProps = new HashMap<>();
        cleverTapScreenProps.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", cleverTapScreenProps);
        // getArguments() must be non-null and must hold "jobData", because b2cJobType is read from
        // that job on the very next step. A missing bundle or a missing job throws
        // NullPointerException here.
        jobData = getArguments().getParcelable("jobData");
        jobType = getArguments().getInt("jobType");
        b2cJobType = jobData.getJobType();
        // The flag defaults to false, so a caller that leaves out "b2bJob" gets the B2C layout and
        // the B2C request paths.
        b2bJob = getArguments().getBoolean("b2bJob", false);
        // WebHelper is used for the isConnected check that every request method runs before it
        // enqueues.
        webHelper = new WebHelper(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_details, container, false);
        customerMobileContainer = (RelativeLayout) rootView.findViewById(R.id.customer_mobile_container);
        customerPhoneNumber = (TextView) rootView.findViewById(R.id.phone_number);
        startEndJobContainer = (SwipeButton) rootView.findViewById(R.id.start_end_job_container);
        // The swipe button is handed the host's jobs ViewPager, which comes through a cast to
        // MyJobsInnerActivity.
        startEndJobContainer.setJobsViewPager(((MyJobsInnerActivity) getActivity()).getJobsViewPager());
        mapViewCard = (CardView) rootView.findViewById(R.id.map_view);
        mapView = (MapView) rootView.findViewById(R.id.map_view_map);
        // MapView needs its host's lifecycle calls forwarded, starting with onCreate before
        // getMapAsync; onResume, onPause, onLowMemory and onDestroyView below continue that.
        // Failures are logged so the rest of the screen still builds.
        try {
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    // The lookups go over the network, so they run off the main thread; the
                    // marker is placed back on it.
                    final Geocoder geocoder = new Geocoder(getContext());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The address is geocoded in up to three tries, each keeping
                                // only the first match: the full job address, then the area
                                // name, then the pin code. Only a successful try places the
                                // marker and sets latitude and longitude. If all three find
                                // nothing, or the geocoder throws IOException or refuses a
                                // missing (null) name, the map stays empty.
                                List<Address> list = geocoder.getFromLocationName(jobData.getJobAddress(), 1);
                                if (list == null || list.isEmpty()) {
                                    list = geocoder.getFromLocationName(jobData.getAreaName(), 1);
                                }
                                if (list == null || list.isEmpty()) {
                                    list = geocoder.getFromLocationName(String.valueOf(jobData.getAreaPinCode()), 1);
                                }
                                if (list != null && !list.isEmpty()) {
                                    final Address address = list.get(0);
                                    mapView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            LatLng markerLatLng = new LatLng(address.getLatitude(), address.getLongitude());
                                            latitude = address.getLatitude();
                                            longitude = address.getLongitude();
                                            googleMap.addMarker(new MarkerOptions().position(markerLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
                                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markerLatLng, 14.0f));
                                        }
                                    });
                                }
                            } catch (IOException | IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, " " + e.getMessage(), e);
        }
        navFab = (FloatingActionButton) rootView.findViewById(R.id.navigation_fab);
        navFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a navigation URI from the last geocoded point. For example, latitude
                // 12.97 and longitude 77.59 give "google.navigation:q=12.97,77.59". If no lookup
                // has succeeded yet, it gives "q=0.0,0.0".
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Limits the intent to the Google Maps app package. When that app is missing,
                // resolveActivity returns null and the click does nothing, so no
                // ActivityNotFoundException is thrown.
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(getContext().getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
            }
        });
        categoryIcon = (ImageView) rootView.findViewById(R.id.my_jobs_category_icon);
        serviceName = (TextView) rootView.findViewById(R.id.service_name);
        dateAndTime = (TextView) rootView.findViewById(R.id.date_and_time);
        b2bDateAndTime = (TextView) rootView.findViewById(R.id.b2b_date_and_time);
        jobID = (TextView) rootView.findViewById(R.id.job_id);
        jobIDLabel = (TextView) rootView.findViewById(R.id.job_id_static);
        subagentName = (TextView) rootView.findViewById(R.id.subagent_name);
        jobQuantity = (TextView) rootView.findViewById(R.id.job_quantity);
        jobStatus = (TextView) rootView.findViewById(R.id.job_status);
        yourEarnings = (TextView) rootView.findViewById(R.id.your_earnings);
        customerName = (TextView) rootView.findViewById(R.id.customer_name);
        customerAddress = (TextView) rootView.findViewById(R.id.customer_address);
        // A finished swipe is the single way into the start, end and schedule flows. startJob
        // decides which of them runs.
        startEndJobContainer.setOnSwipeCompleteListener(new SwipeButton.OnSwipeCompleteListener() {
            @Override
            public void onSwipeCompleted() {
                startJob();
            }
        });
        yourEarningsContainer = (RelativeLayout) rootView.findViewById(R.id.your_earnings_container);
        jobDetailsCardView = (CardView) rootView.findViewById(R.id.job_details);
        b2bJobDetailsCardView = (CardView) rootView.findViewById(R.id.b2b_details_card_view);
        orderID = (TextView) rootView.findViewById(R.id.order_id);
        orderDescription = (TextView) rootView.findViewById(R.id.order_description);
        orderPartner = (TextView) rootView.findViewById(R.id.order_partner);
        orderType = (TextView) rootView.findViewById(R.id.order_type);
        orderIDContainer = (RelativeLayout) rootView.findViewById(R.id.order_id_container);
        orderPartnerContainer = (RelativeLayout) rootView.findViewById(R.id.order_partner_container);
        orderTypeContainer = (RelativeLayout) rootView.findViewById(R.id.order_type_container);
        amountToBeCollected = (TextView) rootView.findViewById(R.id.amount_to_be_collected);
        amountToBeCollectedLabel = (TextView) rootView.findViewById(R.id.amount_to_be_collected_label);
        amountToBeCollectedContainer = (RelativeLayout) rootView.findViewById(R.id.amount_to_be_collected_container);
        jobRating = (RatingBar) rootView.findViewById(R.id.job_rating);
        b2bJobID = (TextView) rootView.findViewById(R.id.b2b_job_id);
        b2bsubagentName = (TextView) rootView.findViewById(R.id.b2b_subagent_name);
        startTime = (TextView) rootView.findViewById(R.id.start_time);
        endTime = (TextView) rootView.findViewById(R.id.end_time);
        startTimeContainer = (RelativeLayout) rootView.findViewById(R.id.start_time_container);
        endTimeContainer = (RelativeLayout) rootView.findViewById(R.id.end_time_container);
        subagentNameContainer = (RelativeLayout) rootView.findViewById(R.id.subagent_name_container);
        b2bSubagentNameContainer = (RelativeLayout) rootView.findViewById(R.id.b2b_subagent_name_container);
        // Completed normal jobs get their collected amount and earnings from the server, because
        // the figures in jobData are the amounts still due. Completed reservice and follow-up jobs
        // show zero for both. Open jobs copy the balance and earnings from jobData.
        if (jobType == JobListFragment.COMPLETED_JOBS) {
            if (b2cJobType.equalsIgnoreCase("normalJob")) {
                fetchCollectedAmount(jobData.getJobID(), false);
            } else {
                amountToBeCollected.setText(getString(R.string.rupee_symbol) + "0");
                yourEarnings.setText(getString(R.string.rupee_symbol) + "0");
            }
            amountToBeCollectedLabel.setText(getString(R.string.amount_collected));
        } else {
            // These fields have to be set before setJobDetails runs below, because it prints
            // collectedAmount and agentEarnings for jobs that are not completed.
            collectedAmount = jobData.getBalanceAmount();
            agentEarnings = jobData.getAgentEarnings();
            amountToBeCollectedLabel.setText(getString(R.string.amount_to_be_collected));
        }
        // This cast requires the RatingBar's progress drawable to be a LayerDrawable. Layer 0 is
        // tinted light gray, and layers 1 and 2 are tinted yellow. SRC_ATOP keeps each layer's
        // star shape and replaces its color.
        LayerDrawable stars = (LayerDrawable) jobRating.getProgressDrawable();
        DrawableCompat.setTintMode(stars.getDrawable(0), PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(stars.getDrawable(0), ContextCompat.getColor(getContext(), R.color.light_gray));
        DrawableCompat.setTintMode(stars.getDrawable(1), PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(stars.getDrawable(1), ContextCompat.getColor(getContext(), R.color.primary_yellow));
        DrawableCompat.setTintMode(stars.getDrawable(2), PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(stars.getDrawable(2), ContextCompat.getColor(getContext(), R.color.primary_yellow));
        // setJobDetails calls getString and getResources, which need the fragment to be attached.
        // The guard keeps it from running on a detached fragment.
        if (isAdded()) {
            setJobDetails(jobData);
        }
        return rootView;
    }

    /**
     * Starts by showing the "updating" text, then loads the collected amount and agent earnings
     * for jobID. A true status stores both values in the fields and shows them as the rupee symbol
     * followed by the number; for example, 450 shows as the symbol then "450". A false status, an
     * empty body, a network failure or no connection shows the could-not-load text in both rows.
     */
    public void fetchCollectedAmount(int jobID, boolean isRecollection) {
        if (webHelper.isConnected()) {
            amountToBeCollected.setText(getString(R.string.updating));
            TimesaverzAgentApplication.getV5ApiEndpointInterface().getCollectedAmount(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), jobID)
                    .enqueue(new Callback<JobCollectedAmountResponse>() {
                        @Override
                        public void onResponse(Call<JobCollectedAmountResponse> call, Response<JobCollectedAmountResponse> response) {
                            // The reply can arrive after the fragment has been detached. At that
                            // point getString would throw, so the whole update is skipped.
                            if (isAdded()) {
                                if (response.body() != null) {
                                    JobCollectedAmountResponse jobCollectedAmountResponse = response.body();
                                    if (jobCollectedAmountResponse.isStatus()) {
                                        collectedAmount = jobCollectedAmountResponse.getData().getCollectedAmount();
                                        agentEarnings = jobCollectedAmountResponse.getData().getAgentEarnings();
                                        amountToBeCollected.setText(getString(R.string.rupee_symbol) + String.valueOf(collectedAmount));
                                        yourEarnings.setText(getString(R.string.rupee_symbol) + String.valueOf(agentEarnings));
                                    } else {
                                        amountToBeCollected.setText(getString(R.string.could_not_load));
                                        yourEarnings.setText(getString(R.string.could_not_load));
                                    }
                                } else {
                                    amountToBeCollected.setText(getString(R.string.could_not_load));
                                    yourEarnings.setText(getString(R.string.could_not_load));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JobCollectedAmountResponse> call, Throwable t) {
                            if (isAdded()) {
                                if (t != null && t.getMessage() != null) {
                                    Log.e("Error Message", " " + t.getMessage());
                                }
                                amountToBeCollected.setText(getString(R.string.could_not_load));
                                yourEarnings.setText(getString(R.string.could_not_load));
                            }
                        }
                    });
        } else {
            amountToBeCollected.setText(getString(R.string.could_not_load));
            yourEarnings.setText(getString(R.string.could_not_load));
            Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills every view from jobData and sets each row's visibility. It reads the collectedAmount
     * and agentEarnings fields, so those must already be set. It can be called again with another
     * JobData to refresh the screen, but the label and earnings choices still use the b2cJobType
     * read in onCreate.
     */
    @SuppressLint("SetTextI18n")
    public void setJobDetails(JobData jobData) {
        // Looks up a bundled drawable named "category_icon_" plus the job's icon name; for
        // example, icon "plumbing" looks for category_icon_plumbing. getIdentifier returns 0 when
        // no such drawable exists, and then Picasso loads
        // "<files_base_link><icons_identifier>/plumbing.png" into the same view.
        int imageResourceId = getResources().getIdentifier("category_icon_" + jobData.getCategoryIcon(), "drawable", getActivity().getPackageName());
        if (imageResourceId != 0) {
            categoryIcon.setImageResource(imageResourceId);
        } else {
            Picasso.with(getContext())
                    .load(getResources().getString(R.string.files_base_link) + getResources().getString(R.string.icons_identifier) + "/" + jobData.getCategoryIcon() + ".png")
                    .fit()
                    .into(categoryIcon);
        }
        serviceName.setText(jobData.getServiceName());
        // Both date rows get the same text, formatted date + " From " + formatted time, because
        // only one of the two cards is shown, depending on b2bJob.
        dateAndTime.setText(jobData.getFormattedDate() + " From " + jobData.getJobFormattedTime());
        b2bDateAndTime.setText(jobData.getFormattedDate() + " From " + jobData.getJobFormattedTime());
        // The B2C card labels the id by job kind and shows the matching id field. B2B jobs skip
        // this step and show jobID on their own card further down.
        if (!b2bJob) {
            if (b2cJobType.equalsIgnoreCase("reserviceJob")) {
                jobIDLabel.setText(getString(R.string.reservice_job_id));
                jobID.setText(String.valueOf(jobData.getReserviceJobID()));
            } else if (b2cJobType.equalsIgnoreCase("followupJob")) {
                jobIDLabel.setText(getString(R.string.followup_job_id));
                jobID.setText(String.valueOf(jobData.getFollowupJobID()));
            } else {
                jobIDLabel.setText(getString(R.string.job_id));
                jobID.setText(String.valueOf(jobData.getJobID()));
            }
        }
        // A job with no status hides the status chip and shows an alert that cannot be cancelled;
        // only its OK button closes it. The rest of the method still runs. Every later status
        // check tests for null first, so a null status also hides the address and the map.
        if (jobData.getJobStatus() != null) {
            jobStatus.setVisibility(View.VISIBLE);
            jobStatus.setText(jobData.getJobStatus());
        } else {
            jobStatus.setVisibility(View.GONE);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setCancelable(false);
            alertDialog.setTitle(getContext().getString(R.string.alert));
            alertDialog.setMessage(getContext().getString(R.string.job_status_error_message));
            alertDialog.setPositiveButton(getContext().getResources().getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog1 = alertDialog.create();
            alertDialog1.show();
        }
        jobQuantity.setText(String.valueOf(jobData.getJobQuantity()));
        customerName.setText(jobData.getUserFullName());
        if (jobData.getJobStatus() != null && jobData.getJobStatus().equalsIgnoreCase("completed")) {
            amountToBeCollectedLabel.setText(getString(R.string.amount_collected));
        }
        // Completed jobs are skipped here, because onCreateView already set their amount to zero
        // or to the updating text, and the reply from fetchCollectedAmount writes it later.
        if (jobType != JobListFragment.COMPLETED_JOBS) {
            amountToBeCollected.setText(getString(R.string.rupee_symbol) + String.valueOf(collectedAmount));
        }
        // The address is shown only when it is non-empty and the status is present and not the
        // completed string. A completed job hides it, and so does a job with no status.
        if (jobData.getJobAddress() != null && !jobData.getJobAddress().isEmpty() && jobData.getJobStatus() != null && !jobData.getJobStatus().equalsIgnoreCase(getString(R.string.completed))) {
            customerAddress.setText(jobData.getJobAddress());
            customerAddress.setVisibility(View.VISIBLE);
        } else {
            customerAddress.setVisibility(View.GONE);
        }
        if (!b2bJob) {
            yourEarningsContainer.setVisibility(View.VISIBLE);
            // The test reads jobData's earnings, but the text shows the agentEarnings field. For a
            // completed normal job, a later reply from fetchCollectedAmount overwrites this text.
            // When earnings are zero, normal jobs show the earnings_text placeholder and other
            // kinds show zero.
            if (jobData.getAgentEarnings() != 0) {
                yourEarnings.setText(getString(R.string.rupee_symbol) + String.valueOf(agentEarnings));
            } else {
                if (b2cJobType.equalsIgnoreCase("normalJob")) {
                    yourEarnings.setText(getString(R.string.earnings_text));
                } else {
                    yourEarnings.setText(getString(R.string.rupee_symbol) + "0");
                }
            }
        } else {
            yourEarningsContainer.setVisibility(View.GONE);
        }
        // The lower text set here is also the mode marker that startJob compares against:
        // starting_job, ending_job or schedule_job. The flags are checked in the order start, end,
        // schedule, so the first true flag wins. With none of the three set, the button is hidden.
        if (jobData.isShowStartButton()) {
            startEndJobContainer.setVisibility(View.VISIBLE);
            startEndJobContainer.setUpperText(getString(R.string.slide_to_start));
            startEndJobContainer.setLowerText(getString(R.string.starting_job));
            startEndJobContainer.setBottomLayerBackgroundColor(R.color.dos);
        } else if (jobData.isShowEndButton()) {
            startEndJobContainer.setVisibility(View.VISIBLE);
            startEndJobContainer.setUpperText(getString(R.string.slide_to_end));
            startEndJobContainer.setLowerText(getString(R.string.ending_job));
            startEndJobContainer.setBottomLayerBackgroundColor(R.color.donts);
        } else if (jobData.isShowScheduleButton()) {
            startEndJobContainer.setVisibility(View.VISIBLE);
            startEndJobContainer.setUpperText(getString(R.string.slide_to_schedule));
            startEndJobContainer.setLowerText(getString(R.string.schedule_job));
            startEndJobContainer.setBottomLayerBackgroundColor(R.color.primary_yellow);
        } else if (!jobData.isShowEndButton() && !jobData.isShowStartButton()) {
            startEndJobContainer.setVisibility(View.GONE);
        }
        // The map card shows under the same status rule as the address: the status must be present
        // and not the completed string.
        if (jobData.getJobStatus() != null && !jobData.getJobStatus().equalsIgnoreCase(getString(R.string.completed))) {
            mapViewCard.setVisibility(View.VISIBLE);
        } else {
            mapViewCard.setVisibility(View.GONE);
        }
        if (jobData.isShowMobileNumber()) {
            customerMobileContainer.setVisibility(View.VISIBLE);
            customerPhoneNumber.setText(jobData.getUserMobileNumber());
        } else {
            customerMobileContainer.setVisibility(View.GONE);
        }
        if (!b2bJob) {
            // The rating shows only for a completed B2C job with a non-zero rating. Zero is
            // treated as "not rated" and hides the stars.
            if (jobData.getJobStatus() != null && jobData.getJobStatus().equalsIgnoreCase(getString(R.string.completed)) && jobData.getJobRating() != 0) {
                jobRating.setRating(jobData.getJobRating());
                jobRating.setVisibility(View.VISIBLE);
            } else {
                jobRating.setVisibility(View.GONE);
            }
        }
        // B2B jobs swap in their own card. Each optional order field, and the start and end times,
        // get a row only when the value is non-null and non-empty, so an empty string hides the
        // row just as null does.
        if (b2bJob) {
            b2bJobDetailsCardView.setVisibility(View.VISIBLE);
            jobDetailsCardView.setVisibility(View.GONE);
            b2bJobID.setText(String.valueOf(jobData.getJobID()));
            if (jobData.getOrderID() != null && !jobData.getOrderID().isEmpty()) {
                orderIDContainer.setVisibility(View.VISIBLE);
                orderID.setText(jobData.getOrderID());
            } else {
                orderIDContainer.setVisibility(View.GONE);
            }
            if (jobData.getOrderDescription() != null && !jobData.getOrderDescription().isEmpty()) {
                orderDescription.setVisibility(View.VISIBLE);
                orderDescription.setText(jobData.getOrderDescription());
            } else {
                orderDescription.setVisibility(View.GONE);
            }
            if (jobData.getOrderPartner() != null && !jobData.getOrderPartner().isEmpty()) {
                orderPartnerContainer.setVisibility(View.VISIBLE);
                orderPartner.setText(jobData.getOrderPartner());
            } else {
                orderPartnerContainer.setVisibility(View.GONE);
            }
            if (jobData.getOrderType() != null && !jobData.getOrderType().isEmpty()) {
                orderTypeContainer.setVisibility(View.VISIBLE);
                orderType.setText(jobData.getOrderType());
            } else {
                orderTypeContainer.setVisibility(View.GONE);
            }
            if (jobData.getJobStartTime() != null && !jobData.getJobStartTime().isEmpty()) {
                startTimeContainer.setVisibility(View.VISIBLE);
                startTime.setText(jobData.getJobStartTime());
            } else {
                startTimeContainer.setVisibility(View.GONE);
            }
            if (jobData.getJobEndTime() != null && !jobData.getJobEndTime().isEmpty()) {
                endTimeContainer.setVisibility(View.VISIBLE);
                endTime.setText(jobData.getJobEndTime());
            } else {
                endTimeContainer.setVisibility(View.GONE);
            }
        } else {
            b2bJobDetailsCardView.setVisibility(View.GONE);
            jobDetailsCardView.setVisibility(View.VISIBLE);
        }

        // The assigned subagent is shown only when the stored agentType is "agent" (the default
        // when nothing is stored) and the job has a non-empty subagent name. Both the B2C and B2B
        // rows are updated together, because only one card is visible.
        if (TimesaverzAgentSharedPrefs.getInstance().getString("agentType", "agent").equals("agent")) {
            String subagentNameValue = jobData.getSubagentName();
            if (subagentNameValue == null || subagentNameValue.isEmpty()) {
                hideAssignedSubagentDetails();
            } else {
                subagentName.setText(subagentNameValue);
                b2bsubagentName.setText(subagentNameValue);
                subagentNameContainer.setVisibility(View.VISIBLE);
                b2bSubagentNameContainer.setVisibility(View.VISIBLE);
            }
        } else {
            hideAssignedSubagentDetails();
        }
    }

    private void hideAssignedSubagentDetails() {
        subagentNameContainer.setVisibility(View.GONE);
        b2bSubagentNameContainer.setVisibility(View.GONE);
    }

    /**
     * Runs when a swipe completes. It picks the flow by comparing the swipe button's lower text
     * with the starting_job, ending_job and schedule_job strings, which setJobDetails set.
     * Changing those strings or their wording changes this dispatch. With no connection it resets
     * the swipe and shows a toast.
     */
    public void startJob() {
        if (webHelper.isConnected()) {
            if (startEndJobContainer.getLowerText().toLowerCase().equalsIgnoreCase(getString(R.string.starting_job))) {
                TimesaverzAgentApplication.sendGoogleAnalyticsEventHit("UI Actions", "Button Clicked", "Start Job");
                // The progress dialog cannot be cancelled. It is dismissed only inside the
                // callbacks below, and only while the fragment is attached.
                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
                Call<StatusResponse> statusResponseCall;
                // B2B jobs are started directly on the server. B2C jobs request a start PIN
                // instead, and the PIN is then handled by StartJobActivity.
                if (b2bJob) {
                    Map<String, Object> eventProps = new HashMap<>();
                    eventProps.put("Button Name", "Start B2B Job");
                    TimesaverzAgentApplication.sendCleverTapEvent("Button Clicked", eventProps);
                    statusResponseCall = TimesaverzAgentApplication.getV5ApiEndpointInterface().startB2BJob(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                            TimesaverzAgentApplication.getAgentID(), jobData.getJobID());
                } else {
                    Map<String, Object> eventProps = new HashMap<>();
                    eventProps.put("Button Name", "Start B2C Job");
                    TimesaverzAgentApplication.sendCleverTapEvent("Button Clicked", eventProps);
                    statusResponseCall = TimesaverzAgentApplication.getV5ApiEndpointInterface().generateStartPin(
                            TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID(),
                            jobData.getJobID());
                }
                statusResponseCall.enqueue(new Callback<StatusResponse>() {
                    @Override
                    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                        if (isAdded()) {
                            if (response.body() != null) {
                                StatusResponse statusResponse = response.body();
                                if (statusResponse.isStatus()) {
                                    progressDialog.dismiss();
                                    if (b2bJob) {
                                        // CLEAR_TOP with SINGLE_TOP brings an existing
                                        // MyJobsInnerActivity back to the top instead of stacking
                                        // a new copy. The extras tell it the job started and that
                                        // the end button should be shown.
                                        Intent intent = new Intent(getContext(), MyJobsInnerActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.putExtra("startJobFlag", TimesaverzAgentIntentConstants.FLAG_START_JOB_SUCCESSFULLY);
                                        intent.putExtra("showEndButton", true);
                                        intent.putExtra("jobData", jobData);
                                        startActivity(intent);
                                    } else {
                                        Intent startJobIntent = new Intent(getContext(), StartJobActivity.class);
                                        startJobIntent.putExtra("jobData", jobData);
                                        startActivity(startJobIntent);
                                        // The B2C start also creates a LocationUpdates with the
                                        // flag true, right after StartJobActivity is launched.
                                        new LocationUpdates(getContext(), true);
                                    }
                                } else {
                                    progressDialog.dismiss();
                                    refreshSwipeButton();
                                    // A refused start needs an error object in the reply. Its
                                    // message goes through getErrorMessage, and a toast appears
                                    // only when the result is not empty.
                                    if (!TimesaverzAgentApplication.getErrorMessage(statusResponse.getError().getMessage()).equalsIgnoreCase("")) {
                                        Toast.makeText(getContext(), TimesaverzAgentApplication.getErrorMessage(statusResponse.getError().getMessage()), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                progressDialog.dismiss();
                                refreshSwipeButton();
                                Toast.makeText(getContext(), getString(R.string.generate_start_pin_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<StatusResponse> call, Throwable t) {
                        if (isAdded()) {
                            progressDialog.dismiss();
                            refreshSwipeButton();
                            if (t != null && t.getMessage() != null) {
                                Log.e(TAG, " " + t.getMessage());
                            }
                            Toast.makeText(getContext(), getString(R.string.generate_start_pin_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else if (startEndJobContainer.getLowerText().toLowerCase().equalsIgnoreCase(getString(R.string.ending_job))) {
                TimesaverzAgentApplication.sendGoogleAnalyticsEventHit("UI Actions", "Button Clicked", "End Job");
                // Ending a B2B job first asks for after-job pictures. The status choice and the
                // close request follow in onActivityResult, once that screen returns RESULT_OK.
                if (b2bJob) {
                    Toast.makeText(getContext(), getString(R.string.please_upload_at_least_1_image), Toast.LENGTH_SHORT).show();
                    Map<String, Object> eventProps = new HashMap<>();
                    eventProps.put("Button Name", "End B2B Job");
                    TimesaverzAgentApplication.sendCleverTapEvent("Button Clicked", eventProps);
                    uploadAfterJobPictures();
                } else {
                    if (b2cJobType.equalsIgnoreCase("normalJob")) {
                        Map<String, Object> eventProps = new HashMap<>();
                        eventProps.put("Button Name", "End B2C Job");
                        TimesaverzAgentApplication.sendCleverTapEvent("Button Clicked", eventProps);
                        // When the cost may be changed, a dialog that cannot be cancelled opens
                        // with the current total. Confirming 0 skips the cost request and goes
                        // straight to collection. Confirming, say, 1200 calls updateJobCost(1200),
                        // which moves on only if the server accepts. Dismissing the dialog brings
                        // the swipe back.
                        if (jobData.canUpdateJobCost()) {
                            FragmentManager fragmentManager = getFragmentManager();
                            updateJobCostDialogFragment = new UpdateJobCostDialogFragment(jobData.getTotalCost(), new UpdateJobCostDialogFragment.UpdateJobCostInterface() {
                                @Override
                                public void onConfirm(int totalCost) {
                                    if (totalCost != 0) {
                                        updateJobCost(totalCost);
                                    } else {
                                        updateJobCostDialogFragment.dismissAllowingStateLoss();
                                        openCollectionUpdateActivity();
                                    }
                                }

                                @Override
                                public void onDismiss() {
                                    refreshSwipeButton();
                                }
                            });
                            updateJobCostDialogFragment.setCancelable(false);
                            updateJobCostDialogFragment.show(fragmentManager, "Update Job Cost");
                        } else {
                            openCollectionUpdateActivity();
                        }
                    } else if (b2cJobType.equalsIgnoreCase("reserviceJob")) {
                        closeReserviceJobID(jobData.getReserviceJobID());
                    } else if (b2cJobType.equalsIgnoreCase("followupJob")) {
                        closeFollowupJobID(jobData.getFollowupJobID());
                    }
                }
            } else if (startEndJobContainer.getLowerText().toLowerCase().equalsIgnoreCase(getString(R.string.schedule_job))) {
                rescheduleJobStepOne();
            }
        } else {
            refreshSwipeButton();
            Toast.makeText(getContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes a follow-up job, sending both the follow-up id and the parent job id. On a true
     * status it hands over to the host's doReserviceAndFollowUpEndJobConfig. A false status, an
     * empty body or a failure dismisses the dialog, resets the swipe and shows a toast.
     */
    private void closeFollowupJobID(int followupJobID) {
        if (webHelper.isConnected()) {
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            TimesaverzAgentApplication.getV5ApiEndpointInterface().closeFollowupJob(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                    TimesaverzAgentApplication.getAgentID(),
                    followupJobID,
                    jobData.getJobID()).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    if (isAdded()) {
                        if (response.body() != null) {
                            StatusResponse statusResponse = response.body();
                            if (statusResponse.isStatus()) {
                                progressDialog.dismiss();
                                (((MyJobsInnerActivity) getActivity())).doReserviceAndFollowUpEndJobConfig();
                            } else {
                                progressDialog.dismiss();
                                refreshSwipeButton();
                                if (!TimesaverzAgentApplication.getErrorMessage(statusResponse.getError().getMessage()).equalsIgnoreCase("")) {
                                    Toast.makeText(getActivity(), TimesaverzAgentApplication.getErrorMessage(statusResponse.getError().getMessage()), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            progressDialog.dismiss();
                            refreshSwipeButton();
                            Toast.makeText(getActivity(), getString(R.string.close_job_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    if (isAdded()) {
                        progressDialog.dismiss();
                        refreshSwipeButton();
                        if (t != null && t.getMessage() != null) {
                            Log.e("Error Message", " " + t.getMessage());
                        }
                        Toast.makeText(getActivity(), getString(R.string.close_job_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            refreshSwipeButton();
            Toast.makeText(getContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works the same way as closeFollowupJobID, but calls the reservice close endpoint with the
     * reservice id and the parent job id.
     */
    private void closeReserviceJobID(int reserviceJobID) {
        if (webHelper.isConnected()) {
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            TimesaverzAgentApplication.getV5ApiEndpointInterface().closeReserviceJob(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                    TimesaverzAgentApplication.getAgentID(),
                    reserviceJobID,
                    jobData.getJobID()).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    if (isAdded()) {
                        if (response.body() != null) {
                            StatusResponse statusResponse = response.body();
                            if (statusResponse.isStatus()) {
                                progressDialog.dismiss();
                                (((MyJobsInnerActivity) getActivity())).doReserviceAndFollowUpEndJobConfig();
                            } else {
                                progressDialog.dismiss();
                                refreshSwipeButton();
                                if (!TimesaverzAgentApplication.getErrorMessage(statusResponse.getError().getMessage()).equalsIgnoreCase("")) {
                                    Toast.makeText(getActivity(), TimesaverzAgentApplication.getErrorMessage(statusResponse.getError().getMessage()), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            progressDialog.dismiss();
                            refreshSwipeButton();
                            Toast.makeText(getActivity(), getString(R.string.close_job_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    if (isAdded()) {
                        progressDialog.dismiss();
                        refreshSwipeButton();
                        if (t != null && t.getMessage() != null) {
                            Log.e("Error Message", " " + t.getMessage());
                        }
                        Toast.makeText(getActivity(), getString(R.string.close_job_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            refreshSwipeButton();
            Toast.makeText(getContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Step one of rescheduling. It fetches the bookable dates for the job's category and opens a
     * date-time picker with the first date and its first slot preselected. Choosing a slot stores
     * it in the job fields and goes straight to rescheduleJobStepSecond.
     */
    private void rescheduleJobStepOne() {
        if (webHelper.isConnected()) {
            cityID = TimesaverzAgentSharedPrefs.getInstance().getInt("cityID", 1);
            final ProgressDialog pd = new ProgressDialog(getContext());
            pd.setMessage(getContext().getResources().getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.show();
            TimesaverzAgentApplication.getV5ApiEndpointInterface().getRescheduledDatesAndTimeForFollowUp(
                    TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), jobData.getCategoryID())
                    .enqueue(new Callback<RescheduleJobStepOneResponse>() {
                        @Override
                        public void onResponse(Call<RescheduleJobStepOneResponse> call, Response<RescheduleJobStepOneResponse> response) {
                            if (isAdded()) {
                                if (response.body() != null) {
                                    pd.dismiss();
                                    if (response.body().isSuccess()) {
                                        List<DateItem> dateItemList = response.body().getData().getDates();
                                        // The picker needs at least one date, and that date needs
                                        // at least one slot. An empty list throws
                                        // IndexOutOfBoundsException inside the callback.
                                        DateItem dateItem = dateItemList.get(0);
                                        SlotItem slotItem = dateItem.getSlots().get(0);
                                        final BookingDateTimeSelectionDialogFragment bookingDateTimeSelectionDialogFragment
                                                = new BookingDateTimeSelectionDialogFragment(dateItemList,
                                                dateItem, slotItem, new BookingDateTimeSelectionDialogFragment
                                                .DateTimeSlotChangeInterface() {
                                            @Override
                                            public void onDateTimeChanged(DateItem dateItem, SlotItem slotItem, boolean
                                                    isDateChanged) {
                                                // The fields must be filled before
                                                // rescheduleJobStepSecond is called, because that
                                                // method reads them when it builds its request.
                                                jobDate = dateItem.getActualDate();
                                                jobTime = slotItem.getActualSlot();
                                                jobFixedTime = slotItem.getActualFixedTime();
                                                jobFormattedSlot = slotItem.getFormattedSlot();
                                                rescheduleJobStepSecond();
                                            }
                                        });
                                        bookingDateTimeSelectionDialogFragment.setCancelable(false);
                                        bookingDateTimeSelectionDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogBottomSlideAnimation);
                                        // The picker is added through the child fragment manager
                                        // with commitAllowingStateLoss. The reply can arrive after
                                        // the host has saved its state, and a plain commit would
                                        // then throw IllegalStateException.
                                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                                        fragmentTransaction.add(bookingDateTimeSelectionDialogFragment, "Date and Time Selection Popup");
                                        fragmentTransaction.commitAllowingStateLoss();
                                    } else {
                                        // A refused reply shows the server's message when
                                        // getErrorMessage returns non-empty text, and a generic
                                        // message otherwise. Both branches reset the swipe.
                                        if (!TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage())
                                                .equalsIgnoreCase("")) {
                                            refreshSwipeButton();
                                            Toast.makeText(getContext(), TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage()),
                                                    Toast.LENGTH_LONG).show();
                                        } else {
                                            refreshSwipeButton();
                                            Toast.makeText(getContext(), getString(R.string.sorry_could_not_process_your_request_at_this_moment),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    pd.dismiss();
                                    refreshSwipeButton();
                                    Toast.makeText(getContext(), getString(R.string.sorry_could_not_process_your_request_at_this_moment),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<RescheduleJobStepOneResponse> call, Throwable t) {
                            if (isAdded()) {
                                pd.dismiss();
                                refreshSwipeButton();
                                if (t != null && t.getMessage() != null) {
                                    Log.e(TAG, " " + t.getMessage());
                                }
                                Toast.makeText(getContext(), getString(R.string.sorry_could_not_process_your_request_at_this_moment),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            refreshSwipeButton();
            Toast.makeText(getContext(), getContext().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Step two of rescheduling. It sends the slot chosen in step one, together with the user id,
     * the job id as a string and the stored agentType. On success it returns to
     * MyJobsInnerActivity with the schedule flag. The dialog and the swipe are handled the same
     * way as in step one.
     */
    private void rescheduleJobStepSecond() {
        if (webHelper.isConnected()) {
            final ProgressDialog pd = new ProgressDialog(getContext());
            pd.setMessage(getString(R.string.scheduling));
            pd.setCancelable(false);
            pd.show();
            String agentType = TimesaverzAgentSharedPrefs.getInstance().getString("agentType", "agent");
            TimesaverzAgentApplication.getV5ApiEndpointInterface().scheduleNextService(
                    TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID(),
                    jobData.getUserID(), String.valueOf(jobData.getJobID()), jobDate,
                    jobTime, jobFixedTime, jobFormattedSlot, agentType)
                    .enqueue(new Callback<RescheduleJobStepSecondResponse>() {
                        @Override
                        public void onResponse(Call<RescheduleJobStepSecondResponse> call, Response<RescheduleJobStepSecondResponse> response) {
                            if (isAdded()) {
                                if (response.body() != null) {
                                    pd.dismiss();
                                    RescheduleJobStepSecondResponse rescheduleJobStepSecondResponse = response.body();
                                    if (response.body().isStatus()) {
                                        try {
                                            Intent intent = new Intent(getActivity(),
                                                    MyJobsInnerActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            intent.putExtra("scheduleNextServiceFlag", TimesaverzAgentIntentConstants.FLAG_SCHEDULE_NEXT_SERVICE_SUCCESSFULLY);
                                            startActivity(intent);
                                            // The toast joins the reply's message, " to ", and the
                                            // trimmed hour text. For example, "Job rescheduled"
                                            // and " 10:00 AM " give "Job rescheduled to 10:00 AM".
                                            // Any exception in this success path, such as missing
                                            // data, is only logged.
                                            Toast.makeText(getContext(), TimesaverzAgentApplication.getErrorMessage(rescheduleJobStepSecondResponse.getData().getMessage())
                                                    + " to " + rescheduleJobStepSecondResponse.getData().getJobTimeHours().trim(), Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            Log.e(TAG, e.getMessage(), e);
                                        }
                                    } else if (rescheduleJobStepSecondResponse.getError() != null && rescheduleJobStepSecondResponse.getError().getMessage() != null) {
                                        refreshSwipeButton();
                                        Toast.makeText(getContext(), TimesaverzAgentApplication.getErrorMessage(rescheduleJobStepSecondResponse.getError().getMessage()),
                                                Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    refreshSwipeButton();
                                    pd.dismiss();
                                    Toast.makeText(getContext(), getString(R.string.sorry_could_not_process_your_request_at_this_moment),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<RescheduleJobStepSecondResponse> call, Throwable t) {
                            if (isAdded()) {
                                pd.dismiss();
                                refreshSwipeButton();
                                if (t != null && t.getMessage() != null) {
                                    Log.e(TAG, " " + t.getMessage());
                                }
                                Toast.makeText(getContext(), getString(R.string.sorry_could_not_process_your_request_at_this_moment),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            refreshSwipeButton();
            Toast.makeText(getContext(), getContext().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the cash collection screen with the current job. Both the direct end path and the
     * success path of updateJobCost lead here.
     */
    private void openCollectionUpdateActivity() {
        Map<String, Object> eventProps = new HashMap<>();
        eventProps.put("Button Name", "End B2C Job");
        Intent collectionUpdateIntent = new Intent(getContext(),
                CollectionUpdateActivity.class);
        collectionUpdateIntent.putExtra("jobData", jobData);
        startActivity(collectionUpdateIntent);
    }

    /**
     * Sends the new total together with jobData's current total. The agent id is parsed as an int
     * here, so a non-numeric id throws NumberFormatException before any request. Every reply and
     * failure dismisses the cost dialog, and only a true status moves on to collection; otherwise
     * the swipe button comes back.
     */
    private void updateJobCost(final int totalCost) {
        if (webHelper.isConnected()) {
            // The arguments are the job id, the agent id as an int, the stored agentType, the new
            // total, the current total from jobData and the supercategory id.
            TimesaverzAgentApplication.getV5ApiEndpointInterface().updateJobCost(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                    jobData.getJobID(), Integer.parseInt(TimesaverzAgentApplication.getAgentID()),
                    TimesaverzAgentSharedPrefs.getInstance().getString("agentType", "agent"), totalCost, jobData.getTotalCost(),
                    jobData.getSupercategoryID()).enqueue(new Callback<UpdateJobCostResponse>() {
                @Override
                public void onResponse(Call<UpdateJobCostResponse> call, Response<UpdateJobCostResponse> response) {
                    if (isAdded()) {
                        if (response.body() == null) {
                            Toast.makeText(getContext(), getContext().getString(R.string.sorry_could_not_process_your_request_at_this_moment),
                                    Toast.LENGTH_SHORT).show();
                            updateJobCostDialogFragment.dismissAllowingStateLoss();
                            refreshSwipeButton();
                        } else if (response.body().isStatus()) {
                            Toast.makeText(getContext(), TimesaverzAgentApplication.getErrorMessage(response.body().getData().getMessage()), Toast.LENGTH_SHORT).show();
                            updateJobCostDialogFragment.dismissAllowingStateLoss();
                            openCollectionUpdateActivity();
                        } else {
                            Toast.makeText(getContext(), TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage()), Toast.LENGTH_SHORT).show();
                            updateJobCostDialogFragment.dismissAllowingStateLoss();
                            refreshSwipeButton();
                        }
                    }
                }

                @Override
                public void onFailure(Call<UpdateJobCostResponse> call, Throwable t) {
                    if (isAdded()) {
                        if (t != null && t.getMessage() != null) {
                            Log.e("Error Message", " " + t.getMessage());
                        }
                        Toast.makeText(getContext(), getContext().getString(R.string.sorry_could_not_process_your_request_at_this_moment),
                                Toast.LENGTH_SHORT).show();
                        updateJobCostDialogFragment.dismissAllowingStateLoss();
                        refreshSwipeButton();
                    }
                }
            });
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Passes the low-memory signal to the MapView. The try block matches the setup in
     * onCreateView, so a map error here is only logged.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            mapView.onLowMemory();
        } catch (Exception e) {
            Log.e(TAG, " " + e.getMessage(), e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            mapView.onResume();
        } catch (Exception e) {
            Log.e(TAG, " " + e.getMessage(), e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            mapView.onPause();
        } catch (Exception e) {
            Log.e(TAG, " " + e.getMessage(), e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The MapView belongs to this view, so it is released with it.
            mapView.onDestroy();
        } catch (Exception e) {
            Log.e(TAG, " " + e.getMessage(), e);
        }
    }

    /**
     * Moves the swipe button back to its starting position so the agent can try the same action
     * again. The start, close and reschedule flows call it whenever a request is refused, fails or
     * cannot be sent.
     */
    public void refreshSwipeButton() {
        startEndJobContainer.resetStartEndJobTranslation();
    }

    /**
     * Closes a B2B job with the status text chosen in onActivityResult. On a true status it hands
     * over to the host's doEndJobConfig. A refusal, an empty body, a failure or no connection
     * dismisses the dialog, resets the swipe and shows a toast.
     */
    private void closeB2BJob(final String jobStatus) {
        if (webHelper.isConnected()) {
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            TimesaverzAgentApplication.getV5ApiEndpointInterface().closeB2BJob(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                    TimesaverzAgentApplication.getAgentID(), jobData.getJobID(), jobStatus)
                    .enqueue(new Callback<StatusResponse>() {
                        @Override
                        public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                            if (isAdded()) {
                                if (response.body() != null) {
                                    StatusResponse statusResponse = response.body();
                                    if (statusResponse.isStatus()) {
                                        progressDialog.dismiss();
                                        (((MyJobsInnerActivity) getActivity())).doEndJobConfig();
                                    } else {
                                        progressDialog.dismiss();
                                        refreshSwipeButton();
                                        if (!TimesaverzAgentApplication.getErrorMessage(statusResponse.getError().getMessage()).equalsIgnoreCase("")) {
                                            Toast.makeText(getActivity(), TimesaverzAgentApplication.getErrorMessage(statusResponse.getError().getMessage()), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    progressDialog.dismiss();
                                    refreshSwipeButton();
                                    Toast.makeText(getActivity(), getString(R.string.close_job_failed), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<StatusResponse> call, Throwable t) {
                            if (isAdded()) {
                                progressDialog.dismiss();
                                refreshSwipeButton();
                                if (t != null && t.getMessage() != null) {
                                    Log.e("Error Message", " " + t.getMessage());
                                }
                                Toast.makeText(getActivity(), getString(R.string.close_job_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            refreshSwipeButton();
            Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the after-job pictures screen for a B2B job, with skipping allowed. The result comes
     * back to onActivityResult under REQUEST_CODE_B2B_UPLOAD_AFTER_PICTURES.
     */
    private void uploadAfterJobPictures() {
        Intent intent = new Intent(getContext(), UploadAfterJobPicturesActivity.class);
        intent.putExtra("jobData", jobData);
        intent.putExtra("showSkipButton", true);
        intent.putExtra("b2bJob", true);
        startActivityForResult(intent, REQUEST_CODE_B2B_UPLOAD_AFTER_PICTURES);
    }

    /**
     * Asks whether to upload after-job pictures. Yes opens the upload screen, and No moves on to
     * the remarks prompt. The dialog can be cancelled, and cancelling does neither.
     */
    private void showUploadPicturesDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.alert));
        alertDialog.setMessage(getString(R.string.alert_msg_upload_after_pictures));
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                uploadAfterJobPictures();
            }
        });
        alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showAddRemarksDialog();
            }
        });
        AlertDialog alertDialog1 = alertDialog.create();
        alertDialog1.show();
    }

    /**
     * Asks whether to add remarks. Yes tells the host to switch to its remarks fragment, and No
     * only closes the dialog.
     */
    private void showAddRemarksDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.alert));
        alertDialog.setMessage(getString(R.string.alert_msg_add_remarks));
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                (((MyJobsInnerActivity) getActivity())).goToRemarksFragment();
            }
        });
        alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog1 = alertDialog.create();
        alertDialog1.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply from the pictures screen continues the B2B end flow. Any other
        // code or result is ignored here.
        if (requestCode == REQUEST_CODE_B2B_UPLOAD_AFTER_PICTURES) {
            if (resultCode == Activity.RESULT_OK) {
                // The fixed status texts that are sent to the server, in the same order as the
                // localized labels shown below. The dialog returns the index of the chosen label,
                // and closeB2BJob sends the text at that index, so both six-entry arrays must stay
                // aligned one for one.
                final String[] jobStatusOptions = {
                        "Accessory / part missing",
                        "Assembly / installation completed",
                        "Dismantle/ uninstallation completed",
                        "Product found damaged",
                        "Repair completed",
                        "Wrong product delivered"
                };
                String[] jobStatusOptionsStringValues = {
                        getString(R.string.job_status_assembly_or_part_completed),
                        getString(R.string.job_status_assembly_or_installation_completed),
                        getString(R.string.job_status_dismantle_or_uninstallation_completed),
                        getString(R.string.job_status_product_found_damaged),
                        getString(R.string.job_status_repair_completed),
                        getString(R.string.job_status_wrong_product)
                };

                // The options dialog cannot be cancelled. Choosing an option closes the job with
                // that status, and Cancel resets the swipe so the agent can end the job again
                // later.
                final OptionsDialogAlert optionsDialogAlert = new OptionsDialogAlert(getString(R.string.job_status_alert_title),
                        jobStatusOptionsStringValues, false, new OptionsDialogAlert.OptionsInterface() {
                    @Override
                    public void onPositiveClick(int which) {
                        closeB2BJob(jobStatusOptions[which]);
                    }

                    @Override
                    public void onCancelClick() {
                        refreshSwipeButton();
                    }
                });
                optionsDialogAlert.setCancelable(false);
                optionsDialogAlert.show(getFragmentManager(), "Job Status Dialog");
            }
        }
    }
}
