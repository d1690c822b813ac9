/*
 * Tests the recharge section of HomeActivity: the balance summary, amount checks, paid and unpaid
 * checkouts, a reply that arrives after a rotation, and the transaction list split into four tabs.
 * openRecharge signs in, passes through the data-loading screen and selects the recharge tab, and
 * it must run first because the other helpers read the home field it sets. Payment results come
 * from the testPaid flags on the two checkout classes, and the server's transaction list is
 * checked directly.
 */
package com.norvevo.timesaverzagent;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.norvevo.timesaverzagent.activity.AllTransactionsActivity;
import com.norvevo.timesaverzagent.activity.DataLoadingActivity;
import com.norvevo.timesaverzagent.activity.HomeActivity;
import com.norvevo.timesaverzagent.fragment.RechargeFragment;
import com.paytm.pgsdk.PaytmPGService;
import com.razorpay.Checkout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RechargeTest extends AppTestCase {

    /**
     * The controller is kept so tests can pause, resume or recreate the same HomeActivity later.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @After
    public void resetBilling() {
        // These flags are static, so they are reset after each test; a paid setting would
        // otherwise carry into the next one.
        Checkout.testPaid = false;
        PaytmPGService.testPaid = false;
    }

    /** Agent 1 through data loading to HomeActivity's recharge section. */
    private void openRecharge() {
        signIn(1, 5, 0, 1500f);
        // HomeActivity is started with the intent the data-loading screen issues, so it receives
        // the extras that screen prepares.
        Intent next = nextStarted(Robolectric.buildActivity(DataLoadingActivity.class).setup().get());
        controller = Robolectric.buildActivity(HomeActivity.class, next).setup();
        home = controller.get();
        TabLayout tabs = home.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tabs are matched by their tag against the recharge string, not by position.
            if (home.getString(R.string.recharge).equals(tabs.getTabAt(i).getTag())) {
                tabs.getTabAt(i).select();
            }
        }
        waitFor(() -> home.findViewById(R.id.recharge_container) != null && home.findViewById(R.id.recharge_container).isShown());
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void rechargeNow(String amount) {
        ((EditText) home.findViewById(R.id.recharge_amount)).setText(amount);
        home.findViewById(R.id.recharge_now_badge).performClick();
        // The click's result, a toast or the payment sheet, is read only after the main looper has
        // been drained.
        idle();
    }

    private void pay(String amount, int method) {
        rechargeNow(amount);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(method).performClick();
        idle();
    }

    private int pendingTransactions() {
        int pending = 0;
        for (JsonElement t : server.agent(1).getAsJsonArray("transactions")) {
            // Sums the amounts of transactions whose state is "pending"; for example, one unpaid
            // 3000 payment gives 3000.
            if ("pending".equals(t.getAsJsonObject().get("state").getAsString())) pending += t.getAsJsonObject().get("amount").getAsInt();
        }
        return pending;
    }

    @Test
    public void summaryFollowsTransactionsAndUnpaidPaymentShowsFailure() {
        openRecharge();
        // The starting balance is ₹1500, nothing is pending, and ₹1500 is completed.
        assertEquals("₹1500", text(R.id.current_balance_value));
        assertEquals("₹0", text(R.id.pending_amount_value));
        assertEquals("₹1500", text(R.id.completed_amount_value));

        pay("3000", R.id.tv_cards);
        // With testPaid false, the card checkout ends unpaid, yet the server keeps a pending 3000
        // transaction and the amount stays in the field.
        waitFor(() -> "Payment was not completed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3000, pendingTransactions());
        assertEquals("3000", text(R.id.recharge_amount));

        ((RechargeFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_container)).onRefresh();
        // After the refresh the pending figure shows ₹3000 while the balance stays ₹1500, so
        // pending money does not count toward the balance.
        waitFor(() -> "₹3000".equals(text(R.id.pending_amount_value)));
        assertEquals("₹1500", text(R.id.current_balance_value));
    }

    @Test
    public void badAmountsAreRefused() {
        openRecharge();
        rechargeNow("");
        // An empty amount, one above the maximum and 2550, which is not a multiple of 100, are
        // each refused with their own toast, and no payment sheet opens.
        assertEquals(home.getString(R.string.recharge_amount_empty_check), ShadowToast.getTextOfLatestToast());
        rechargeNow("1000000");
        assertEquals(home.getString(R.string.recharge_max_amount_text), ShadowToast.getTextOfLatestToast());
        rechargeNow("2550");
        assertEquals(home.getString(R.string.recharge_amount_multiples_of_100), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        home.findViewById(R.id.button_2500).performClick();
        assertEquals("2500", text(R.id.recharge_amount));
        home.findViewById(R.id.recharge_now_badge).performClick();
        // The 2500 preset passes every check, so the sheet with its payment options opens, and
        // opening it alone records no transaction.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_paytm));
        assertEquals(0, pendingTransactions());
    }

    @Test
    public void paidPaymentsRefreshTheSummary() {
        openRecharge();
        Checkout.testPaid = true;
        home.findViewById(R.id.button_1000).performClick();
        pay(text(R.id.recharge_amount), R.id.tv_cards);
        // The static success flag shows that the card payment finished; the pause and resume cycle
        // then runs before the new figure is awaited.
        waitFor(() -> HomeActivity.razorPaySuccess);
        controller.pause().resume();
        // A paid ₹1000 still appears under pending, and the amount field is cleared after a
        // success.
        waitFor(() -> "₹1000".equals(text(R.id.pending_amount_value)));
        assertEquals(home.getString(R.string.recharge_successful), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.recharge_amount));

        PaytmPGService.testPaid = true;
        pay("2000", R.id.tv_paytm);
        // The paid ₹2000 through the second method adds to the earlier ₹1000, giving ₹3000
        // pending.
        waitFor(() -> "₹3000".equals(text(R.id.pending_amount_value)));
        assertEquals("", text(R.id.recharge_amount));
    }

    @Test
    public void aTransactionReplyAfterARotationIsDropped() {
        openRecharge();
        rechargeNow("0");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cards).performClick();
        // The activity is recreated between the payment click and the transaction reply; after
        // idling, no pending amount may be recorded.
        controller.recreate();
        home = controller.get();
        idle();
        assertEquals(0, pendingTransactions());
    }

    private View page(ViewPager pager, int position) {
        // instantiateItem returns the fragment for that position, whose view may still be null
        // until it is created.
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return fragment.getView();
    }

    @Test
    public void viewAllSplitsTransactionsIntoFourTabs() {
        openRecharge();
        home.findViewById(R.id.view_all_transactions).performClick();
        Intent next = nextStarted(home);
        assertEquals(AllTransactionsActivity.class.getName(), next.getComponent().getClassName());
        // The current balance of 1500 is passed to the list screen as an intent extra.
        assertEquals(1500, next.getIntExtra("currentBalance", 0));

        ActivityController<AllTransactionsActivity> screen = Robolectric.buildActivity(AllTransactionsActivity.class, next).setup();
        AllTransactionsActivity all = screen.get();
        ViewPager pager = tabsShown(all);
        assertEquals(4, ((TabLayout) all.findViewById(R.id.tabs)).getTabCount());

        // Tab 0 holds the ₹2500 entry, tab 1 is empty of pending entries, tab 2 has the service
        // fee, and tab 3 has the penalty, which must not also appear in tab 2.
        assertNotNull(findText(page(pager, 0), "₹2500"));
        assertNotNull(findText(page(pager, 1), "No pending transactions"));
        assertNotNull(findText(page(pager, 2), "Service fee for job 2005"));
        assertNotNull(findText(page(pager, 3), "Late arrival penalty"));
        assertNull(findText(page(pager, 2), "Late arrival penalty"));

        // A payment left pending, then the screen recreated: the tabs show the fresh fetch.
        pay("3000", R.id.tv_cards);
        screen.recreate();
        ViewPager again = tabsShown(screen.get());
        assertNotNull(findText(page(again, 1), "₹3000"));
        assertNotNull(findText(page(again, 0), "₹2500"));
    }

    private ViewPager tabsShown(AllTransactionsActivity all) {
        waitFor(() -> all.findViewById(R.id.view_all_transactions_container).isShown());
        ViewPager pager = all.findViewById(R.id.view_pager);
        // Waits until even the last tab's page has a view, so every page can be searched.
        waitFor(() -> page(pager, 3) != null);
        return pager;
    }
}
