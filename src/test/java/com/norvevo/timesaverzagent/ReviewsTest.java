/*
 * Checks the home screen's reviews tab and the two screens it leads to: the full review list and
 * the rating tips. openReviews signs in, passes through data loading, selects the tab whose tag
 * matches the review-and-ratings string and waits for its data. It leaves the home activity in the
 * field that share and both tests read. The first test rates a job before opening the tab, so the
 * new rating is part of what loads.
 */
package com.norvevo.timesaverzagent;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvevo.timesaverzagent.activity.AllReviewsActivity;
import com.norvevo.timesaverzagent.activity.DataLoadingActivity;
import com.norvevo.timesaverzagent.activity.HomeActivity;
import com.norvevo.timesaverzagent.activity.ImproveRatingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReviewsTest extends AppTestCase {

    private HomeActivity home;

    /** Agent 1 through data loading to HomeActivity's reviews section. */
    private void openReviews() {
        signIn(1, 5, 0, 1500f);
        Intent next = nextStarted(Robolectric.buildActivity(DataLoadingActivity.class).setup().get());
        home = launch(next);
        TabLayout tabs = home.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tabs are matched by tag, not by position, so reordering the tabs does not break the
            // lookup.
            if (home.getString(R.string.review_and_ratings).equals(tabs.getTabAt(i).getTag())) {
                tabs.getTabAt(i).select();
            }
        }
        waitFor(() -> home.findViewById(R.id.data_container) != null && home.findViewById(R.id.data_container).isShown());
    }

    /**
     * Bar lengths are read as LinearLayout weights, which hold each star count's percentage of all
     * ratings.
     */
    private float share(int barId) {
        return ((LinearLayout.LayoutParams) home.findViewById(barId).getLayoutParams()).weight;
    }

    @Test
    public void averageAndStarCountsFollowTheRatings() {
        server.rateJob(3003, 1, "Came late");
        openReviews();

        // The five ratings are two 5s, one 4, one 3 and the 1 added above, which gives 18 / 5 =
        // 3.6. Each single rating is worth 20 of the 100 weight.
        assertEquals("3.6", ((TextView) home.findViewById(R.id.tv_avg_rating)).getText().toString());
        assertEquals(3.6f, ((RatingBar) home.findViewById(R.id.rb_avg_rating)).getRating(), 0.01f);
        assertEquals("5", ((TextView) home.findViewById(R.id.tv_user_count)).getText().toString());
        assertEquals(40f, share(R.id.rating_5_star), 0f);
        assertEquals(20f, share(R.id.rating_4_star), 0f);
        assertEquals(20f, share(R.id.rating_3_star), 0f);
        assertEquals(0f, share(R.id.rating_2_star), 0f);
        assertEquals(20f, share(R.id.rating_1_star), 0f);
        // The dummy bar fills the rest of the one-star row: 100 - 20 = 80.
        assertEquals(80f, share(R.id.rating_1_star_dummy), 0f);
        // The home section lists three reviews, while the full list below holds all five.
        assertEquals(3, ((LinearLayout) home.findViewById(R.id.reviews_container)).getChildCount());
        assertTrue(shows(home, "Came late"));

        home.findViewById(R.id.all_reviews_container).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AllReviewsActivity.class.getName(), next.getComponent().getClassName());
        AllReviewsActivity all = launch(next);
        ListView list = all.findViewById(R.id.list_view);
        waitFor(() -> list.isShown() && list.getAdapter() != null);
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(shows(all, "Very thorough cleaning and on time."));
    }

    @Test
    public void improveRatingShowsTheServerTips() {
        openReviews();
        home.findViewById(R.id.btn_improve_rating).performClick();
        ImproveRatingActivity tips = launch(shadowOf(home).getNextStartedActivity());
        waitFor(() -> tips.findViewById(R.id.sv_improve_rating).isShown());

        assertTrue(shows(tips, "How to get 5-star ratings"));
        assertEquals(4, ((LinearLayout) tips.findViewById(R.id.dos_layout)).getChildCount());
        assertEquals(3, ((LinearLayout) tips.findViewById(R.id.donts_layout)).getChildCount());
        assertNotNull(findText(tips.findViewById(R.id.donts_layout), "Do not argue with the customer"));
    }
}
