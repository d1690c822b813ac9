package com.norvevo.timesaverzagent;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevo.timesaverzagent.activity.CollectionUpdateActivity;
import com.norvevo.timesaverzagent.activity.MyJobsInnerActivity;
import com.norvevo.timesaverzagent.activity.StartJobActivity;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.model.JobData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

import me.philio.pinentry.PinEntryView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JobTest extends AppTestCase {

    /** The job as the agent's today list (B2C or B2B) hands it to the job screen. */
    static JobData todayJob(int jobID, boolean b2b) {
        try {
            String auth = TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization();
            String agent = TimesaverzAgentApplication.getAgentID();
            List<JobData> jobs = b2b
                    ? TimesaverzAgentApplication.getV5ApiEndpointInterface().getB2BTodayJobs(auth, agent).execute().body().getData()
                    : TimesaverzAgentApplication.getV5ApiEndpointInterface().getTodayJobs(auth, agent, 1).execute().body().getData().getJobs();
            for (JobData job : jobs) {
                if (job.getJobID() == jobID) return job;
            }
            throw new AssertionError("job " + jobID + " is not in today's list");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens the job screen with the extras the job list puts when a job is tapped. */
    static ActivityController<MyJobsInnerActivity> openJob(JobData job, boolean b2b) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyJobsInnerActivity.class);
        if (b2b) intent.putExtra("b2bJob", true);
        intent.putExtra("jobData", job);
        intent.putExtra("jobType", 1);
        ActivityController<MyJobsInnerActivity> controller = Robolectric.buildActivity(MyJobsInnerActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Drags the swipe button's upper layer from its left edge to its right edge. */
    static void swipe(Activity activity) {
        View layer = activity.findViewById(R.id.upper_layer);
        assertTrue("the swipe button is shown", layer.isShown());
        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 10, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, layer.getWidth() - 1, 10, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, layer.getWidth() - 1, 10, 0));
        idle();
    }

    static String swipeText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.upper_layer_text)).getText().toString();
    }

    static void waitForToast(String text) {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text));
    }

    @Test
    public void b2cJobGoesFromPinThroughCostAndCashToClosed() {
        signIn(1, 5, 0, 1500f);
        ActivityController<MyJobsInnerActivity> screen = openJob(todayJob(2001, false), false);
        MyJobsInnerActivity job = screen.get();
        assertTrue(shows(job, "Kitchen Deep Cleaning"));
        assertTrue(shows(job, "Anita Desai"));
        assertEquals("Slide to start", swipeText(job));

        swipe(job);
        Intent pinScreen = nextStarted(job);
        assertEquals(StartJobActivity.class.getName(), pinScreen.getComponent().getClassName());
        String pin = server.startPinFor(2001);
        assertNotNull(pin);

        StartJobActivity start = launch(pinScreen);
        ((PinEntryView) start.findViewById(R.id.pin)).setText(pin);
        Intent started = nextStarted(start);
        assertEquals("In Progress", server.job(2001).get("status").getAsString());
        screen.newIntent(started);
        idle();
        assertEquals("Slide to end", swipeText(job));

        swipe(job);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        EditText cost = ShadowDialog.getLatestDialog().findViewById(R.id.et_total_cost);
        assertEquals("1499", cost.getText().toString());
        cost.setText("1799");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_cost).performClick();
        Intent collection = nextStarted(job);
        assertEquals(CollectionUpdateActivity.class.getName(), collection.getComponent().getClassName());
        assertEquals(1799, server.job(2001).get("baseCost").getAsInt());

        CollectionUpdateActivity collect = launch(collection);
        waitFor(() -> collect.findViewById(R.id.submit).isShown());
        assertTrue(shows(collect, "1799"));
        ListView methods = collect.findViewById(R.id.list_view);
        methods.performItemClick(methods.getChildAt(0), 0, 0);
        collect.findViewById(R.id.submit).performClick();
        Intent closed = nextStarted(collect);
        assertEquals(500, closed.getIntExtra("endJobFlag", 0));
        assertEquals("Completed", server.job(2001).get("status").getAsString());
        screen.newIntent(closed);
        idle();
        assertTrue(shows(job, "Completed"));
        assertTrue(!job.findViewById(R.id.upper_layer).isShown());
    }
}
