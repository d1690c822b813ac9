/*
 * Shows the agent's performance report for a period chosen in a spinner (week, month or year):
 * earnings, jobs done, customers served, average rating and a bar per star rating. The screen has
 * three exclusive states, a loader, an info card with a message and Retry button, and the report
 * container, switched by showLoaderView, showInfoLayout and setReportView. loadReportData checks
 * connectivity, shows the loader and calls one of three report endpoints picked by matching the
 * spinner's selected label; the Retrofit callback then fills the report through setReportView or
 * shows an error in the info card. onCreate, the spinner and Retry all load through
 * loadReportData.
 */
package com.norvevo.timesaverzagent.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.Message;
import com.norvevo.timesaverzagent.model.RatingBreakdown;
import com.norvevo.timesaverzagent.model.RatingSummary;
import com.norvevo.timesaverzagent.model.ReportData;
import com.norvevo.timesaverzagent.model.ReportDataResponse;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportActivity extends AppCompatActivity {

    /**
     * Name sent to Google Analytics; the CleverTap event below uses its own screen name.
     */
    private final static String SCREEN_NAME = "My Report";
    private final static String CLEVERTAP_SCREEN_NAME = "Reports";

    /**
     * Localized period labels read from resources in onCreate; loadReportData picks the endpoint
     * by matching the spinner's selection against them, so they must be set before the spinner is
     * filled.
     */
    private static String REPORT_TYPE_WEEKLY;
    private static String REPORT_TYPE_MONTHLY;
    private static String REPORT_TYPE_YEARLY;

    /**
     * Info card shown for errors and for no connection, holding the message title and the Retry
     * button.
     */
    CardView infoCardView;
    TextView infoTitleTextView;
    Button retryBtn;

    View reportContainer;
    ProgressBar loader;

    Spinner typeSpinner;

    TextView earningsValueText, jobsDoneValueText;
    TextView ratingUserCount, averageRatingText;
    RatingBar averageRatingBar;
    /**
     * Each star row is two weighted views side by side: the filled bar takes a weight equal to its
     * percentage and the dummy the rest of 100, so the bar covers that share of the row.
     */
    View rating1StarBar, rating2StarBar, rating3StarBar, rating4StarBar, rating5StarBar;
    View rating1StarDummy, rating2StarDummy, rating3StarDummy, rating4StarDummy, rating5StarDummy;

    private static final String TAG = "ReportActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);

        // Reports the screen visit to CleverTap with the screen name as event data.
        Map<String, Object> cleverTapData = new HashMap<>();
        cleverTapData.put("Screen Name", CLEVERTAP_SCREEN_NAME);

        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", cleverTapData);

        REPORT_TYPE_WEEKLY = getString(R.string.week);
        REPORT_TYPE_MONTHLY = getString(R.string.month);
        REPORT_TYPE_YEARLY = getString(R.string.year);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        infoCardView = (CardView) findViewById(R.id.cv_info_layout);
        retryBtn = (Button) findViewById(R.id.btn_retry);
        infoTitleTextView = (TextView) findViewById(R.id.tv_info_title);
        loader = (ProgressBar) findViewById(R.id.loader);
        reportContainer = findViewById(R.id.report_container);
        typeSpinner = (Spinner) findViewById(R.id.spinner_report_type);
        earningsValueText = (TextView) findViewById(R.id.tv_earnings_value);
        jobsDoneValueText = (TextView) findViewById(R.id.tv_jobs_done_value);
        averageRatingText = (TextView) findViewById(R.id.tv_avg_rating);
        ratingUserCount = (TextView) findViewById(R.id.tv_user_count);
        averageRatingBar = (RatingBar) findViewById(R.id.rb_avg_rating);
        rating1StarBar = findViewById(R.id.rating_1_star);
        rating2StarBar = findViewById(R.id.rating_2_star);
        rating3StarBar = findViewById(R.id.rating_3_star);
        rating4StarBar = findViewById(R.id.rating_4_star);
        rating5StarBar = findViewById(R.id.rating_5_star);
        rating1StarDummy = findViewById(R.id.rating_1_star_dummy);
        rating2StarDummy = findViewById(R.id.rating_2_star_dummy);
        rating3StarDummy = findViewById(R.id.rating_3_star_dummy);
        rating4StarDummy = findViewById(R.id.rating_4_star_dummy);
        rating5StarDummy = findViewById(R.id.rating_5_star_dummy);


        // Tints the three layers of the rating bar's progress drawable: layer 0, the empty-star
        // background, gray; layers 1 and 2, secondary progress and filled stars, yellow. SRC_ATOP
        // keeps each star's shape and replaces only its colour.
        LayerDrawable ratingBar = (LayerDrawable) averageRatingBar.getProgressDrawable();
        DrawableCompat.setTintMode(ratingBar.getDrawable(0), PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(ratingBar.getDrawable(0), ContextCompat.getColor(this, R.color.light_gray));

        DrawableCompat.setTintMode(ratingBar.getDrawable(1), PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(ratingBar.getDrawable(1), ContextCompat.getColor(this, R.color.primary_yellow));

        DrawableCompat.setTintMode(ratingBar.getDrawable(2), PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(ratingBar.getDrawable(2), ContextCompat.getColor(this, R.color.primary_yellow));

        // Retry runs the same load again for whichever period is selected in the spinner.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReportData();
            }
        });

        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.your_report));
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        if (getSupportActionBar() != null)    // If the support action bar is available
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Array order sets the spinner positions: 0 week, 1 month, 2 year. The first item is
        // selected by default, so the initial load is the weekly report.
        String[] reportTypes = {REPORT_TYPE_WEEKLY, REPORT_TYPE_MONTHLY, REPORT_TYPE_YEARLY};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, reportTypes);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(arrayAdapter);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A spinner reports its initial selection once after it is laid out; firstTime
                // swallows that call because onCreate already loads the report, and every later
                // pick reloads.
                if (!firstTime) loadReportData();
                firstTime = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button improveRatingBtn = (Button) findViewById(R.id.btn_improve_rating);

        improveRatingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ReportActivity.this, ImproveRatingActivity.class));
            }
        });

        // Initial load for the default selection, the weekly report.
        loadReportData();
    }

    /**
     * True until the spinner's first onItemSelected callback.
     */
    boolean firstTime = true;

    /**
     * Loads the report for the selected period. Without a connection it shows the no-internet card
     * and sends no request; otherwise it shows the loader and enqueues one of three calls, each
     * sending basic-auth credentials and the agent ID, whose callbacks handle results the same
     * way.
     */
    private void loadReportData() {
        if (new WebHelper(ReportActivity.this).isConnected()) {
            showLoaderView();
            if (typeSpinner.getSelectedItem().equals(REPORT_TYPE_WEEKLY)) {
                TimesaverzAgentApplication.getV5ApiEndpointInterface()
                        .getWeeklyReport(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID())
                        .enqueue(new Callback<ReportDataResponse>() {
                            @Override
                            public void onResponse(Call<ReportDataResponse> call, Response<ReportDataResponse> response) {
                                // A null body, as Retrofit gives for a non-success HTTP response,
                                // shows the generic could-not-load message; a body with status
                                // false shows the server's error message instead.
                                if (response.body() != null) {
                                    ReportDataResponse reportDataResponse = response.body();
                                    if (reportDataResponse.isStatus()) {
                                        setReportView(reportDataResponse.getData());
                                    } else {
                                        displayErrorLayout(reportDataResponse.getError().getMessage());
                                    }
                                } else {
                                    errorLoadingView();
                                }
                            }

                            @Override
                            public void onFailure(Call<ReportDataResponse> call, Throwable t) {
                                // Network or conversion failures are logged when they carry a
                                // message and then shown as the generic load error with Retry.
                                if (t != null && t.getMessage() != null) {
                                    Log.e("Error Message", " " + t.getMessage(), t);
                                }

                                errorLoadingView();
                            }
                        });
            } else if (typeSpinner.getSelectedItem().equals(REPORT_TYPE_MONTHLY)) {
                TimesaverzAgentApplication.getV5ApiEndpointInterface()
                        .getMonthlyReport(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID())
                        .enqueue(new Callback<ReportDataResponse>() {
                            @Override
                            public void onResponse(Call<ReportDataResponse> call, Response<ReportDataResponse> response) {
                                // Same handling as the weekly callback: report on success, server
                                // error when status is false, generic error when there is no body.
                                if (response.body() != null) {
                                    ReportDataResponse reportDataResponse = response.body();
                                    if (reportDataResponse.isStatus()) {
                                        setReportView(reportDataResponse.getData());
                                    } else {
                                        displayErrorLayout(reportDataResponse.getError().getMessage());
                                    }
                                } else {
                                    errorLoadingView();
                                }
                            }

                            @Override
                            public void onFailure(Call<ReportDataResponse> call, Throwable t) {
                                if (t != null && t.getMessage() != null) {
                                    Log.e("Error Message", " " + t.getMessage(), t);
                                }

                                errorLoadingView();
                            }
                        });
            } else if (typeSpinner.getSelectedItem().equals(REPORT_TYPE_YEARLY)) {
                // Yearly variant; identical handling apart from logging under TAG.
                TimesaverzAgentApplication.getV5ApiEndpointInterface()
                        .getYearlyReport(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID())
                        .enqueue(new Callback<ReportDataResponse>() {
                            @Override
                            public void onResponse(Call<ReportDataResponse> call, Response<ReportDataResponse> response) {
                                if (response.body() != null) {
                                    ReportDataResponse reportDataResponse = response.body();
                                    if (reportDataResponse.isStatus()) {
                                        setReportView(reportDataResponse.getData());
                                    } else {
                                        displayErrorLayout(reportDataResponse.getError().getMessage());
                                    }
                                } else {
                                    errorLoadingView();
                                }
                            }

                            @Override
                            public void onFailure(Call<ReportDataResponse> call, Throwable t) {
                                if (t != null && t.getMessage() != null) {
                                    Log.e(TAG, " " + t.getMessage(), t);
                                }

                                errorLoadingView();
                            }
                        });
            }
        } else {
            noInternetLayoutView();
        }
    }

    /**
     * Fills the report views from the response, then shows the report container and hides the
     * loader and info card. A null rating summary leaves the earnings, jobs and rating views as
     * they were; a null or empty breakdown list draws every star bar empty. The lint suppression
     * covers text built by joining the rupee symbol and a number.
     */
    @SuppressLint("SetTextI18n")
    private void setReportView(ReportData reportData) {
        RatingSummary ratingSummary = reportData.getRatingSummary();
        List<RatingBreakdown> ratingBreakdownList = reportData.getRatingBreakdownList();

        if (ratingSummary != null) {
            // DecimalFormat applies only the last grouping interval, so this groups digits in
            // threes with no decimals: 1234567 becomes 1,234,567 and 1234.6 becomes 1,235.
            DecimalFormat decimalFormat = new DecimalFormat("##,##,###");

            earningsValueText.setText(getString(R.string.rupee_symbol) + " " + decimalFormat.format(ratingSummary.getTotalEarnings()));
            jobsDoneValueText.setText(decimalFormat.format(ratingSummary.getTotalOrders()));
            ratingUserCount.setText(decimalFormat.format(ratingSummary.getTotalCustomerServed()));
            // One rating value drives both the numeric label and the star bar, so the two always
            // agree.
            averageRatingText.setText(String.valueOf(ratingSummary.getAgentRating()));
            averageRatingBar.setRating(ratingSummary.getAgentRating());
        }

        if (ratingBreakdownList != null && !ratingBreakdownList.isEmpty()) {
            // Sum of the counts across all entries, the denominator for each star's percentage.
            int totalRatings = 0;

            for (RatingBreakdown ratingBreakdown : ratingBreakdownList) {
                totalRatings = totalRatings + ratingBreakdown.getTotalRatings();
            }

            // Walks star ratings 1 to 5 and looks each up with a probe object that has only its
            // star rating set; contains and indexOf compare with RatingBreakdown.equals, and a
            // star with no matching entry gets width 0.
            for (int i = 1; i <= 5; i++) {
                RatingBreakdown starBreakdown = new RatingBreakdown();
                starBreakdown.setStarRating(i);
                float width;
                if (ratingBreakdownList.contains(starBreakdown)) {
                    starBreakdown = ratingBreakdownList.get(ratingBreakdownList.indexOf(starBreakdown));
                    // Integer percentage, truncated before it becomes a float: 3 of 7 ratings
                    // gives 300 / 7 = 42, so the bar weight is 42 and the dummy's 58. The
                    // totalRatings check avoids dividing by zero when every count is 0.
                    width = totalRatings > 0 ? (100 * starBreakdown.getTotalRatings()) / totalRatings : 0;
                } else {
                    width = 0;
                }

                // Applies the width to the matching row; each pair's weights add up to 100.
                switch (i) {
                    case 1:
                        rating1StarBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, width));
                        rating1StarDummy.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100 - width));
                        break;
                    case 2:
                        rating2StarBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, width));
                        rating2StarDummy.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100 - width));
                        break;
                    case 3:
                        rating3StarBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, width));
                        rating3StarDummy.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100 - width));
                        break;
                    case 4:
                        rating4StarBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, width));
                        rating4StarDummy.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100 - width));
                        break;
                    case 5:
                        rating5StarBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, width));
                        rating5StarDummy.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100 - width));
                        break;
                }
            }
        } else {
            // Without breakdown data every bar gets weight 0 and its dummy 100, so all rows show
            // empty.
            rating1StarBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            rating1StarDummy.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100));

            rating2StarBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            rating2StarDummy.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100));

            rating3StarBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            rating3StarDummy.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100));

            rating4StarBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            rating4StarDummy.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100));

            rating5StarBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            rating5StarDummy.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100));
        }

        // Switches to the report state only after all views are filled.
        loader.setVisibility(View.GONE);
        infoCardView.setVisibility(View.GONE);
        reportContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the info card with the given message, with or without Retry, and hides the loader and
     * report. Every error path in this class passes true, so Retry is always offered.
     */
    public void showInfoLayout(String infoMessage, boolean showRetry) {
        infoTitleTextView.setText(infoMessage);

        if (showRetry) retryBtn.setVisibility(View.VISIBLE);
        else retryBtn.setVisibility(View.GONE);

        reportContainer.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        infoCardView.setVisibility(View.VISIBLE);
    }

    /**
     * Loading state: only the progress bar is visible.
     */
    public void showLoaderView() {
        reportContainer.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        infoCardView.setVisibility(View.GONE);
    }

    /**
     * Uses the server's error text when TimesaverzAgentApplication.getErrorMessage returns a
     * non-empty string for it, otherwise the generic could-not-load message.
     */
    public void displayErrorLayout(Message apiErrorMessage) {
        if (!TimesaverzAgentApplication.getErrorMessage(apiErrorMessage).equalsIgnoreCase(""))
            showInfoLayout(TimesaverzAgentApplication.getErrorMessage(apiErrorMessage), true);
        else showInfoLayout(getString(R.string.could_not_load_report), true);
    }

    /**
     * Shown instead of any request when WebHelper reports no connection; Retry checks the
     * connection again through loadReportData.
     */
    public void noInternetLayoutView() {
        showInfoLayout(getString(R.string.no_internet_connection), true);
    }

    /**
     * Generic failure state for missing response bodies and failed calls.
     */
    public void errorLoadingView() {
        showInfoLayout(getString(R.string.could_not_load_report), true);
    }
}
