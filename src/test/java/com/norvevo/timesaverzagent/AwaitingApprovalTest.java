/*
 * Drives AwaitingApprovalActivity under Robolectric against the stub server for agent 2. It covers
 * a blocked agent's day count and links, an approved agent's recharge choices, amount checks, a
 * recreate with the amount dialog open, and Paytm and card payments. Most tests set the server's
 * agent state, sign in and open the screen through open(). Payments go through enterAmount and
 * paymentSheet, and their outcome is read from the server's transaction list, the stored recharge
 * amount and the latest toast. The testPaid flags of Checkout and PaytmPGService are static and
 * shared by every test, so resetBilling clears both after each one.
 */
package com.norvevo.timesaverzagent;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvevo.timesaverzagent.activity.AwaitingApprovalActivity;
import com.norvevo.timesaverzagent.activity.DataLoadingActivity;
import com.norvevo.timesaverzagent.activity.MyPortfolioActivity;
import com.norvevo.timesaverzagent.activity.WebViewActivity;
import com.paytm.pgsdk.PaytmPGService;
import com.razorpay.Checkout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AwaitingApprovalTest extends AppTestCase {

    @After
    public void resetBilling() {
        // Only paidCardPaymentGoesOnToDataLoading sets a flag to true, but without this reset it
        // would stay true and turn later unpaid runs into paid ones.
        Checkout.testPaid = false;
        PaytmPGService.testPaid = false;
    }

    private AwaitingApprovalActivity open() {
        // The screen can finish on its own, so the wait accepts either the content layout showing
        // or the activity finishing, and each caller asserts which one it expects.
        AwaitingApprovalActivity activity = Robolectric.buildActivity(AwaitingApprovalActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.content_layout).isShown() || activity.isFinishing());
        return activity;
    }

    private static void click(View view) {
        // The click fails the test when the view is hidden instead of clicking an invisible
        // button, and the idle afterwards lets the click's queued work run before the caller
        // checks results.
        assertTrue(view.isShown());
        view.performClick();
        idle();
    }

    /** Types an amount into the recharge dialog and proceeds. */
    private static void enterAmount(AwaitingApprovalActivity activity, String amount) {
        click(activity.findViewById(R.id.btn_recharge_online));
        // The dialog is looked up by its tag, inputDialogFragment. The recreate test uses the same
        // tag to show that the dialog is gone.
        DialogFragment input = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("inputDialogFragment");
        EditText field = input.getView().findViewById(R.id.edit_text_additional_comments);
        field.setText(amount);
        click(input.getView().findViewById(R.id.btn_save_comments));
    }

    private JsonArray transactionsOf(int agentID) {
        // Reads the agent's transaction records straight from the stub server, so a test can check
        // that a payment left a record, or that refused amounts left none.
        return server.agent(agentID).getAsJsonArray("transactions");
    }

    @Test
    public void blockedAgentSeesDaysLeftWithLinksAndVideoHint() {
        // There is no setAgentState call before signing in, and the screen shows the waiting view:
        // a day count of 2 and no recharge view.
        signIn(2, 5, 1, 0f);
        AwaitingApprovalActivity activity = open();

        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_days)).getText().toString());
        assertTrue(shows(activity, "days to start work"));
        assertFalse(activity.findViewById(R.id.recharge_view).isShown());

        TextView text = activity.findViewById(R.id.tv_awaiting_desc);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The links are sorted by start position, so links[0] is the first one in the text (the
        // portfolio link) and links[1] is the second (the phone link).
        Arrays.sort(links, Comparator.comparingInt(spanned::getSpanStart));
        assertEquals(2, links.length);
        assertEquals("Complete your portfolio", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        links[0].onClick(text);
        assertEquals(MyPortfolioActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // CALL_PHONE is granted before the second link is clicked. The started intent is then
        // checked to be an ACTION_CALL to the tel: number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        links[1].onClick(text);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100200", call.getDataString());

        // Advances the main looper by 500 ms, so that work scheduled with a delay, such as the
        // video hint, has run before the hint text is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shows(activity, activity.getString(R.string.instructional_video_helper)));
        activity.findViewById(R.id.fab_view_video).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void approvedAgentWithoutBalanceSeesRechargeChoices() {
        // The server state has 0 in the third place while signIn gets 1. After opening, the stored
        // agentBlockedStatus is 0, so the screen stores the server's value over the sign-in one,
        // and the recharge view shows.
        server.setAgentState(2, 5, 0, 0f);
        signIn(2, 5, 1, 0f);
        AwaitingApprovalActivity activity = open();

        assertTrue(activity.findViewById(R.id.recharge_view).isShown());
        assertFalse(activity.findViewById(R.id.tv_days).isShown());
        assertEquals(0, prefs().getInt("agentBlockedStatus", -1));
        assertTrue(shows(activity, "Agent Support Office"));

        click(activity.findViewById(R.id.tv_what_is_recharge));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(activity.getString(R.string.what_is_recharge), page.getStringExtra("toolbarTitle"));

        click(activity.findViewById(R.id.btn_visit_office));
        assertEquals(DataLoadingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Visiting the office both starts DataLoadingActivity and finishes this screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badAmountsAreRefused() {
        server.setAgentState(2, 5, 0, 0f);
        signIn(2, 5, 0, 0f);
        AwaitingApprovalActivity activity = open();

        // Three refusals are checked in turn. An empty amount gets an alert dialog. 1000000 gets
        // the maximum-amount toast. 550 fails only the multiple-of-100 rule and gets that toast.
        // None of them creates a transaction.
        enterAmount(activity, "");
        ShadowAlertDialog alert = shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.please_enter_an_amount), alert.getMessage().toString());

        enterAmount(activity, "1000000");
        assertEquals(activity.getString(R.string.recharge_max_amount_text), ShadowToast.getTextOfLatestToast());

        enterAmount(activity, "550");
        assertEquals(activity.getString(R.string.recharge_amount_multiples_of_100), ShadowToast.getTextOfLatestToast());
        assertEquals(0, transactionsOf(2).size());
    }

    @Test
    public void amountDialogOpenAcrossARecreateClosesAndOpensAgain() {
        server.setAgentState(2, 5, 0, 0f);
        signIn(2, 5, 0, 0f);
        // A controller is used instead of open() so that the same screen can be recreated while
        // the amount dialog is showing.
        ActivityController<AwaitingApprovalActivity> screen = Robolectric.buildActivity(AwaitingApprovalActivity.class).setup();
        waitFor(() -> screen.get().findViewById(R.id.content_layout).isShown());
        click(screen.get().findViewById(R.id.btn_recharge_online));
        screen.recreate();
        AwaitingApprovalActivity activity = screen.get();
        waitFor(() -> activity.findViewById(R.id.content_layout).isShown());
        // After recreate the dialog fragment is not restored. Opening it again still validates:
        // 550 gives the multiple-of-100 toast.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("inputDialogFragment"));

        enterAmount(activity, "550");
        assertEquals(activity.getString(R.string.recharge_amount_multiples_of_100), ShadowToast.getTextOfLatestToast());
    }

    private Dialog paymentSheet(AwaitingApprovalActivity activity, String amount) {
        // A valid amount leads to a dialog of payment choices. Asserting that the Paytm option
        // exists makes a refused amount fail here, not at the later click.
        enterAmount(activity, amount);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet.findViewById(R.id.tv_paytm));
        return sheet;
    }

    @Test
    public void unpaidPaytmPaymentShowsFailureAndStays() {
        server.setAgentState(2, 5, 0, 0f);
        signIn(2, 5, 0, 0f);
        AwaitingApprovalActivity activity = open();

        // 1500 passes both amount checks. PaytmPGService.testPaid is false here, so the payment
        // does not complete.
        click(paymentSheet(activity, "1500").findViewById(R.id.tv_paytm));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // The server keeps the attempt as pending for 1500. Nothing is started and the screen
        // stays open. agentRechargeAmount still reads 0, the value given to signIn, not the 1500
        // that was tried.
        JsonObject pending = transactionsOf(2).get(0).getAsJsonObject();
        assertEquals("pending", pending.get("state").getAsString());
        assertEquals(1500, pending.get("amount").getAsInt());
        assertEquals("Transaction was not completed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals(0f, prefs().getFloat("agentRechargeAmount", -1f), 0f);
    }

    @Test
    public void paidCardPaymentGoesOnToDataLoading() {
        server.setAgentState(2, 5, 0, 0f);
        signIn(2, 5, 0, 0f);
        AwaitingApprovalActivity activity = open();

        // Setting Checkout.testPaid makes the card payment succeed; resetBilling clears it
        // afterwards.
        Checkout.testPaid = true;
        click(paymentSheet(activity, "2000").findViewById(R.id.tv_cards));

        Intent next = nextStarted(activity);
        assertEquals(DataLoadingActivity.class.getName(), next.getComponent().getClassName());
        // On success the stored recharge amount is the paid 2000, the success toast shows, and the
        // screen finishes on its way to DataLoadingActivity.
        assertEquals(2000f, prefs().getFloat("agentRechargeAmount", 0f), 0f);
        assertEquals(activity.getString(R.string.recharge_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
