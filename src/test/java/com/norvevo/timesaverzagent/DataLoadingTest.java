/*
 * Runs DataLoadingActivity for signed-in agent 1 and checks the intent it hands to HomeActivity:
 * the sidebar menu titles in order, the job counts and the B2B flag. It also checks that loading
 * stored the agent's name and finished itself. It then launches HomeActivity from that intent, and
 * badge reads each count back from the tab whose tag matches a title string.
 */
package com.norvevo.timesaverzagent;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.norvevo.timesaverzagent.activity.DataLoadingActivity;
import com.norvevo.timesaverzagent.activity.HomeActivity;
import com.norvevo.timesaverzagent.model.SidebarMenuData;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DataLoadingTest extends AppTestCase {

    /**
     * Returns the count text of the tab tagged with the resource's string, or "" when the count
     * view is hidden. It returns null when no tab has that tag, so a missing tab fails the
     * comparison.
     */
    private static String badge(HomeActivity home, int titleResource) {
        TabLayout tabs = home.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (home.getString(titleResource).equals(tabs.getTabAt(i).getTag())) {
                TextView count = tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_count);
                return count.isShown() ? count.getText().toString() : "";
            }
        }
        return null;
    }

    @Test
    public void dataLoadingStartsHomeWithServerMenuAndCounts() {
        signIn(1, 5, 0, 1500f);
        // rateJob runs before DataLoadingActivity is built, so its change to the server is in
        // place when loading reads the counts.
        server.rateJob(3003, 4, "Neat work");
        DataLoadingActivity loading = Robolectric.buildActivity(DataLoadingActivity.class).setup().get();
        Intent next = nextStarted(loading);

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        List<String> menu = new ArrayList<>();
        // The menu arrives as a parcelable list under sidebarMenuList. Its seven display titles
        // must match in this order.
        for (SidebarMenuData item : next.<SidebarMenuData>getParcelableArrayListExtra("sidebarMenuList")) {
            menu.add(item.getDisplayTitle());
        }
        assertEquals(List.of("My Portfolio", "Agent Digital ID", "Refer an Agent", "Refer Customer", "My Team",
                "My Report", "Language Preference"), menu);
        assertEquals(3, next.getIntExtra("availableJobsCount", -1));
        assertEquals(5, next.getIntExtra("todayJobsCount", -1));
        assertEquals(5, next.getIntExtra("jobRatingCount", -1));
        assertTrue(next.getBooleanExtra("showB2BJobs", false));
        assertTrue(loading.isFinishing());
        assertEquals("Ravi Kumar", prefs().getString("agentFullName", ""));

        // HomeActivity launched from the same extras must show them as badges: 3 available jobs, 5
        // B2C jobs and 5 reviews.
        HomeActivity home = launch(next);
        assertEquals("3", badge(home, R.string.available_jobs));
        assertEquals("5", badge(home, R.string.b2c_jobs));
        assertEquals("5", badge(home, R.string.review_and_ratings));
    }
}
