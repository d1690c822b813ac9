/*
 * Robolectric tests of the five-page agent registration: personal details, skills, working days
 * and areas, documents, and bank details. Each page is a fragment in one `ViewPager`, and its Next
 * button sends the page to the server and moves the pager on. The helpers share the activity
 * controller, the current screen `reg` and the last picker request. A screen opened with
 * `openStarted` or `openPicker` is answered through `returnFrom`, and `reg` is read again after
 * every rebuild. The tests check what the server stores per page, what a reopened registration
 * shows, refusals for bad input or denied permissions, and that rotating while a request or picker
 * is open does not stall the flow.
 */
package com.norvevo.timesaverzagent;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lowagie.text.pdf.PdfReader;
import com.norvevo.timesaverzagent.activity.AwaitingApprovalActivity;
import com.norvevo.timesaverzagent.activity.ImageViewActivity;
import com.norvevo.timesaverzagent.activity.MultiSelectionListActivity;
import com.norvevo.timesaverzagent.activity.RegistrationActivity;
import com.norvevo.timesaverzagent.activity.SingleSelectionListActivity;
import com.norvevo.timesaverzagent.fragment.BankDetailsFragment;
import com.norvevo.timesaverzagent.fragment.DocumentDetailsFragment;
import com.norvevo.timesaverzagent.fragment.PersonalDetailsFragment;
import com.norvevo.timesaverzagent.fragment.SkillsFragment;
import com.norvevo.timesaverzagent.fragment.WorkingDetailsFragment;
import com.norvevo.timesaverzagent.model.SubCategoryData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends AppTestCase {

    private static final String MOBILE = "9123456780";

    /**
     * Kept so that `rotate` and `rotateThenReturnFrom` can drive the lifecycle of the same screen.
     * It is replaced whenever the screen is rebuilt.
     */
    private ActivityController<RegistrationActivity> controller;
    private RegistrationActivity reg;
    /**
     * The intent of the last screen the registration started for a result. `returnFrom` answers
     * against it, so it must be set by `openStarted` or by hand before any `returnFrom`.
     */
    private Intent pickerRequest;

    /** A new agent as a first login leaves it, with the registration opened at the given step. */
    private int freshAgentAtStep(int step) {
        // The server hands out a new agent ID for this number. `signIn` is then given the page to
        // open: in these tests 0 opens personal details, 1 skills, 3 documents and 4 bank details.
        int agentID = server.createAgent(MOBILE);
        signIn(agentID, step, 1, 0f);
        // This stored number is what the personal page shows in its mobile field, as the first
        // test asserts.
        prefs().edit().putString("agentMobileNumber", MOBILE).putString("agentType", "agent").commit();
        // `setup()` takes the screen through create, start, resume and visible, so each page
        // begins loading at once.
        controller = Robolectric.buildActivity(RegistrationActivity.class).setup();
        reg = controller.get();
        return agentID;
    }

    /** The screen is rebuilt, as on a rotation. */
    private void rotate() {
        // After `recreate()` the old activity instance is gone and a new one takes its place, so
        // `reg` must be read from the controller again.
        controller.recreate();
        reg = controller.get();
    }

    /**
     * Taps Next and rotates once the server holds what Next sent: the main looper has not run
     * meanwhile, so the reply comes to the screen the rotation left.
     */
    private void nextThenRotate(BooleanSupplier stored) throws InterruptedException {
        reg.findViewById(R.id.btn_cta_next).performClick();
        // Waits up to ten seconds on the test thread, checking every 10 ms, without calling
        // `idle()`. Running the main looper here would deliver the reply to the old screen before
        // the rotation.
        long deadline = System.currentTimeMillis() + 10000;
        while (!stored.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        rotate();
        // Only now do the queued main-thread tasks run, so the server's reply reaches the rebuilt
        // screen.
        idle();
    }

    /**
     * The screen is rebuilt, as on a rotation, while a picker is open: Android hands the picker's
     * result to the new screen before it resumes, so before any reply to the new screen's requests.
     */
    private void rotateThenReturnFrom(Activity picker) {
        Bundle state = new Bundle();
        // The bundle is filled while the old screen is torn down and then given to each creation
        // step of a new controller, following the order the system uses on a configuration change.
        controller.pause().saveInstanceState(state).stop().destroy();
        controller = Robolectric.buildActivity(RegistrationActivity.class).create(state).start().restoreInstanceState(state).postCreate(state);
        reg = controller.get();
        // The result arrives after `postCreate` but before resume, while the rebuilt screen's own
        // loads have not yet been answered.
        returnFrom(picker);
        // Resuming last lets the rebuilt page's loading replies arrive after the picked values
        // have already been handed over.
        controller.resume().visible();
    }

    /**
     * Searches the fragments held by the support fragment manager. A page the `ViewPager` has not
     * created yet fails with its class name rather than returning null.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment f : reg.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private void waitShown(Class<? extends Fragment> type, int dataViewID) {
        // A page counts as loaded once the given content view is `VISIBLE`. This is the usual wait
        // before a page is read or filled.
        waitFor(() -> page(type).findViewById(dataViewID).getVisibility() == View.VISIBLE);
    }

    private int currentPage() {
        return ((ViewPager) reg.findViewById(R.id.view_pager)).getCurrentItem();
    }

    private void next() {
        // Clicks, then runs everything already queued, so validation errors are in place when the
        // test reads the page. Server replies may still need a `waitFor`.
        reg.findViewById(R.id.btn_cta_next).performClick();
        idle();
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String error(View page, int tilID) {
        CharSequence error = ((TextInputLayout) page.findViewById(tilID)).getError();
        // A cleared error stays null rather than becoming text, so tests can check it with
        // `assertNull`.
        return error == null ? null : error.toString();
    }

    /** Opens the screen the registration just started for a result. */
    private <T extends Activity> T openStarted() {
        // `getNextStartedActivity` removes the intent from the shadow's queue, so each started
        // screen is taken exactly once. The request is kept for the later `returnFrom`.
        pickerRequest = shadowOf(reg).getNextStartedActivity();
        return launch(delivered(pickerRequest));
    }

    private <T extends Activity> T openPicker(View button) {
        button.performClick();
        return openStarted();
    }

    /** Hands the finished screen's result back to the registration, as the system would. */
    private void returnFrom(Activity started) {
        assertTrue(started.isFinishing());
        // The result is matched against `pickerRequest`, so the registration receives it under the
        // same request it started with, after going through the same `delivered` step as the
        // request.
        shadowOf(reg).receiveResult(pickerRequest, shadowOf(started).getResultCode(), delivered(shadowOf(started).getResultIntent()));
        idle();
    }

    private static List<String> rows(ListView list) {
        List<String> labels = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built by the adapter with no recycled view and its caption is read. The
            // labels therefore come from the list's own binding, not from the data objects.
            labels.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.caption)).getText().toString());
        }
        return labels;
    }

    private static void clickRow(ListView list, String label) {
        int position = rows(list).indexOf(label);
        if (position < 0) {
            fail("no row " + label + " in " + rows(list));
        }
        // `performItemClick` needs a row view, a position and an ID. The view is built fresh from
        // the adapter, so the row does not have to be on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    private static ListView pickerList(Activity picker) {
        return picker.findViewById(R.id.lv_selection);
    }

    /**
     * Upload buttons on pages with a choice dialog open it first, and the test taps `btn_delete`
     * there. Without the dialog the button starts its screen directly. Either way the started
     * screen is launched and its result handed back.
     */
    private void uploadWithCamera(int buttonID, boolean throughDialog) {
        page(DocumentDetailsFragment.class).findViewById(buttonID).performClick();
        idle();
        if (throughDialog) {
            // The latest dialog is the one the upload button just opened.
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.btn_delete).performClick();
            idle();
        }
        returnFrom(openStarted());
    }

    private void waitChecked(int checkboxID) {
        waitFor(() -> ((CheckBox) page(DocumentDetailsFragment.class).findViewById(checkboxID)).isChecked());
    }

    /**
     * Values that pass every check on the personal page. The PAN test overwrites only that field
     * afterwards.
     */
    private void fillPersonalDetails(View personal) {
        type(personal, R.id.et_full_name, "Sunil Jadhav");
        type(personal, R.id.et_email_address, "sunil.jadhav@example.com");
        type(personal, R.id.et_start_year, "2015");
        type(personal, R.id.et_pan, "ABCDE1234F");
        type(personal, R.id.et_address, "12, MG Road, Camp, Pune");
        type(personal, R.id.et_pin_code, "411001");
    }

    /**
     * The account number is typed identically twice. The bank test shows that a mismatch is
     * refused.
     */
    private void fillBankDetails(View bank) {
        type(bank, R.id.et_account_holder_name, "Sunil Jadhav");
        type(bank, R.id.et_ifsc_code, "UTIB0000058");
        type(bank, R.id.et_account_number, "123456789012");
        type(bank, R.id.et_repeat_account_number, "123456789012");
    }

    @Test
    public void freshAgentRegistersInFiveStepsThenAwaitsApproval() throws Exception {
        // Camera and storage are granted up front, so no permission prompt is queued ahead of the
        // camera and gallery intents this test takes from the queue.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        int agentID = freshAgentAtStep(0);

        // 1. Personal details, city and language from the lists.
        waitShown(PersonalDetailsFragment.class, R.id.data_view);
        View personal = page(PersonalDetailsFragment.class);
        assertEquals(MOBILE, text(personal, R.id.et_mobile_number));
        fillPersonalDetails(personal);
        SingleSelectionListActivity cities = openPicker(personal.findViewById(R.id.btn_city));
        // The city list comes back in server order. The picked city and language must be stored as
        // 2 and 2, as asserted after Next.
        assertEquals(List.of("Mumbai", "Pune", "Bengaluru"), rows(pickerList(cities)));
        clickRow(pickerList(cities), "Pune");
        returnFrom(cities);
        assertEquals("Pune", text(personal, R.id.tv_selected_city));
        SingleSelectionListActivity languages = openPicker(personal.findViewById(R.id.btn_language));
        clickRow(pickerList(languages), reg.getString(R.string.hindi));
        returnFrom(languages);
        // Next sends the page, and the pager reaches page 1 only once the server has taken it.
        // That is why the wait comes before the stored fields are read.
        next();
        waitFor(() -> currentPage() == 1);
        JsonObject agent = server.agent(agentID);
        assertEquals("Sunil Jadhav", agent.get("agentName").getAsString());
        assertEquals(2, agent.get("agentCity").getAsInt());
        assertEquals(2, agent.get("agentLanguage").getAsInt());
        assertEquals("ABCDE1234F", agent.get("agentsPANNumber").getAsString());
        assertEquals(411001, agent.get("agentPinCode").getAsInt());

        // 2. Skills offered in Pune: select all of one category, one skill of another.
        waitShown(SkillsFragment.class, R.id.cv_skills);
        ListView categories = page(SkillsFragment.class).findViewById(R.id.lv_skills);
        assertEquals(List.of("Cleaning", "Pest Control", "Repairs & Installation"), rows(categories));
        // Saving this category with nothing ticked is refused with a toast and its picker stays
        // open. The test then leaves it and opens the next category from the skills list.
        clickRow(categories, "Repairs & Installation");
        MultiSelectionListActivity repairs = openStarted();
        assertEquals(List.of("Bed Assembly", "Wardrobe Assembly"), rows(pickerList(repairs)));
        repairs.findViewById(R.id.btn_cta_save).performClick();
        assertEquals(reg.getString(R.string.multi_select_error), ShadowToast.getTextOfLatestToast());
        assertFalse(repairs.isFinishing());
        clickRow(categories, "Pest Control");
        MultiSelectionListActivity pests = openStarted();
        // Lets the picker bind its rows before select-all is tapped.
        idle();
        pests.findViewById(R.id.checkbox_select_all).performClick();
        pests.findViewById(R.id.btn_cta_save).performClick();
        returnFrom(pests);
        clickRow(categories, "Cleaning");
        MultiSelectionListActivity cleaning = openStarted();
        clickRow(pickerList(cleaning), "Kitchen Deep Cleaning");
        cleaning.findViewById(R.id.btn_cta_save).performClick();
        returnFrom(cleaning);
        // After both picks, one category shows the plural label for two skills and the other the
        // singular label for one.
        assertTrue(shows(reg, "2 " + reg.getString(R.string.skills_selected)));
        assertTrue(shows(reg, "1 " + reg.getString(R.string.skill_selected)));
        next();
        waitFor(() -> currentPage() == 2);
        // The server holds exactly three skill IDs, matching the two-plus-one picks and no
        // category rows.
        assertEquals("[112,211,212]", server.agent(agentID).get("skills").toString());

        // 3. Working days (select all) and areas (found by search).
        waitShown(WorkingDetailsFragment.class, R.id.cv_working_details);
        View working = page(WorkingDetailsFragment.class);
        MultiSelectionListActivity days = openPicker(working.findViewById(R.id.btn_available_days));
        // The days picker hides its search box; the areas picker below shows one.
        assertEquals(View.GONE, days.findViewById(R.id.search_container).getVisibility());
        idle();
        days.findViewById(R.id.checkbox_select_all).performClick();
        days.findViewById(R.id.btn_cta_save).performClick();
        returnFrom(days);
        assertEquals("7 " + reg.getString(R.string.days_selected), text(working, R.id.available_days_value));
        MultiSelectionListActivity areas = openPicker(working.findViewById(R.id.btn_working_areas));
        assertEquals(View.VISIBLE, areas.findViewById(R.id.search_container).getVisibility());
        assertEquals(11, rows(pickerList(areas)).size());
        ((EditText) areas.findViewById(R.id.search_text)).setText(" NAGAR ");
        waitFor(() -> rows(pickerList(areas)).size() == 3);
        clickRow(pickerList(areas), "Kalyani Nagar");
        ((EditText) areas.findViewById(R.id.search_text)).setText("xyz");
        // A query with no match shows the no-results view. The clear icon brings back all eleven
        // rows, and the earlier pick survives, since two areas are counted on return.
        waitFor(() -> areas.findViewById(R.id.tv_no_results).getVisibility() == View.VISIBLE);
        areas.findViewById(R.id.clear_icon).performClick();
        waitFor(() -> rows(pickerList(areas)).size() == 11);
        clickRow(pickerList(areas), "Baner");
        areas.findViewById(R.id.btn_cta_save).performClick();
        returnFrom(areas);
        assertEquals("2 " + reg.getString(R.string.areas_selected), text(working, R.id.working_areas_value));
        next();
        waitFor(() -> currentPage() == 3);
        agent = server.agent(agentID);
        // Select-all on days stores seven values.
        assertEquals("[1,2,3,4,5,6,7]", agent.get("days").toString());
        assertEquals("[10,12]", agent.get("areas").toString());

        // 4. Documents: photo from the square camera, address proof and PAN taken with the camera
        // (sent as PDFs), cheque from the gallery; the sample cheque opens in the image viewer.
        waitShown(DocumentDetailsFragment.class, R.id.cv_document_details);
        View documents = page(DocumentDetailsFragment.class);
        // The sample cheque opens the image viewer. It must show its image with a drawable set and
        // hide its loader.
        documents.findViewById(R.id.btn_view_cancelled_cheque_example).performClick();
        ImageViewActivity sample = launch(shadowOf(reg).getNextStartedActivity());
        assertEquals(View.VISIBLE, sample.findViewById(R.id.image_view).getVisibility());
        assertEquals(View.GONE, sample.findViewById(R.id.loader).getVisibility());
        assertTrue(((ImageView) sample.findViewById(R.id.image_view)).getDrawable() != null);

        uploadWithCamera(R.id.btn_upload_profile_picture, false);
        waitChecked(R.id.checkbox_profile_picture);
        uploadWithCamera(R.id.btn_upload_address_proof, true);
        waitChecked(R.id.checkbox_address_proof);
        uploadWithCamera(R.id.btn_upload_pan_card, true);
        waitChecked(R.id.checkbox_pan_card_photo);
        // The cheque uses the dialog's `btn_edit`, whose intent is `ACTION_PICK`. The test answers
        // it by hand with a file URI instead of launching a screen.
        documents.findViewById(R.id.btn_upload_cheque).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit).performClick();
        pickerRequest = shadowOf(reg).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pickerRequest.getAction());
        // The picked file holds the bytes of the photo the server already stored, so the gallery
        // pick is a real image.
        String photoUrl = server.agent(agentID).getAsJsonObject("documents").getAsJsonObject("photo").get("url").getAsString();
        java.io.File picked = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "cheque.jpg");
        java.nio.file.Files.write(picked.toPath(), server.uploaded(photoUrl));
        shadowOf(reg).receiveResult(pickerRequest, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        waitChecked(R.id.checkbox_cancelled_cheque_photo);
        next();
        waitFor(() -> currentPage() == 4);
        JsonObject stored = server.agent(agentID).getAsJsonObject("documents");
        byte[] photo = server.uploaded(stored.getAsJsonObject("photo").get("url").getAsString());
        // Checks the photo upload against the JPEG start marker. Each camera proof instead must be
        // a PDF of one page.
        assertEquals((byte) 0xFF, photo[0]);
        assertEquals((byte) 0xD8, photo[1]);
        for (String proof : new String[]{"address", "id"}) {
            byte[] pdf = server.uploaded(stored.getAsJsonObject(proof).get("url").getAsString());
            assertEquals("%PDF", new String(pdf, 0, 4, "US-ASCII"));
            assertEquals(1, new PdfReader(pdf).getNumberOfPages());
        }
        assertTrue(stored.getAsJsonObject("cheque").get("status").getAsBoolean());
        // No GST certificate was uploaded and Next still moved on, so the page goes ahead without
        // it.
        assertFalse(stored.has("gstcertificate"));

        // 5. Bank details with the IFSC look-up, then awaiting approval.
        waitShown(BankDetailsFragment.class, R.id.cv_bank_details);
        View bank = page(BankDetailsFragment.class);
        fillBankDetails(bank);
        next();
        // The last Next starts the awaiting-approval screen and finishes registration. The server
        // and the shared preferences must both record step 5, with the login flags set.
        assertEquals(AwaitingApprovalActivity.class.getName(), nextStarted(reg).getComponent().getClassName());
        assertTrue(reg.isFinishing());
        agent = server.agent(agentID);
        assertEquals(5, agent.get("registrationStep").getAsInt());
        assertEquals("Axis Bank", agent.getAsJsonObject("bank").get("bankName").getAsString());
        assertEquals("123456789012", agent.getAsJsonObject("bank").get("accountNumber").getAsString());
        assertEquals(5, prefs().getInt("agentRegistrationStep", 0));
        assertTrue(prefs().getBoolean("agentRegistered", false));
        assertTrue(prefs().getBoolean("LoggedIn", false));

        // Reopened, each step shows what was stored.
        reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        waitShown(PersonalDetailsFragment.class, R.id.data_view);
        personal = page(PersonalDetailsFragment.class);
        assertEquals("Sunil Jadhav", text(personal, R.id.et_full_name));
        assertEquals("Pune", text(personal, R.id.tv_selected_city));
        assertEquals(reg.getString(R.string.hindi), text(personal, R.id.tv_selected_language));
        assertEquals("ABCDE1234F", text(personal, R.id.et_pan));
        assertEquals("411001", text(personal, R.id.et_pin_code));
        waitShown(SkillsFragment.class, R.id.cv_skills);
        assertTrue(shows(reg, "2 " + reg.getString(R.string.skills_selected)));
        waitShown(WorkingDetailsFragment.class, R.id.cv_working_details);
        assertEquals("2 " + reg.getString(R.string.areas_selected), text(page(WorkingDetailsFragment.class), R.id.working_areas_value));
        waitShown(DocumentDetailsFragment.class, R.id.cv_document_details);
        assertTrue(((CheckBox) page(DocumentDetailsFragment.class).findViewById(R.id.checkbox_pan_card_photo)).isChecked());
        assertFalse(((CheckBox) page(DocumentDetailsFragment.class).findViewById(R.id.checkbox_gst_certificate_photo)).isChecked());
        waitShown(BankDetailsFragment.class, R.id.cv_bank_details);
        assertEquals("UTIB0000058", text(page(BankDetailsFragment.class), R.id.et_ifsc_code));
        assertEquals("123456789012", text(page(BankDetailsFragment.class), R.id.et_repeat_account_number));
    }

    @Test
    public void personalDetailsWithABadPanAreNotSent() {
        int agentID = freshAgentAtStep(0);
        waitShown(PersonalDetailsFragment.class, R.id.data_view);
        View personal = page(PersonalDetailsFragment.class);
        fillPersonalDetails(personal);
        // Ten characters like the valid value, but the last one is a digit instead of a letter.
        type(personal, R.id.et_pan, "ABCDE12345");
        next();
        // Only the PAN field shows an error, the pager stays on page 0, and the server still has
        // step 0 and no name, so nothing was sent.
        assertEquals(reg.getString(R.string.pan_error), error(personal, R.id.til_pan));
        assertNull(error(personal, R.id.til_full_name));
        assertEquals(0, currentPage());
        assertEquals(0, server.agent(agentID).get("registrationStep").getAsInt());
        assertFalse(server.agent(agentID).has("agentName"));
        // Retyping clears the error straight away, without Next, and the lower-case value raises
        // none.
        type(personal, R.id.et_pan, "abcde1234f");
        assertNull(error(personal, R.id.til_pan));
    }

    @Test
    public void emptyChoicesAndMissingDocumentsAreRefused() {
        // Opens on the skills page. Later pages are reached by setting the pager directly, because
        // Next is refused on each one.
        int agentID = freshAgentAtStep(1);
        waitShown(SkillsFragment.class, R.id.cv_skills);
        next();
        assertEquals(reg.getString(R.string.skills_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, currentPage());

        ((ViewPager) reg.findViewById(R.id.view_pager)).setCurrentItem(2);
        waitShown(WorkingDetailsFragment.class, R.id.cv_working_details);
        next();
        assertEquals(reg.getString(R.string.available_days_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, currentPage());

        ((ViewPager) reg.findViewById(R.id.view_pager)).setCurrentItem(3);
        waitShown(DocumentDetailsFragment.class, R.id.cv_document_details);
        next();
        assertEquals(reg.getString(R.string.document_error), ShadowToast.getTextOfLatestToast());
        assertEquals(3, currentPage());
        // None of the refused pages changed the stored step.
        assertEquals(0, server.agent(agentID).get("registrationStep").getAsInt());
    }

    private ListView skills() {
        return page(SkillsFragment.class).findViewById(R.id.lv_skills);
    }

    /**
     * Returns the picker already finished but not yet answered, so the caller decides whether its
     * result arrives before or after a rotation.
     */
    private MultiSelectionListActivity pickKitchenCleaning() {
        clickRow(skills(), "Cleaning");
        MultiSelectionListActivity cleaning = openStarted();
        clickRow(pickerList(cleaning), "Kitchen Deep Cleaning");
        cleaning.findViewById(R.id.btn_cta_save).performClick();
        return cleaning;
    }

    /**
     * Like `pickKitchenCleaning`, leaves the result for the caller to hand back. Rows are bound
     * with `idle()` before select-all is tapped.
     */
    private MultiSelectionListActivity pickAll(int buttonID) {
        MultiSelectionListActivity picker = openPicker(page(WorkingDetailsFragment.class).findViewById(buttonID));
        idle();
        picker.findViewById(R.id.checkbox_select_all).performClick();
        picker.findViewById(R.id.btn_cta_save).performClick();
        return picker;
    }

    @Test
    public void rotatingWhileAStepIsSentOrPickedKeepsTheRegistrationGoing() throws Exception {
        int agentID = freshAgentAtStep(0);
        waitShown(PersonalDetailsFragment.class, R.id.data_view);
        fillPersonalDetails(page(PersonalDetailsFragment.class));
        // Rotates after the server has stored the page but before the screen has had the reply.
        // The rebuilt personal page must load again, and a second Next must still move on.
        nextThenRotate(() -> server.agent(agentID).has("agentName"));
        waitShown(PersonalDetailsFragment.class, R.id.data_view);
        next();
        waitFor(() -> currentPage() == 1);

        // A pick that comes back to the rebuilt screen before its skills have loaded again.
        waitShown(SkillsFragment.class, R.id.cv_skills);
        // The first pick comes back to the rebuilt screen before its skills reload. The test then
        // picks again and returns normally, and the server must end up with a single skill.
        rotateThenReturnFrom(pickKitchenCleaning());
        waitShown(SkillsFragment.class, R.id.cv_skills);
        returnFrom(pickKitchenCleaning());
        nextThenRotate(() -> server.agent(agentID).getAsJsonArray("skills").size() == 1);
        waitShown(SkillsFragment.class, R.id.cv_skills);
        next();
        waitFor(() -> currentPage() == 2);

        waitShown(WorkingDetailsFragment.class, R.id.cv_working_details);
        // The same check for the days picker, followed by normal days and areas picks. Step 3 on
        // the server marks the working page as stored.
        rotateThenReturnFrom(pickAll(R.id.btn_available_days));
        waitShown(WorkingDetailsFragment.class, R.id.cv_working_details);
        returnFrom(pickAll(R.id.btn_available_days));
        returnFrom(pickAll(R.id.btn_working_areas));
        nextThenRotate(() -> server.agent(agentID).get("registrationStep").getAsInt() == 3);
        waitShown(WorkingDetailsFragment.class, R.id.cv_working_details);
        next();
        waitFor(() -> currentPage() == 3);
        // Seven stored days show that the select-all pick survived the rotation.
        assertEquals(7, server.agent(agentID).getAsJsonArray("days").size());
    }

    @Test
    public void rotatingWhileDocumentsOrBankDetailsAreSentKeepsTheRegistrationGoing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        int agentID = freshAgentAtStep(3);
        waitShown(DocumentDetailsFragment.class, R.id.cv_document_details);
        uploadWithCamera(R.id.btn_upload_profile_picture, false);
        uploadWithCamera(R.id.btn_upload_address_proof, true);
        uploadWithCamera(R.id.btn_upload_pan_card, true);
        // Here the cheque goes through the dialog's camera button, unlike the gallery pick in the
        // first test.
        uploadWithCamera(R.id.btn_upload_cheque, true);
        waitChecked(R.id.checkbox_cancelled_cheque_photo);
        nextThenRotate(() -> server.agent(agentID).get("registrationStep").getAsInt() == 4);
        waitChecked(R.id.checkbox_cancelled_cheque_photo);
        next();
        waitFor(() -> currentPage() == 4);

        waitShown(BankDetailsFragment.class, R.id.cv_bank_details);
        View bank = page(BankDetailsFragment.class);
        fillBankDetails(bank);
        // Next is tapped and the screen rotated with no wait for the server. The typed values must
        // survive, and a second Next must finish the registration.
        reg.findViewById(R.id.btn_cta_next).performClick();
        rotate();
        idle();
        waitShown(BankDetailsFragment.class, R.id.cv_bank_details);
        assertEquals("123456789012", text(page(BankDetailsFragment.class), R.id.et_repeat_account_number));
        next();
        assertEquals(AwaitingApprovalActivity.class.getName(), nextStarted(reg).getComponent().getClassName());
        assertEquals(5, server.agent(agentID).get("registrationStep").getAsInt());
    }

    /** Answers the last permission prompt with a refusal. */
    private void denyPermission() {
        // Robolectric records a permission request as a started intent with this action. Answering
        // it with the asked names and `PERMISSION_DENIED` is the result the system would deliver.
        Intent prompt = shadowOf(reg).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", prompt.getAction());
        String[] asked = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(reg).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        idle();
    }

    @Test
    public void refusedPermissionsOpenNoCameraOrGallery() {
        freshAgentAtStep(3);
        waitShown(DocumentDetailsFragment.class, R.id.cv_document_details);
        View documents = page(DocumentDetailsFragment.class);
        documents.findViewById(R.id.btn_upload_profile_picture).performClick();
        denyPermission();
        // Both dialog buttons must ask for permission again and stop when it is refused.
        for (int action : new int[]{R.id.btn_delete, R.id.btn_edit}) {
            documents.findViewById(R.id.btn_upload_address_proof).performClick();
            idle();
            ShadowDialog.getLatestDialog().findViewById(action).performClick();
            denyPermission();
        }
        // After all three refusals, no camera or gallery intent is queued.
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    /** Native graphics, as on a phone: a file that is no picture decodes to no bitmap. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aProofThatIsNoPictureIsNotSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        int agentID = freshAgentAtStep(3);
        waitShown(DocumentDetailsFragment.class, R.id.cv_document_details);
        page(DocumentDetailsFragment.class).findViewById(R.id.btn_upload_address_proof).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit).performClick();
        pickerRequest = shadowOf(reg).getNextStartedActivity();
        java.io.File picked = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.jpg");
        // Plain text saved under an image name decodes to no bitmap under native graphics. The
        // proof must stay unticked and unstored, and a dialog must still be showing.
        java.nio.file.Files.write(picked.toPath(), "shopping list".getBytes("US-ASCII"));
        shadowOf(reg).receiveResult(pickerRequest, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        idle();
        assertFalse(((CheckBox) page(DocumentDetailsFragment.class).findViewById(R.id.checkbox_address_proof)).isChecked());
        assertFalse(server.agent(agentID).getAsJsonObject("documents").has("address"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bankDetailsNeedMatchingNumbersAndAKnownIfsc() {
        int agentID = freshAgentAtStep(4);
        waitShown(BankDetailsFragment.class, R.id.cv_bank_details);
        View bank = page(BankDetailsFragment.class);
        type(bank, R.id.et_account_holder_name, "Sunil Jadhav");
        // The first Next is stopped by the mismatched repeat number. The second one fails the IFSC
        // look-up instead.
        type(bank, R.id.et_ifsc_code, "ABCD0123456");
        type(bank, R.id.et_account_number, "123456789012");
        type(bank, R.id.et_repeat_account_number, "123456789021");
        next();
        assertEquals(reg.getString(R.string.repeat_account_number_error), error(bank, R.id.til_repeat_account_number));

        type(bank, R.id.et_repeat_account_number, "123456789012");
        assertNull(error(bank, R.id.til_repeat_account_number));
        next();
        // The IFSC error comes back from a look-up, so the test waits for it. After that no dialog
        // is showing, nothing is started, the screen stays open and no bank record is stored.
        waitFor(() -> reg.getString(R.string.ifsc_code_error).equals(error(bank, R.id.til_ifsc_code)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(reg).getNextStartedActivity());
        assertFalse(reg.isFinishing());
        assertFalse(server.agent(agentID).has("bank"));
        assertEquals(0, server.agent(agentID).get("registrationStep").getAsInt());
    }

    @Test
    public void selectAllInAnEmptyPickerKeepsItOpen() {
        // An empty list is handed straight to the picker. Select-all then picks nothing, so saving
        // is refused just like an empty pick.
        Intent empty = new Intent(RuntimeEnvironment.getApplication(), MultiSelectionListActivity.class)
                .putExtra("activityTitle", "Select Skills")
                .putParcelableArrayListExtra("selectableListItems", new ArrayList<SubCategoryData>());
        MultiSelectionListActivity picker = launch(delivered(empty));
        idle();
        picker.findViewById(R.id.checkbox_select_all).performClick();
        picker.findViewById(R.id.btn_cta_save).performClick();
        assertEquals(picker.getString(R.string.multi_select_error), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }
}
