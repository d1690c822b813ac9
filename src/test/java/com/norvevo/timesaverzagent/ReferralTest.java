/*
 * Robolectric tests of the two referral screens. Each test signs in, opens a screen, fills in the
 * name and mobile number and taps submit. It then checks the toast, whether the screen is
 * finishing, and what `server.agent(1)` holds in its `referredAgents` or `referredCustomers`
 * array. A second referral with the same number must be refused with a toast, leave the screen
 * open and keep the stored count at one. The agent screen also needs a category, a name and a
 * ten-digit number before anything is stored.
 */
package com.norvevo.timesaverzagent;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvevo.timesaverzagent.activity.ReferAgentActivity;
import com.norvevo.timesaverzagent.activity.ReferCustomerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ReferralTest extends AppTestCase {

    /**
     * Signs in before building the intent, so the screen starts with a session already in place.
     * Every test here uses the same `signIn` arguments, so all referrals are stored under agent 1.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        signIn(1, 5, 0, 1500f);
        return launch(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private static ReferAgentActivity openReferAgent() {
        ReferAgentActivity refer = open(ReferAgentActivity.class);
        // Returns only once the submit button is shown, so the form is filled only after the
        // screen has finished setting itself up.
        waitFor(() -> refer.findViewById(R.id.submit).isShown());
        return refer;
    }

    /**
     * Compares each adapter item with `equals`, so the label must match exactly. An unknown label
     * fails the test instead of quietly leaving the placeholder at position 0 selected.
     */
    private static void selectCategory(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no category " + name);
    }

    private static void fill(Activity screen, String name, String mobile) {
        ((EditText) screen.findViewById(R.id.name)).setText(name);
        ((EditText) screen.findViewById(R.id.mobile_number)).setText(mobile);
        screen.findViewById(R.id.submit).performClick();
    }

    /**
     * `String.valueOf` turns a missing toast into the text "null", so the comparison never throws
     * while no toast has appeared yet.
     */
    private static void waitForToast(String text) {
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void agentReferredOnlyOnce() {
        ReferAgentActivity refer = openReferAgent();
        Spinner categories = refer.findViewById(R.id.spinner_categories);
        assertEquals("Select Category", categories.getItemAtPosition(0));
        selectCategory(categories, "Termite Control");
        fill(refer, "Vikas Rane", "9811122233");
        waitForToast(refer.getString(R.string.agent_referred_successfully));
        assertTrue(refer.isFinishing());
        // The first referral must be stored once, with the selected category's ID and the number
        // as typed.
        JsonArray referred = server.agent(1).getAsJsonArray("referredAgents");
        assertEquals(1, referred.size());
        JsonObject referral = referred.get(0).getAsJsonObject();
        assertEquals(22, referral.get("categoryID").getAsInt());
        assertEquals("9811122233", referral.get("mobile").getAsString());

        // The name and category differ but the number is the same. The refusal shows that these
        // changes do not make it a new referral, and the stored count must stay at one.
        ReferAgentActivity again = openReferAgent();
        selectCategory(again.findViewById(R.id.spinner_categories), "AC Service & Repair");
        fill(again, "Vikas R", "9811122233");
        waitForToast("This person has already been referred");
        assertFalse(again.isFinishing());
        assertEquals(1, server.agent(1).getAsJsonArray("referredAgents").size());
    }

    @Test
    public void agentReferralNeedsCategoryNameAndNumber() {
        ReferAgentActivity refer = openReferAgent();
        TextInputLayout nameWrapper = refer.findViewById(R.id.name_wrapper), mobileWrapper = refer.findViewById(R.id.mobile_number_wrapper);
        // Submitting while the spinner is still on its placeholder only shows a toast. The zero
        // count at the end confirms that nothing was sent.
        fill(refer, "Vikas Rane", "9811122233");
        assertEquals(refer.getString(R.string.please_select_category), ShadowToast.getTextOfLatestToast());

        selectCategory(refer.findViewById(R.id.spinner_categories), "Termite Control");
        fill(refer, "", "9811122233");
        assertEquals(refer.getString(R.string.please_enter_agent_name), String.valueOf(nameWrapper.getError()));
        // Nine digits instead of ten sets the mobile error. The name error from the attempt before
        // is cleared on the same submit.
        fill(refer, "Vikas Rane", "981112223");
        assertEquals(refer.getString(R.string.please_enter_valid_mobile_number), String.valueOf(mobileWrapper.getError()));
        assertNull(nameWrapper.getError());
        // Runs any queued work before the stored count is read, so a request that slipped through
        // would show up as a referral.
        idle();
        assertEquals(0, server.agent(1).getAsJsonArray("referredAgents").size());
    }

    @Test
    public void customerReferredOnlyOnce() {
        // The customer screen has no category spinner, and it is filled straight after launch
        // without waiting for the submit button.
        ReferCustomerActivity refer = open(ReferCustomerActivity.class);
        fill(refer, "Neha Kulkarni", "9822233344");
        waitForToast(refer.getString(R.string.customer_referred_successfully));
        assertTrue(refer.isFinishing());
        JsonArray referred = server.agent(1).getAsJsonArray("referredCustomers");
        assertEquals(1, referred.size());
        assertEquals("Neha Kulkarni", referred.get(0).getAsJsonObject().get("name").getAsString());

        ReferCustomerActivity again = open(ReferCustomerActivity.class);
        fill(again, "Neha K", "9822233344");
        waitForToast("This customer has already been referred");
        assertFalse(again.isFinishing());
        assertEquals(1, server.agent(1).getAsJsonArray("referredCustomers").size());
    }
}
