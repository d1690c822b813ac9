/*
 * Shows the feedback entries handed in by the launching intent under "feedbackData" in a plain
 * list, without making any network request. onCreate records the screen visit, sets up the
 * toolbar's back arrow, then passes the list to ServiceReviewListAdapter before revealing it.
 */
package com.norvevo.timesaverzagent.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.adapter.ServiceReviewListAdapter;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.model.FeedbackData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ServiceReviewActivity extends AppCompatActivity {

    private static final String SCREEN_NAME = "Service Feedback";
    private static final String CLEVERTAP_SCREEN_NAME = "Portfolio Reviews";
    ArrayList<FeedbackData> feedbackDataArrayList;
    ServiceReviewListAdapter serviceReviewListAdapter;
    ListView listView;
    ProgressBar loader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_review);
        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> clevertapMap = new HashMap<>();
        clevertapMap.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", clevertapMap);
        // All data comes from this extra. getParcelableArrayListExtra returns null when the extra
        // is absent, and that value goes straight to the adapter.
        feedbackDataArrayList = getIntent().getParcelableArrayListExtra("feedbackData");
        loader = (ProgressBar) findViewById(R.id.loader);
        listView = (ListView) findViewById(R.id.list_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.service_reviews));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        serviceReviewListAdapter = new ServiceReviewListAdapter(this, R.layout.list_item_service_review, feedbackDataArrayList);
        listView.setAdapter(serviceReviewListAdapter);
        // The data is already in memory, so the list is shown and the loader hidden right after
        // the adapter is set, with no loading phase.
        listView.setVisibility(View.VISIBLE);
        loader.setVisibility(View.GONE);

    }
}
