/*
 * Robolectric tests of a job's life on the job screen: start by swipe and PIN, end through cost,
 * collection and close, online payment waiting, next-service scheduling, reservice and follow-up
 * visits, and B2B jobs with after pictures and a closing status. They also cover rotation and
 * teardown while requests are pending. The static helpers todayJob, openJob, waitForFrames,
 * waitForToast and takePicture are shared with JobTabsTest. todayJob reads the job from the stub
 * backend through the app's API interface, and openJob starts the screen with the extras the job
 * list sets. The swipe button is driven by synthetic touch events and read back through its text,
 * and results between screens travel as intents given to newIntent or receiveResult.
 */
package com.norvevo.timesaverzagent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevo.timesaverzagent.activity.CollectionUpdateActivity;
import com.norvevo.timesaverzagent.activity.MyJobsInnerActivity;
import com.norvevo.timesaverzagent.activity.StartJobActivity;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.model.JobData;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.desmond.squarecamera.CameraActivity;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.norvevo.timesaverzagent.activity.ShowWaitScreenActivity;
import com.norvevo.timesaverzagent.activity.UploadAfterJobPicturesActivity;
import com.norvevo.timesaverzagent.fragment.DetailsFragment;
import com.norvevo.timesaverzagent.fragment.JobActionsFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.philio.pinentry.PinEntryView;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norvevo.timesaverzagent.PortfolioTest.setOnline;

@Config(shadows = FileImageDecoderShadow.class)
public class JobTest extends AppTestCase {

    /** The job as the agent's today list (B2C or B2B) hands it to the job screen. */
    static JobData todayJob(int jobID, boolean b2b) {
        // Requests run synchronously with execute(), so every call reads the server's current
        // state; tests rely on this to watch totals and statuses change.
        try {
            String auth = TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization();
            String agent = TimesaverzAgentApplication.getAgentID();
            // B2B jobs come from their own endpoint whose data is the list itself, while B2C jobs
            // are nested under getJobs.
            List<JobData> jobs = b2b
                    ? TimesaverzAgentApplication.getV5ApiEndpointInterface().getB2BTodayJobs(auth, agent).execute().body().getData()
                    : TimesaverzAgentApplication.getV5ApiEndpointInterface().getTodayJobs(auth, agent, 1).execute().body().getData().getJobs();
            for (JobData job : jobs) {
                if (job.getJobID() == jobID) return job;
            }
            // A missing id fails the test instead of returning null.
            throw new AssertionError("job " + jobID + " is not in today's list");
        } catch (IOException e) {
            // IOException is wrapped so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** Opens the job screen with the extras the job list puts when a job is tapped. */
    static ActivityController<MyJobsInnerActivity> openJob(JobData job, boolean b2b) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyJobsInnerActivity.class);
        // b2bJob is put only for B2B jobs, so B2C intents carry no such extra.
        if (b2b) intent.putExtra("b2bJob", true);
        intent.putExtra("jobData", job);
        intent.putExtra("jobType", 1);
        // setup() runs the lifecycle through resume and visible; the idle after it runs work the
        // screen posted before the caller looks.
        ActivityController<MyJobsInnerActivity> controller = Robolectric.buildActivity(MyJobsInnerActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Drags the swipe button's upper layer from its left edge to its right edge. */
    static void swipe(Activity activity) {
        View layer = activity.findViewById(R.id.upper_layer);
        assertTrue("the swipe button is shown", layer.isShown());
        long t = SystemClock.uptimeMillis();
        // The press starts at x = 2 near the left edge, moves to width - 1 at 50 ms and lifts
        // there at 60 ms, all at y = 10, so the drag spans the whole layer.
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 10, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, layer.getWidth() - 1, 10, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, layer.getWidth() - 1, 10, 0));
        idle();
    }

    /**
     * Like waitFor, but lets the clock run on, so that work waiting for the next frame (Picasso
     * loads into views it measures first) gets done.
     */
    static void waitForFrames(BooleanSupplier condition) {
        // Each check first advances the main looper by 20 ms, so tasks delayed to a later frame
        // become due before the condition is read.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    static String swipeText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.upper_layer_text)).getText().toString();
    }

    static void waitForToast(String text) {
        // Only the latest toast is matched, by substring, so an earlier toast with the text no
        // longer counts once a newer one is shown.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text));
    }

    @Test
    public void b2cJobGoesFromPinThroughCostAndCashToClosed() {
        signIn(1, 5, 0, 1500f);
        ActivityController<MyJobsInnerActivity> screen = openJob(todayJob(2001, false), false);
        MyJobsInnerActivity job = screen.get();
        assertTrue(shows(job, "Kitchen Deep Cleaning"));
        assertTrue(shows(job, "Anita Desai"));
        ImageView icon = job.findViewById(R.id.my_jobs_category_icon);
        // The category icon is checked by the resource id its drawable was created from.
        assertEquals(R.drawable.category_icon_11, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("Slide to start", swipeText(job));

        // The first swipe opens the PIN screen; the PIN is read from the stub server, as the
        // customer would receive it.
        swipe(job);
        Intent pinScreen = nextStarted(job);
        assertEquals(StartJobActivity.class.getName(), pinScreen.getComponent().getClassName());
        String pin = server.startPinFor(2001);
        assertNotNull(pin);

        StartJobActivity start = launch(pinScreen);
        ((PinEntryView) start.findViewById(R.id.pin)).setText(pin);
        Intent started = nextStarted(start);
        assertEquals("In Progress", server.job(2001).get("status").getAsString());
        // The PIN screen answers with an intent to the job screen; delivering it through newIntent
        // switches the swipe to Slide to end.
        screen.newIntent(started);
        idle();
        assertEquals("Slide to end", swipeText(job));

        swipe(job);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        EditText cost = ShadowDialog.getLatestDialog().findViewById(R.id.et_total_cost);
        // The cost dialog starts at 1499; entering 1799 and confirming stores 1799 as baseCost and
        // opens the collection screen.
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
        // Row 0 of the methods list is picked, and submitting closes the job with endJobFlag 500
        // and no wait screen.
        methods.performItemClick(methods.getChildAt(0), 0, 0);
        collect.findViewById(R.id.submit).performClick();
        Intent closed = nextStarted(collect);
        assertEquals(500, closed.getIntExtra("endJobFlag", 0));
        assertEquals("Completed", server.job(2001).get("status").getAsString());
        screen.newIntent(closed);
        // The closed screen shows ₹1439 and the collected ₹1799 under the Amount collected label,
        // and hides the swipe layer.
        waitFor(() -> shows(job, "₹1439"));
        assertTrue(shows(job, "Completed"));
        assertEquals("Amount collected", ((TextView) job.findViewById(R.id.amount_to_be_collected_label)).getText().toString());
        assertEquals("₹1799", ((TextView) job.findViewById(R.id.amount_to_be_collected)).getText().toString());
        assertFalse(job.findViewById(R.id.upper_layer).isShown());
    }

    /** Starts a B2C job through the start PIN the customer received, as far as the job screen. */
    private void startWithPin(ActivityController<MyJobsInnerActivity> screen, int jobID) {
        // Swipes, enters the server's PIN and delivers the resulting intent, leaving the job In
        // Progress on screen; it asserts nothing itself.
        swipe(screen.get());
        StartJobActivity start = launch(nextStarted(screen.get()));
        ((PinEntryView) start.findViewById(R.id.pin)).setText(server.startPinFor(jobID));
        screen.newIntent(nextStarted(start));
        idle();
    }

    @Test
    public void startPinRules() {
        signIn(1, 5, 0, 1500f);
        ActivityController<MyJobsInnerActivity> screen = openJob(todayJob(2001, false), false);
        swipe(screen.get());
        StartJobActivity start = launch(nextStarted(screen.get()));
        PinEntryView pinView = start.findViewById(R.id.pin);
        String pin = server.startPinFor(2001);
        // Choosing 4321 only when the real PIN is 1234 guarantees a wrong entry.
        String wrong = pin.equals("1234") ? "4321" : "1234";
        pinView.setText(wrong);
        waitForToast("Wrong PIN");
        // A wrong PIN clears the field, leaves the job Assigned and starts no screen.
        assertEquals("", pinView.getText().toString());
        assertEquals("Assigned", server.job(2001).get("status").getAsString());
        assertNull(shadowOf(start).getNextStartedActivity());

        // Sending the PIN to an alternate number stores that number on the job and keeps the same
        // PIN.
        start.findViewById(R.id.tv_start_pin_alternate_number).performClick();
        idle();
        EditText number = ShadowDialog.getLatestDialog().findViewById(R.id.edit_text_additional_comments);
        number.setText("9812345678");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_comments).performClick();
        waitForToast("Start PIN sent to 9812345678");
        assertEquals("9812345678", server.job(2001).getAsJsonArray("alternateNumbers").get(0).getAsString());
        assertEquals(pin, server.startPinFor(2001));
    }

    @Test
    public void onlineCollectionWaitsUntilTheCustomerPays() {
        signIn(1, 5, 0, 1500f);
        ActivityController<MyJobsInnerActivity> screen = openJob(todayJob(2002, false), false);
        MyJobsInnerActivity job = screen.get();
        // Job 2002 is already running in today's list, so its swipe reads Slide to end at once.
        assertEquals("Slide to end", swipeText(job));

        swipe(job);
        // Closing the cost dialog brings back the swipe layer and starts nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        idle();
        assertTrue(job.findViewById(R.id.upper_layer).isShown());
        assertNull(shadowOf(job).getNextStartedActivity());

        // A total below the customisations is refused; the swipe button comes back for another try.
        swipe(job);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_total_cost)).setText("100");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_cost).performClick();
        waitForToast("The total cannot be less than the customisations");
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(job.findViewById(R.id.upper_layer).isShown());
        assertNull(shadowOf(job).getNextStartedActivity());

        swipe(job);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_total_cost)).setText("1598");
        // 1598 is accepted, and row 1 of the methods list leads to the wait screen instead of a
        // direct close.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_cost).performClick();
        CollectionUpdateActivity collect = launch(nextStarted(job));
        waitFor(() -> collect.findViewById(R.id.submit).isShown());
        assertTrue(shows(collect, "1598"));
        ListView methods = collect.findViewById(R.id.list_view);
        methods.performItemClick(methods.getChildAt(1), 1, 1);
        collect.findViewById(R.id.submit).performClick();
        Intent wait = nextStarted(collect);
        assertEquals(ShowWaitScreenActivity.class.getName(), wait.getComponent().getClassName());

        ShowWaitScreenActivity waiting = launch(wait);
        assertTrue(shows(waiting, "Waiting for the payment"));
        // Three 30 s advances, each followed by repeated idling so replies are handled, must not
        // close the job while the customer has not paid.
        for (int poll = 0; poll < 3; poll++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            for (int k = 0; k < 30; k++) idle();
        }
        assertNull(shadowOf(waiting).getNextStartedActivity());
        assertEquals("In Progress", server.job(2002).get("status").getAsString());

        // Once the server marks the job paid, closedAfterPolls lets the screen's polling close it
        // with endJobFlag 500.
        server.markCustomerPaid(2002);
        assertEquals(500, closedAfterPolls(waiting).getIntExtra("endJobFlag", 0));
        assertEquals("Completed", server.job(2002).get("status").getAsString());
    }

    @Test
    public void collectionReplyWithoutDataOffersRetry() throws IOException {
        signIn(1, 5, 0, 1500f);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionUpdateActivity.class).putExtra("jobData", todayJob(2002, false));
        // The bare server answers status true with no data; it serves only the launch, then a
        // fresh BackendServer is put back in server before the retry.
        HttpServer bare = replyToAll("{\"status\":true}");
        CollectionUpdateActivity collect;
        try {
            collect = launch(intent);
            idle();
        } finally {
            bare.stop(0);
            server = BackendServer.start();
        }
        // With no data the loader hides and the retry button shows; retrying against the fresh
        // server fills the screen, so the ₹ prefix appears.
        assertFalse(collect.findViewById(R.id.jobs_loader).isShown());
        assertTrue(collect.findViewById(R.id.retry_button).isShown());
        collect.findViewById(R.id.retry_button).performClick();
        waitFor(() -> collect.findViewById(R.id.submit).isShown());
        assertTrue(shows(collect, "₹ "));
    }

    /** Lets the wait screen's polls run until it starts the next screen. */
    private static Intent closedAfterPolls(Activity waiting) {
        // A single-element array lets the lambda keep the intent it saw; each check advances the
        // clock by 30 s before looking.
        Intent[] closed = new Intent[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            return (closed[0] = shadowOf(waiting).getNextStartedActivity()) != null;
        });
        return closed[0];
    }

    @Test
    public void waitScreenPollsOnceAfterRotationAndOffersRetryWhenTheCloseCannotGoOut() {
        signIn(1, 5, 0, 1500f);
        Intent wait = new Intent(RuntimeEnvironment.getApplication(), ShowWaitScreenActivity.class).putExtra("jobData", todayJob(2002, false));
        ActivityController<ShowWaitScreenActivity> rotated = Robolectric.buildActivity(ShowWaitScreenActivity.class, wait).setup();
        idle();
        ShowWaitScreenActivity before = rotated.get();
        // After recreate, only the new instance may close the job: the old one starts nothing and
        // the already-closed toast never appears, so the close happened once.
        rotated.recreate();
        idle();
        server.markCustomerPaid(2002);
        assertEquals(500, closedAfterPolls(rotated.get()).getIntExtra("endJobFlag", 0));
        idle();
        assertNull(shadowOf(before).getNextStartedActivity());
        assertFalse(ShadowToast.showedToast("This job is already closed"));

        // The customer has paid when the screen opens, but the connection drops before the close.
        ActivityController<MyJobsInnerActivity> screen = openJob(todayJob(2001, false), false);
        startWithPin(screen, 2001);
        server.markCustomerPaid(2001);
        wait.putExtra("jobData", todayJob(2001, false));
        // create() runs while online and the rest of the lifecycle after going offline, so the
        // screen's later requests find no connection and show the retry state.
        ActivityController<ShowWaitScreenActivity> offline = Robolectric.buildActivity(ShowWaitScreenActivity.class, wait).create();
        setOnline(false);
        offline.start().postCreate(null).resume().visible();
        idle();
        ShowWaitScreenActivity waiting = offline.get();
        assertFalse(waiting.findViewById(R.id.jobs_loader).isShown());
        assertTrue(shows(waiting, "No internet connection"));
        setOnline(true);
        // Back online, the retry closes job 2001 at once, since it was already marked paid.
        waiting.findViewById(R.id.retry_button).performClick();
        assertEquals(500, nextStarted(waiting).getIntExtra("endJobFlag", 0));
        assertEquals("Completed", server.job(2001).get("status").getAsString());
    }

    @Test
    public void nextServiceIsScheduledInAnOfferedSlot() {
        signIn(1, 5, 0, 1500f);
        ActivityController<MyJobsInnerActivity> screen = openJob(todayJob(2008, false), false);
        // Job 2008, once started, offers Slide to schedule instead of Slide to end.
        startWithPin(screen, 2008);
        assertEquals("Slide to schedule", swipeText(screen.get()));

        swipe(screen.get());
        final DialogFragment[] picker = new DialogFragment[1];
        // The picker is a child fragment of the first fragment, the DetailsFragment, found by its
        // tag.
        DetailsFragment details = (DetailsFragment) screen.get().getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> (picker[0] = (DialogFragment) details.getChildFragmentManager().findFragmentByTag("Date and Time Selection Popup")) != null);
        idle();
        View view = picker[0].getView();
        RecyclerView dates = view.findViewById(R.id.recycler_view_date_layout);
        RecyclerView slots = view.findViewById(R.id.recycler_view_time_layout);
        // Date child 1 and slot child 2 are expected to be stored as today plus eight days at hour
        // 13, with the slot caption as formattedSlot.
        dates.getChildAt(1).performClick();
        idle();
        slots.getChildAt(2).performClick();
        idle();
        String slotText = ((TextView) slots.getChildAt(2).findViewById(R.id.time_caption)).getText().toString();
        view.findViewById(R.id.save_booking_date_time).performClick();
        Intent scheduled = nextStarted(screen.get());
        assertEquals(700, scheduled.getIntExtra("scheduleNextServiceFlag", 0));

        JsonObject visit = null;
        // The new visit's id is searched for among 9100 to 9109 on the server, since the test does
        // not know which id it received.
        for (int id = 9100; visit == null && id < 9110; id++) visit = server.job(id);
        assertNotNull(visit);
        assertEquals(2008, visit.get("jobID").getAsInt());
        assertEquals(LocalDate.now().plusDays(8).toString(), visit.get("date").getAsString());
        assertEquals(slotText, visit.get("formattedSlot").getAsString());
        assertEquals(13, visit.get("hour").getAsInt());

        screen.newIntent(scheduled);
        idle();
        // Once the next service is scheduled the swipe returns to Slide to end.
        assertEquals("Slide to end", swipeText(screen.get()));
    }

    @Test
    public void scheduleSwipeComesBackWhenTheServerCannotBeReached() {
        signIn(1, 5, 0, 1500f);
        ActivityController<MyJobsInnerActivity> screen = openJob(todayJob(2008, false), false);
        startWithPin(screen, 2008);
        // With the server stopped, the schedule swipe fails with a toast and the button comes back
        // with its text unchanged.
        server.stop();
        swipe(screen.get());
        waitForToast("Sorry, we could not process your request");
        assertTrue(screen.get().findViewById(R.id.upper_layer).isShown());
        assertEquals("Slide to schedule", swipeText(screen.get()));
    }

    @Test
    public void jobScreenTakesUpdatesAfterRotation() {
        signIn(1, 5, 0, 1500f);
        ActivityController<MyJobsInnerActivity> screen = openJob(todayJob(2001, false), false);
        // The screen is recreated before the PIN flow, so the started intent must reach the new
        // instance.
        screen.recreate();
        idle();
        startWithPin(screen, 2001);
        assertEquals("Slide to end", swipeText(screen.get()));
        assertTrue(shows(screen.get(), "In Progress"));
    }

    @Test
    public void leavingTheJobScreenWhileARequestIsInFlight() {
        signIn(1, 5, 0, 1500f);
        // The follow-up visit is closed and the agent leaves before the reply comes.
        ActivityController<MyJobsInnerActivity> visit = openJob(todayJob(2005, false), false);
        startWithPin(visit, 2005);
        ((DetailsFragment) visit.get().getSupportFragmentManager().getFragments().get(0)).startJob();
        // The visit's close was sent by the startJob call just above; the screen is destroyed
        // before its reply is handled, and the server still records visit 9002 Completed.
        visit.pause().stop().destroy();
        idle();
        assertEquals("Completed", server.job(9002).get("status").getAsString());

        // The reschedule dates are asked for in the actions tab, then the agent leaves.
        ActivityController<MyJobsInnerActivity> job = openJob(todayJob(2001, false), false);
        View actions = null;
        for (android.support.v4.app.Fragment f : job.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof JobActionsFragment) actions = f.getView();
        }
        actions.findViewById(R.id.customer_rescheduled).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs main-looper tasks one at a time until a ProgressDialog is latest, so the dates
        // request is pending when the screen is destroyed; the test passes if that teardown and
        // the idle throw nothing.
        while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        job.pause().stop().destroy();
        idle();
    }

    @Test
    public void reserviceAndFollowupVisitsCloseWithoutCollection() {
        signIn(1, 5, 0, 1500f);
        // Each pair is a main job and its visit id; the test checks the visit's status first, then
        // the main job's.
        int[][] visits = {{2007, 9001}, {2005, 9002}};
        String[] types = {"reserviceJob", "followupJob"};
        for (int v = 0; v < visits.length; v++) {
            int mainJob = visits[v][0], visitID = visits[v][1];
            JobData visit = todayJob(mainJob, false);
            assertEquals(types[v], visit.getJobType());
            ActivityController<MyJobsInnerActivity> screen = openJob(visit, false);
            assertTrue(shows(screen.get(), String.valueOf(visitID)));
            // The start PIN used is the main job's, not the visit's.
            startWithPin(screen, mainJob);
            assertEquals("In Progress", server.job(visitID).get("status").getAsString());

            swipe(screen.get());
            // Ending a visit starts no collection screen, and the main job also becomes Completed.
            waitFor(() -> "Completed".equals(server.job(visitID).get("status").getAsString()));
            idle();
            assertNull(shadowOf(screen.get()).getNextStartedActivity());
            assertTrue(shows(screen.get(), "Completed"));
            assertEquals("Completed", server.job(mainJob).get("status").getAsString());
        }
    }

    @Test
    public void b2bJobStartsAndEndsWithAfterPicturesAndAStatus() {
        signIn(1, 5, 0, 1500f);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MyJobsInnerActivity> screen = openJob(todayJob(3001, true), true);
        MyJobsInnerActivity job = screen.get();
        assertTrue(shows(job, "HM-50231"));
        // A B2B job starts directly on the first swipe, with no PIN screen.
        swipe(job);
        Intent started = nextStarted(job);
        assertEquals("In Progress", server.job(3001).get("status").getAsString());
        screen.newIntent(started);
        idle();
        assertEquals("Slide to end", swipeText(job));

        swipe(job);
        Intent pictures = nextStarted(job);
        assertEquals(UploadAfterJobPicturesActivity.class.getName(), pictures.getComponent().getClassName());
        UploadAfterJobPicturesActivity upload = launch(pictures);
        // Only slot one's progress is awaited; with slot one empty, upload is refused with a
        // toast.
        waitForFrames(() -> !upload.findViewById(R.id.progress_image_1).isShown());
        assertTrue(upload.findViewById(R.id.text_1).isShown());
        upload.findViewById(R.id.upload_image).performClick();
        assertEquals("Please upload a new picture", ShadowToast.getTextOfLatestToast());

        upload.findViewById(R.id.first_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        takePicture(upload);
        upload.findViewById(R.id.upload_image).performClick();
        waitFor(upload::isFinishing);
        // After a new first picture the upload finishes with RESULT_OK and stores 3001after1.png
        // on the server.
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        assertNotNull(server.uploaded("/uploads/after/3001after1.png"));

        // The pictures result goes back to the job screen, which then asks for a closing status;
        // option 5 is stored as Repair completed.
        shadowOf(job).receiveResult(pictures, Activity.RESULT_OK, null);
        idle();
        Dialog status = ShadowDialog.getLatestDialog();
        ((RadioButton) status.findViewById(R.id.dialog_radio_button_5)).setChecked(true);
        status.findViewById(R.id.positive_btn).performClick();
        waitFor(() -> "Completed".equals(server.job(3001).get("status").getAsString()));
        assertEquals("Repair completed", server.job(3001).get("closingStatus").getAsString());
        idle();
        assertTrue(shows(job, "Completed"));
    }

    /** How many different arrows the image shows over three 250 ms frames. */
    private static long arrowsShown(ImageView arrow) {
        // Samples the drawable's resource id after each of three 250 ms steps and counts the
        // distinct ids, so a frozen arrow gives 1.
        return java.util.stream.IntStream.range(0, 3).map(i -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return shadowOf(arrow.getDrawable()).getCreatedFromResId();
        }).distinct().count();
    }

    /** The swipe button's arrows cycle while its screen is open and stop once it is closed. */
    @Test
    public void swipeArrowsStopWithTheirScreen() {
        signIn(1, 5, 0, 1500f);
        ActivityController<MyJobsInnerActivity> screen = openJob(todayJob(2001, false), false);
        ImageView arrow = screen.get().findViewById(R.id.first_image);
        // While the screen is open the arrow shows two different images over 750 ms; after destroy
        // and a further 300 ms it shows only one.
        assertEquals(2, arrowsShown(arrow));
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, arrowsShown(arrow));
    }

    /** Plays the camera: runs the activity the screen started and hands its photo back. */
    static void takePicture(Activity screen) {
        Intent camera = nextStarted(screen);
        // The camera activity is built from the intent the screen started and set up; its result
        // code and intent are handed back to the screen as the camera's reply.
        Activity device = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        shadowOf(screen).receiveResult(camera, shadowOf(device).getResultCode(), shadowOf(device).getResultIntent());
        idle();
    }
}
