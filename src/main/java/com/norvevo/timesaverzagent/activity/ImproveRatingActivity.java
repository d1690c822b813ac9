/*
 * Shows tips for raising an agent's rating: a heading, a description and numbered lists of dos and
 * don'ts fetched from the improve-ratings API. onCreate logs the screen to Google Analytics and
 * CleverTap, sets up the toolbar and retry button, then starts the load. The screen has three
 * exclusive states: the loader, the tips container, and an info card with a message and a retry
 * button. Each helper sets all three visibilities so that only one shows. No connection, a call
 * failure, an empty body and a false status each end on the info card with retry available.
 */
package com.norvevo.timesaverzagent.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.ImproveRatingsData;
import com.norvevo.timesaverzagent.model.ImproveRatingsResponse;
import com.norvevo.timesaverzagent.model.Message;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImproveRatingActivity extends AppCompatActivity {

    private static final String SCREEN_NAME = "Improve Rating";
    private static final String CLEVERTAP_SCREEN_NAME = "Tips To Improve Your Ratings";
    /**
     * Info card: the only state that shows a message and the retry button.
     */
    CardView infoCardView;
    TextView infoTitleTextView;
    TextView improveRatingHeader, improveRatingDescription;
    ProgressBar loader;
    Button retryBtn;
    LinearLayout dosLayout, dontsLayout;
    /**
     * Scroll container holding the tips; visible only after a successful load.
     */
    View improveRatingsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_improve_rating);

        // Sending screen name hit.
        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        // The CleverTap visit event uses its own screen name, separate from the Google Analytics
        // one.
        Map<String, Object> cleverTapProperties = new HashMap<String, Object>();
        cleverTapProperties.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", cleverTapProperties);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        infoCardView = (CardView) findViewById(R.id.cv_info_layout);
        retryBtn = (Button) findViewById(R.id.btn_retry);
        infoTitleTextView = (TextView) findViewById(R.id.tv_info_title);
        loader = (ProgressBar) findViewById(R.id.loader);
        improveRatingsContainer = findViewById(R.id.sv_improve_rating);
        improveRatingHeader = (TextView) findViewById(R.id.tv_improve_heading);
        improveRatingDescription = (TextView) findViewById(R.id.tv_improve_description);
        dosLayout = (LinearLayout) findViewById(R.id.dos_layout);
        dontsLayout = (LinearLayout) findViewById(R.id.donts_layout);

        // Retry reruns the whole load, including the connectivity check.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImproveRatingsData();
            }
        });

        // These guards let onCreate continue when the layout has no toolbar view or there is no
        // support action bar.
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.improve_your_rating));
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
        loadImproveRatingsData();
    }

    /**
     * Method for calling the API for getting improve ratings data.
     */
    private void loadImproveRatingsData() {
        WebHelper webHelper = new WebHelper(this);
        boolean isConnected = webHelper.isConnected();
        // Without a connection no request is sent and the no-internet message is shown.
        if (isConnected) {
            showLoaderView();
            Call<ImproveRatingsResponse> improveRatingsDataAPICall = TimesaverzAgentApplication.getV5ApiEndpointInterface()
                    .getImproveRatingsData(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID());
            improveRatingsDataAPICall.enqueue(new Callback<ImproveRatingsResponse>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onResponse(Call<ImproveRatingsResponse> call, Response<ImproveRatingsResponse> response) {
                    // Retrofit gives a null body for an unsuccessful HTTP response; it is shown as
                    // the generic could-not-load message.
                    if (response.body() != null) {
                        ImproveRatingsResponse improveRatingsResponse = response.body();
                        if (improveRatingsResponse.isStatus()) {
                            ImproveRatingsData improveRatingsData = improveRatingsResponse.getData();
                            // Title and description keep their layout text when the server sends
                            // null.
                            if (improveRatingsData.getTitle() != null) {
                                improveRatingHeader.setText(improveRatingsData.getTitle());
                            }
                            if (improveRatingsData.getDescription() != null) {
                                improveRatingDescription.setText(improveRatingsData.getDescription());
                            }
                            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            // Each entry becomes one inflated row numbered from 1, so three
                            // entries give rows 1., 2. and 3. Rows are appended after whatever
                            // children the layout already holds.
                            if (improveRatingsData.getDos() != null) {
                                for (int i = 0; i < improveRatingsData.getDos().length; i++) {
                                    // Passing the parent with attach set to false applies its
                                    // layout params without adding the row; addView below adds it.
                                    View child = inflater.inflate(R.layout.layout_dos_and_donts, dosLayout, false);
                                    TextView number = (TextView) child.findViewById(R.id.tv_number);
                                    TextView text = (TextView) child.findViewById(R.id.tv_text);
                                    number.setText((i+1) + ".");
                                    text.setText(improveRatingsData.getDos()[i]);
                                    dosLayout.addView(child);
                                }
                            }
                            if (improveRatingsData.getDonts() != null) {
                                for (int i = 0; i < improveRatingsData.getDonts().length; i++) {
                                    View child = inflater.inflate(R.layout.layout_dos_and_donts, dontsLayout, false);
                                    TextView number = (TextView) child.findViewById(R.id.tv_number);
                                    TextView text = (TextView) child.findViewById(R.id.tv_text);
                                    number.setText((i+1) + ".");
                                    // Uses the same row layout as the dos, except that the number
                                    // is tinted with the donts color.
                                    number.setTextColor(ContextCompat.getColor(ImproveRatingActivity.this, R.color.donts));
                                    text.setText(improveRatingsData.getDonts()[i]);
                                    dontsLayout.addView(child);
                                }
                            }
                            // Switches to the tips state only after both lists are built.
                            loader.setVisibility(View.GONE);
                            infoCardView.setVisibility(View.GONE);
                            improveRatingsContainer.setVisibility(View.VISIBLE);
                        } else {
                            // A false status shows the server's error message through
                            // displayErrorLayout.
                            displayErrorLayout(improveRatingsResponse.getError().getMessage());
                        }
                    } else {
                        errorLoadingView();
                    }
                }

                @Override
                public void onFailure(Call<ImproveRatingsResponse> call, Throwable t) {
                    if (t != null && t.getMessage() != null) {
                        Log.e("Error Message", " " + t.getMessage(), t);
                    }
                    errorLoadingView();
                }
            });
        } else {
            noInternetLayoutView();
        }
    }

    /**
     *  Showing information layout with title and retry button
     *
     * @param title
     *  Title String to showInfoLayout to the user
     * @param canRetry
     *  Show retry button based on boolean value of canRetry
     */
    public void showInfoLayout(String title, boolean canRetry) {
        // Hides the loader and tips and shows the card. canRetry controls whether the retry button
        // is visible; every caller in this class passes true.
        infoTitleTextView.setText(title);
        if (canRetry) {
            retryBtn.setVisibility(View.VISIBLE);
        } else {
            retryBtn.setVisibility(View.GONE);
        }
        improveRatingsContainer.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        infoCardView.setVisibility(View.VISIBLE);
    }

    /**
     *  Showing information layout with loader
     */
    public void showLoaderView() {
        improveRatingsContainer.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        infoCardView.setVisibility(View.GONE);
    }

    /**
     *  Showing information layout with error message which is obtained from server response
     */
    public void displayErrorLayout(Message message) {
        // A non-empty server message is shown as it is; an empty string falls back to the generic
        // could-not-load text.
        String errorMessage = TimesaverzAgentApplication.getErrorMessage(message);
        if (!errorMessage.equalsIgnoreCase("")) {
            showInfoLayout(TimesaverzAgentApplication.getErrorMessage(message), true);
        } else {
            showInfoLayout(getString(R.string.could_not_load_data), true);
        }
    }

    /**
     *  Showing information layout with no internet connection message
     */
    public void noInternetLayoutView() {
        // Retry stays available so the user can try again once connected.
        showInfoLayout(getString(R.string.no_internet_connection), true);
    }

    /**
     *  Showing information layout with error message in case of any error occurred
     *  during the network call
     */
    public void errorLoadingView() {
        // Shown both when the call fails and when the response body is null.
        showInfoLayout(getString(R.string.could_not_load_data), true);
    }
}
