/*
 * Signs an agent in, passes through data loading to the home screen, opens the report screen from
 * the drawer entry at position 5, and checks the figures shown for the week and then for spinner
 * position 2. The expected strings depend on the server data that the shared test base sets up.
 */
package com.norvevo.timesaverzagent;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvevo.timesaverzagent.activity.DataLoadingActivity;
import com.norvevo.timesaverzagent.activity.HomeActivity;
import com.norvevo.timesaverzagent.activity.ReportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReportTest extends AppTestCase {

    private static String text(ReportActivity report, int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }

    @Test
    public void weeklyAndYearlyReportsFollowTheirPeriods() {
        signIn(1, 5, 0, 1500f);
        HomeActivity home = launch(nextStarted(Robolectric.buildActivity(DataLoadingActivity.class).setup().get()));
        ListView drawer = home.findViewById(R.id.drawer_list);
        int position = 5;
        // performItemClick needs a row view. The adapter builds one for position 5, so the click
        // works even before the list has laid out its children.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), next.getComponent().getClassName());

        ReportActivity report = launch(next);
        waitFor(() -> report.findViewById(R.id.report_container).isShown());
        assertEquals("Week", ((Spinner) report.findViewById(R.id.spinner_report_type)).getSelectedItem());
        assertEquals("3", text(report, R.id.tv_jobs_done_value));
        assertEquals("₹ 4,718", text(report, R.id.tv_earnings_value));
        assertEquals("5.0", text(report, R.id.tv_avg_rating));

        ((Spinner) report.findViewById(R.id.spinner_report_type)).setSelection(2);
        // The container is still shown from the weekly report, so waiting on it alone would pass
        // at once with the old figures. The job count changing from 3 to 5 marks the new period as
        // loaded.
        waitFor(() -> "5".equals(text(report, R.id.tv_jobs_done_value)) && report.findViewById(R.id.report_container).isShown());
        assertEquals("₹ 7,756", text(report, R.id.tv_earnings_value));
        assertEquals("4.3", text(report, R.id.tv_avg_rating));
        assertEquals("5", text(report, R.id.tv_user_count));
    }
}
