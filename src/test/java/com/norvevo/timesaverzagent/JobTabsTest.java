/*
 * Robolectric tests of the job screen's tabs (remarks, customisations and actions) and of the
 * rate-card, free-form, team, picture and date pickers those tabs open, run against the stub
 * backend held in the inherited server field. Each test signs in, opens a job with JobTest.openJob
 * on a job fetched by JobTest.todayJob, then drives views by clicks. It checks both what the
 * screen shows and what the server stored. Helpers find a tab's fragment view by class or by
 * position, read a tab's count badge and confirm an action row's question dialog. A test that
 * swaps in a bare reply server starts a fresh BackendServer in finally, so the server field points
 * at a running backend again.
 */
package com.norvevo.timesaverzagent;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvevo.timesaverzagent.activity.AddNewCustomisationActivity;
import com.norvevo.timesaverzagent.activity.AssignToTeamActivity;
import com.norvevo.timesaverzagent.activity.MyJobsInnerActivity;
import com.norvevo.timesaverzagent.activity.SelectCustomisationActivity;
import com.norvevo.timesaverzagent.activity.UploadAfterJobPicturesActivity;
import com.norvevo.timesaverzagent.activity.UploadBeforeJobPicturesActivity;
import com.norvevo.timesaverzagent.fragment.CustomisationFragment;
import com.norvevo.timesaverzagent.fragment.JobActionsFragment;
import com.norvevo.timesaverzagent.fragment.RemarksFragment;
import com.norvevo.timesaverzagent.model.JobData;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.LocalDate;

import stubserver.BackendServer;

import static com.norvevo.timesaverzagent.JobTest.openJob;
import static com.norvevo.timesaverzagent.JobTest.takePicture;
import static com.norvevo.timesaverzagent.JobTest.todayJob;
import static com.norvevo.timesaverzagent.JobTest.waitForFrames;
import static com.norvevo.timesaverzagent.JobTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = FileImageDecoderShadow.class)
public class JobTabsTest extends AppTestCase {

    /**
     * Reads the count text in the custom view of tab number tab; tests compare it with list sizes,
     * for example "2" once a second remark is added.
     */
    private static String badge(MyJobsInnerActivity job, int tab) {
        android.support.design.widget.TabLayout tabs = job.findViewById(R.id.tabs);
        return ((TextView) tabs.getTabAt(tab).getCustomView().findViewById(R.id.tv_count)).getText().toString();
    }

    /**
     * Returns the view of the first attached fragment of the given class, for tabs whose position
     * should not matter, and fails the test with an AssertionError naming the class if none is
     * attached.
     */
    private static View page(MyJobsInnerActivity job, Class<? extends Fragment> type) {
        for (Fragment f : job.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Returns the view at this position of the fragment manager's list; the tests treat position 1
     * as the remarks tab and 2 as the customisations tab, so this depends on the order the manager
     * lists them.
     */
    private static View page(MyJobsInnerActivity job, int index) {
        return job.getSupportFragmentManager().getFragments().get(index).getView();
    }

    /** Clicks a row of the actions tab and confirms the question it asks. */
    private static void confirmAction(View actions, int row) {
        // Checking isShown first stops a hidden row from being clicked without notice; the
        // positive button is taken from the latest dialog, so the row's click must already have
        // shown an AlertDialog or the cast fails.
        View container = actions.findViewById(row);
        assertTrue(container.isShown());
        container.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirmation posted before the caller checks toasts or server
        // state.
        idle();
    }

    /**
     * Returns the newest entry of the job's actions array on the server; each step calls it right
     * after its own action, so the last entry belongs to that step, and an empty array would throw
     * on index -1.
     */
    private JsonObject lastAction(int jobID) {
        com.google.gson.JsonArray actions = server.job(jobID).getAsJsonArray("actions");
        return actions.get(actions.size() - 1).getAsJsonObject();
    }

    @Test
    public void remarkAddedShowsInTheList() {
        signIn(1, 5, 0, 1500f);
        MyJobsInnerActivity job = openJob(todayJob(2001, false), false).get();
        // The job starts with one remark on the server, so both the list and the badge read 1
        // before anything is added.
        View remarks = page(job, 1);
        ListView list = remarks.findViewById(R.id.list_view_jobs);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("1", badge(job, 1));

        // Adding a remark opens an input dialog; saving it sends the text, after which the list
        // reloads to two rows showing the text and the signed-in agent's name.
        remarks.findViewById(R.id.add_remarks).performClick();
        idle();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit_text_additional_comments)).setText("Gas stove to be moved before cleaning");
        input.findViewById(R.id.btn_save_comments).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        idle();
        assertNotNull(findText(list, "Gas stove to be moved before cleaning"));
        assertNotNull(findText(list, "Ravi Kumar"));
        assertEquals("2", badge(job, 1));
        // The server holds both remarks, so the new one was stored and not only drawn on screen.
        assertEquals(2, server.job(2001).getAsJsonArray("remarks").size());
    }

    /** Replies that succeed without a list show the tabs' empty cards, from which the first entry is added. */
    @Test
    public void repliesWithoutAListShowTheEmptyCards() throws IOException {
        signIn(1, 5, 0, 1500f);
        JobData jobData = todayJob(2001, false);
        // Every request gets this successful reply that has no data, so each tab receives a
        // success without a list.
        HttpServer bare = replyToAll("{\"status\":true,\"error\":{\"message\":{\"english\":\"\",\"hindi\":\"\"}}}");
        try {
            MyJobsInnerActivity job = openJob(jobData, false).get();
            idle();
            View remarks = page(job, RemarksFragment.class);
            // The empty card's retry button doubles as its add button, so its label must be
            // add_remarks or add_customisations rather than a retry label.
            assertEquals(job.getString(R.string.add_remarks), ((TextView) remarks.findViewById(R.id.retry_button)).getText().toString());
            assertTrue(remarks.findViewById(R.id.retry_button).isShown());
            View customisations = page(job, CustomisationFragment.class);
            assertEquals(job.getString(R.string.add_customisations), ((TextView) customisations.findViewById(R.id.retry_button)).getText().toString());
            assertTrue(customisations.findViewById(R.id.retry_button).isShown());

            // An empty rate card asks for a selection when saved.
            customisations.findViewById(R.id.retry_button).performClick();
            SelectCustomisationActivity rateCard = launch(nextStarted(job));
            waitFor(() -> rateCard.findViewById(R.id.save_customisation).isShown());
            rateCard.findViewById(R.id.save_customisation).performClick();
            waitForToast(job.getString(R.string.select_customisations_text));
        } finally {
            // The bare server is stopped and a fresh BackendServer assigned to server even when an
            // assertion fails, so the field points at a running backend after this test.
            bare.stop(0);
            server = BackendServer.start();
        }
    }

    @Test
    public void customisationsFromRateCardAndFreeFormCountInTheTotal() {
        signIn(1, 5, 0, 1500f);
        ActivityController<MyJobsInnerActivity> screen = openJob(todayJob(2002, false), false);
        MyJobsInnerActivity job = screen.get();
        // todayJob fetches the job again on each call, so its total tracks what the server stored;
        // 1498 is the starting total with one customisation.
        assertEquals(1498, todayJob(2002, false).getTotalCost());
        View tab = page(job, 2);
        ListView list = tab.findViewById(R.id.list);
        // The adapter can still be null before the first reply arrives, hence the null check ahead
        // of the count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        tab.findViewById(R.id.add_customisation).performClick();
        SelectCustomisationActivity rateCard = launch(nextStarted(job));
        waitFor(() -> rateCard.findViewById(R.id.save_customisation).isShown());
        ExpandableListView groups = rateCard.findViewById(R.id.expandable_list_view);
        // Expanding group 0 creates its child rows, so the cushion row can be found by its text
        // and its parent row used for the increment button.
        groups.expandGroup(0);
        idle();
        View cushion = findText(groups, "Cushion (set of 4)");
        View row = (View) cushion.getParent();
        // Two increments make the screen show ₹ 398, and the total later grows by exactly that:
        // 1498 + 398 = 1896.
        row.findViewById(R.id.increment).performClick();
        row.findViewById(R.id.increment).performClick();
        assertTrue(shows(rateCard, "₹ 398"));
        rateCard.findViewById(R.id.save_customisation).performClick();
        Intent saved = nextStarted(rateCard);
        assertEquals(300, saved.getIntExtra("customisationFlag", 0));
        // The rate card answers by starting the job screen with customisationFlag 300; newIntent
        // hands that intent to the open screen, which reloads the list to two rows.
        screen.newIntent(saved);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(1896, todayJob(2002, false).getTotalCost());

        tab.findViewById(R.id.add_customisation).performClick();
        SelectCustomisationActivity again = launch(nextStarted(job));
        ((Toolbar) again.findViewById(R.id.toolbar)).getMenu().findItem(R.id.add_customisation_item).getActionView().performClick();
        // The free-form screen is reached through the action view of a toolbar menu item on a
        // second rate card.
        AddNewCustomisationActivity freeForm = launch(nextStarted(again));
        ((EditText) freeForm.findViewById(R.id.customisation_total_cost)).setText("350");
        ((EditText) freeForm.findViewById(R.id.customisation_quantity)).setText("1");
        freeForm.findViewById(R.id.save_customisation).performClick();
        // Saving with cost and quantity but no title puts the error on the name field and starts
        // nothing; only after a title is set does saving return to the job screen.
        assertEquals("Please enter a customisation name",
                ((android.support.design.widget.TextInputLayout) freeForm.findViewById(R.id.name_wrapper)).getError().toString());
        assertNull(shadowOf(freeForm).getNextStartedActivity());
        ((EditText) freeForm.findViewById(R.id.customisation_title)).setText("Stain removal");
        freeForm.findViewById(R.id.save_customisation).performClick();
        screen.newIntent(nextStarted(freeForm));
        waitFor(() -> list.getAdapter().getCount() == 3);
        idle();
        assertNotNull(findText(list, "Stain removal"));
        // The free-form 350 is added: 1896 + 350 = 2246, and the badge counts three entries.
        assertEquals(2246, todayJob(2002, false).getTotalCost());
        assertEquals("3", badge(job, 2));

        View first = list.getChildAt(0);
        assertEquals("Extra sofa seat", ((TextView) first.findViewById(R.id.caption)).getText().toString());
        // The first row is the customisation the job started with; confirming its removal drops
        // the total from 2246 to 1948, a difference of 298.
        first.findViewById(R.id.remove_customisation).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        idle();
        assertEquals("Customisation deleted successfully", ShadowToast.getTextOfLatestToast());
        assertNull(findText(list, "Extra sofa seat"));
        assertEquals(1948, todayJob(2002, false).getTotalCost());

        // Once the last one is deleted the list gives way to the empty card and the badge to 0.
        for (int k = 0; k < 2; k++) {
            // Each pass removes row 0 and confirms; the idle lets the list rebuild so row 0 is the
            // next remaining entry.
            list.getChildAt(0).findViewById(R.id.remove_customisation).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        waitFor(() -> findText(tab, "No customisations added yet") != null);
        // With nothing left the list is hidden rather than shown empty, and the badge resets to 0.
        assertFalse(list.isShown());
        assertEquals("0", badge(job, 2));
    }

    @Test
    public void jobWithoutAStatusStillShowsItsActions() {
        signIn(1, 5, 0, 1500f);
        JobData data = todayJob(2001, false);
        // With a null status the helpline and assign rows must still show, while the reschedule
        // and call-customer rows stay hidden.
        data.setJobStatus(null);
        MyJobsInnerActivity job = openJob(data, false).get();
        View actions = page(job, JobActionsFragment.class);
        assertTrue(actions.findViewById(R.id.call_helpline_container).isShown());
        assertTrue(actions.findViewById(R.id.assign_to_team_container).isShown());
        assertFalse(actions.findViewById(R.id.customer_rescheduled).isShown());
        assertFalse(actions.findViewById(R.id.call_customer_container).isShown());
    }

    @Test
    public void eachActionReachesTheServerAndShowsItsReply() {
        signIn(1, 5, 0, 1500f);
        // With CALL_PHONE granted, the confirmed helpline call starts an ACTION_CALL intent at
        // once instead of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MyJobsInnerActivity job = openJob(todayJob(2001, false), false).get();
        View actions = page(job, JobActionsFragment.class);

        confirmAction(actions, R.id.call_helpline_container);
        Intent call = shadowOf(job).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01140000000", call.getDataString());

        // Calling the customer goes through the server instead: the toast names the customer and
        // the server appends a call action.
        confirmAction(actions, R.id.call_customer_container);
        waitForToast("Connecting you to Anita Desai");
        assertEquals("call", lastAction(2001).get("action").getAsString());

        confirmAction(actions, R.id.on_the_way_container);
        waitForToast("you are on the way");
        assertEquals("ontheway", lastAction(2001).get("action").getAsString());

        confirmAction(actions, R.id.reached_customer_address_container);
        waitForToast("you have reached");
        assertEquals("reached", lastAction(2001).get("action").getAsString());

        // Delay uses its own radio dialog: the third option is checked, its positive button leads
        // to a confirm AlertDialog, and the server stores the detail 30 minutes.
        actions.findViewById(R.id.delay_container).performClick();
        idle();
        Dialog delay = ShadowDialog.getLatestDialog();
        ((RadioButton) delay.findViewById(R.id.dialog_radio_button_3)).setChecked(true);
        delay.findViewById(R.id.positive_btn).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("running 30 minutes late");
        assertEquals("30 minutes", lastAction(2001).get("detail").getAsString());

        // The last three actions do not append to actions; each sets pendingAction on the job, and
        // each check shows the newest value has replaced the previous one.
        confirmAction(actions, R.id.customer_cancelled);
        waitForToast("confirm the cancellation");
        assertEquals("customer-cancelled", server.job(2001).get("pendingAction").getAsString());

        confirmAction(actions, R.id.customer_unavailable);
        waitForToast("We have informed the customer");
        assertEquals("customer-unavailable", server.job(2001).get("pendingAction").getAsString());

        confirmAction(actions, R.id.cannot_deliver_service);
        waitForToast("reassign this job");
        assertEquals("cannot-deliver-service", server.job(2001).get("pendingAction").getAsString());
    }

    @Test
    public void rescheduleMovesTheJobToTheChosenDateAndSlot() {
        signIn(1, 5, 0, 1500f);
        ActivityController<MyJobsInnerActivity> screen = openJob(todayJob(2001, false), false);
        JobActionsFragment actionsTab = null;
        // The fragment itself, not only its view, is kept because the picker is looked up in its
        // child fragment manager; the loop keeps the last match.
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof JobActionsFragment) actionsTab = (JobActionsFragment) f;
        }
        confirmAction(actionsTab.getView(), R.id.customer_rescheduled);
        // A one-element array lets the waitFor lambda store the picker it finds, since a lambda
        // cannot assign a local variable.
        final DialogFragment[] picker = new DialogFragment[1];
        final JobActionsFragment tab = actionsTab;
        waitFor(() -> (picker[0] = (DialogFragment) tab.getChildFragmentManager().findFragmentByTag("Date and Time Selection Popup")) != null);
        idle();
        RecyclerView dates = picker[0].getView().findViewById(R.id.recycler_view_date_layout);
        RecyclerView slots = picker[0].getView().findViewById(R.id.recycler_view_time_layout);
        // Date child 2 and slot child 4 are picked; the server is then expected to hold today plus
        // three days at hour 17, shown as From 05:00 PM.
        dates.getChildAt(2).performClick();
        idle();
        slots.getChildAt(4).performClick();
        idle();
        picker[0].getView().findViewById(R.id.save_booking_date_time).performClick();
        Intent moved = nextStarted(screen.get());
        // Saving the picker starts the job screen with rescheduleJobFlag 600.
        assertEquals(600, moved.getIntExtra("rescheduleJobFlag", 0));

        LocalDate date = LocalDate.now().plusDays(3);
        JsonObject stored = server.job(2001);
        assertEquals(date.toString(), stored.get("date").getAsString());
        assertEquals(17, stored.get("hour").getAsInt());
        screen.newIntent(moved);
        idle();
        // After newIntent the screen shows the intent's formattedDate followed by the slot's start
        // time.
        assertTrue(shows(screen.get(), moved.getStringExtra("formattedDate") + " From 05:00 PM"));
    }

    /** The delay and reschedule pickers, open when the screen is recreated, close and open again. */
    @Test
    public void pickerOpenAcrossARecreateClosesAndOpensAgain() {
        signIn(1, 5, 0, 1500f);
        ActivityController<MyJobsInnerActivity> screen = openJob(todayJob(2001, false), false);
        page(screen.get(), JobActionsFragment.class).findViewById(R.id.delay_container).performClick();
        idle();
        // Recreating while the delay dialog is open must leave no Delay Job Time fragment and no
        // showing dialog; clicking the row again opens a fresh one.
        screen.recreate();
        idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("Delay Job Time"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        page(screen.get(), JobActionsFragment.class).findViewById(R.id.delay_container).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_radio_button_3).isShown());

        // Dismissing the delay dialog first keeps getLatestDialog from matching it while the wait
        // below looks for the picker.
        ShadowDialog.getLatestDialog().dismiss();
        View actions = page(screen.get(), JobActionsFragment.class);
        confirmAction(actions, R.id.customer_rescheduled);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view_date_layout) != null);
        // The reschedule picker is checked the same way: gone after recreate, shown again after a
        // new confirm.
        screen.recreate();
        idle();
        View again = page(screen.get(), JobActionsFragment.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        confirmAction(again, R.id.customer_rescheduled);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view_date_layout) != null);
    }

    /** A dialog helper builds its dialogs on the screen it was made for, after another screen made one. */
    @Test
    public void dialogHelperKeepsItsOwnScreen() throws Exception {
        Activity first = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Activity second = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        com.norvevo.timesaverzagent.util.DialogUtil firstHelper = new com.norvevo.timesaverzagent.util.DialogUtil(first);
        // The second helper is built only for any effect its construction may have; firstHelper
        // must still build its dialogs on first.
        new com.norvevo.timesaverzagent.util.DialogUtil(second);
        // The delay dialog gets one option, a title, two button labels and a null listener; its
        // context wraps an activity, so the base context is compared by identity.
        Dialog dialog = firstHelper.createDelayJobTimeDialog(new String[]{"15 minutes"}, "Delayed by", "OK", "Cancel", null);
        assertSame(first, ((ContextWrapper) dialog.getContext()).getBaseContext());
    }

    /**
     * Opens a pictures screen from its row of the actions tab, takes a photo for each given slot
     * and uploads them; returns the intent that opens the screen.
     */
    private static Intent uploadPictures(MyJobsInnerActivity job, int row, int... slots) {
        // The row's click starts the pictures screen, which is then launched from that same
        // intent.
        page(job, JobActionsFragment.class).findViewById(row).performClick();
        Intent open = nextStarted(job);
        Activity upload = launch(open);
        // Waiting with frames lets loads that need a measured view finish before the slots are
        // used.
        waitForFrames(() -> upload.findViewById(R.id.text_3).isShown());
        for (int slot : slots) {
            // For each slot: tap it, press delete in the dialog it opens, then hand a camera photo
            // back with takePicture.
            upload.findViewById(slot).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
            takePicture(upload);
        }
        upload.findViewById(R.id.upload_image).performClick();
        // The screen finishing marks the upload done; the intent is returned so the caller can
        // reopen the same screen.
        waitFor(upload::isFinishing);
        return open;
    }

    /** Waits until a pictures screen has heard back about each of the three server pictures. */
    private static void waitForPictures(Activity screen) {
        // The wait ends only when all three progress views are hidden.
        waitForFrames(() -> !screen.findViewById(R.id.progress_image_1).isShown()
                && !screen.findViewById(R.id.progress_image_2).isShown() && !screen.findViewById(R.id.progress_image_3).isShown());
    }

    @Test
    public void beforePicturesComeBackOnTheirUrls() {
        signIn(1, 5, 0, 1500f);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MyJobsInnerActivity job = openJob(todayJob(2001, false), false).get();
        Intent open = uploadPictures(job, R.id.upload_before_job_pictures_container, R.id.first_image, R.id.second_image);
        assertEquals(UploadBeforeJobPicturesActivity.class.getName(), open.getComponent().getClassName());
        // Slots one and two were replaced, so only those files exist on the server under the job
        // number, and slot three has none.
        assertNotNull(server.uploaded("/uploads/before/2001before1.png"));
        assertNotNull(server.uploaded("/uploads/before/2001before2.png"));
        assertNull(server.uploaded("/uploads/before/2001before3.png"));

        // Reopening the same intent loads the stored pictures: text_1 and text_2 are hidden where
        // pictures came back and text_3 shows where none did.
        UploadBeforeJobPicturesActivity again = launch(open);
        waitForPictures(again);
        assertFalse(again.findViewById(R.id.text_1).isShown());
        assertFalse(again.findViewById(R.id.text_2).isShown());
        assertTrue(again.findViewById(R.id.text_3).isShown());
    }

    @Test
    public void afterPicturesGoOnWithoutUploadOnlyWhenAllThreeAreThere() {
        signIn(1, 5, 0, 1500f);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MyJobsInnerActivity job = openJob(todayJob(2001, false), false).get();
        // Only slots two and three get photos here, so slot one stays empty.
        Intent open = uploadPictures(job, R.id.upload_after_job_pictures_container, R.id.second_image, R.id.third_image);
        assertEquals(UploadAfterJobPicturesActivity.class.getName(), open.getComponent().getClassName());

        UploadAfterJobPicturesActivity again = launch(open);
        waitForPictures(again);
        // With slot one empty on reopening, pressing upload without a new picture is refused with
        // a toast and the screen stays open.
        assertTrue(again.findViewById(R.id.text_1).isShown());
        again.findViewById(R.id.upload_image).performClick();
        assertEquals("Please upload a new picture", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void jobAssignedToATeamMemberShowsThatMember() {
        signIn(1, 5, 0, 1500f);
        MyJobsInnerActivity job = openJob(todayJob(2001, false), false).get();
        View actions = page(job, JobActionsFragment.class);
        // The sub-agent call row is hidden until a member is assigned.
        assertFalse(actions.findViewById(R.id.call_sub_agent_container).isShown());
        confirmAction(actions, R.id.assign_to_team_container);
        Intent assign = nextStarted(job);
        assertEquals(AssignToTeamActivity.class.getName(), assign.getComponent().getClassName());

        AssignToTeamActivity team = launch(assign);
        waitFor(() -> team.findViewById(R.id.send).isShown());
        ListView members = team.findViewById(R.id.list_view);
        // Sending with no member picked is refused with a toast and nothing is stored.
        team.findViewById(R.id.send).performClick();
        assertEquals("Please select a team member", ShadowToast.getTextOfLatestToast());
        View imran = (View) findText(members, "Imran Shaikh").getParent();
        // performItemClick needs the row view and its position among the list's children; the row
        // is the parent of the text view found by the member's name.
        members.performItemClick(imran, members.indexOfChild(imran), 0);
        team.findViewById(R.id.send).performClick();
        waitFor(team::isFinishing);
        assertEquals("Job assigned to Imran Shaikh", ShadowToast.getTextOfLatestToast());
        // The server stores the chosen member's id, 102.
        assertEquals(102, server.job(2001).get("subagentID").getAsInt());

        // The team screen's result intent is passed back to the job screen, which must then show
        // the member and reveal the call row.
        shadowOf(job).receiveResult(assign, Activity.RESULT_OK, shadowOf(team).getResultIntent());
        idle();
        assertTrue(shows(job, "Imran Shaikh"));
        assertTrue(actions.findViewById(R.id.call_sub_agent_container).isShown());

        confirmAction(actions, R.id.call_sub_agent_container);
        // CALL_PHONE is not granted in this test, so confirming starts the permission request
        // intent instead of a call.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(job).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(job).getLastRequestedPermission();
        // Passing 0, PackageManager.PERMISSION_GRANTED, for the requested permission lets the held
        // call go out to the member's number.
        job.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        Intent call = shadowOf(job).getNextStartedActivity();
        assertEquals("tel:9876500102", call.getDataString());
    }
}
