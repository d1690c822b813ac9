/*
 * Exercises the login screen against the test server. Entering a mobile number and ticking the
 * terms asks the server for an OTP and shows the OTP field; typing the server's OTP then starts a
 * next activity chosen by the agent's state and saves the agent's details in preferences. The
 * tests also cover refused input, the resend countdown, an OTP filled in from an SMS Retriever
 * broadcast, and how the privacy policy web view handles load errors and HTTP sign-in. Every
 * helper reads the field login, so openLogin must run first in each test.
 */
package com.norvevo.timesaverzagent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.norvevo.timesaverzagent.activity.AwaitingApprovalActivity;
import com.norvevo.timesaverzagent.activity.DataLoadingActivity;
import com.norvevo.timesaverzagent.activity.LoginActivity;
import com.norvevo.timesaverzagent.activity.RegistrationActivity;
import com.norvevo.timesaverzagent.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    /**
     * Each openLogin call replaces this with a freshly set-up activity, so routeAfterLogin always
     * works on a new screen.
     */
    private LoginActivity login;

    private LoginActivity openLogin() {
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return login;
    }

    private EditText otpField() {
        return login.findViewById(R.id.et_otp);
    }

    /** Types the number, ticks the terms if asked, and presses the button. */
    private void requestOtp(String mobile, boolean acceptTerms) {
        ((EditText) login.findViewById(R.id.et_mobile_number)).setText(mobile);
        ((CheckBox) login.findViewById(R.id.checkbox_terms_and_conditions)).setChecked(acceptTerms);
        login.findViewById(R.id.btn_cta).performClick();
    }

    private void requestOtpAndWait(String mobile) {
        requestOtp(mobile, true);
        // The OTP layout appears only after the server answers, so the helper polls for it instead
        // of idling once.
        waitFor(() -> login.findViewById(R.id.otp_layout).getVisibility() == View.VISIBLE);
    }

    private String routeAfterLogin(String mobile) {
        openLogin();
        requestOtpAndWait(mobile);
        // Setting the text is enough to trigger verification; no button is pressed.
        otpField().setText(server.otpFor(mobile));
        // The class name of the activity the login screen starts next is how each caller checks
        // where that agent was sent.
        return nextStarted(login).getComponent().getClassName();
    }

    @Test
    public void newNumberAndRightOtpStartRegistration() {
        openLogin();
        requestOtpAndWait("9123456780");
        // Once an OTP has been requested, the number entry section is hidden.
        assertEquals(View.GONE, login.findViewById(R.id.mobile_number_layout).getVisibility());
        // The agent ID stored by the app locates the record the server made for this new number,
        // which starts at registration step 0.
        int agentID = prefs().getInt("agentID", 0);
        assertEquals(0, server.agent(agentID).get("registrationStep").getAsInt());
        assertEquals("9123456780", server.agent(agentID).get("agentMobileNumber").getAsString());

        otpField().setText(server.otpFor("9123456780"));
        assertEquals(RegistrationActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("9123456780", prefs().getString("agentMobileNumber", null));
        assertEquals(0, prefs().getInt("agentRegistrationStep", -1));
        assertEquals("agent", prefs().getString("agentType", null));
    }

    @Test
    public void knownAgentsAreRoutedByTheirState() {
        // Each call opens a new screen, so the four known numbers are routed independently: two go
        // to data loading, one to awaiting approval and one back into registration.
        assertEquals(DataLoadingActivity.class.getName(), routeAfterLogin("9876543210"));
        assertEquals(1, prefs().getInt("agentID", 0));
        assertEquals(AwaitingApprovalActivity.class.getName(), routeAfterLogin("9876500002"));
        assertEquals(RegistrationActivity.class.getName(), routeAfterLogin("9876500003"));
        assertEquals(DataLoadingActivity.class.getName(), routeAfterLogin("9876500101"));
        // Only the last login's values remain in preferences, and they mark it as a subagent; a
        // new number is stored as agent instead.
        assertEquals("subagent", prefs().getString("agentType", null));
    }

    @Test
    public void badNumberUntickedTermsAndWrongOtpAreRefused() {
        openLogin();
        // The terms are ticked, so the number alone causes the refusal, which is shown on the
        // field itself; the server never issues an OTP for it.
        requestOtp("5123456789", true);
        idle();
        EditText mobile = login.findViewById(R.id.et_mobile_number);
        assertEquals(login.getString(R.string.mobile_number_error), String.valueOf(mobile.getError()));
        assertNull(server.otpFor("5123456789"));

        // The number is valid this time, but with the terms unticked a toast refuses the request
        // and again no OTP is created.
        requestOtp("9123456780", false);
        idle();
        assertEquals(login.getString(R.string.terms_and_conditions_error), ShadowToast.getTextOfLatestToast());
        assertNull(server.otpFor("9123456780"));

        requestOtpAndWait("9123456780");
        String otp = server.otpFor("9123456780");
        // Picks a code that surely differs from the real one: if the server's OTP is 1234 the test
        // types 4321, otherwise it types 1234.
        otpField().setText(otp.equals("1234") ? "4321" : "1234");
        idle();
        assertEquals(login.getString(R.string.otp_invalid_error), ShadowToast.getTextOfLatestToast());
        // A wrong code starts nothing and leaves the login screen open.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void resentOtpReplacesTheOldOne() {
        openLogin();
        requestOtpAndWait("9123456780");
        String first = server.otpFor("9123456780");
        Button resend = login.findViewById(R.id.btn_resend_otp);
        // Right after sending, resend is disabled and its label shows the expiry countdown text.
        assertFalse(resend.isClickable());
        assertTrue(resend.getText().toString().startsWith(login.getString(R.string.otp_expire_in)));

        // Advancing the main looper's clock by 61 s runs the countdown to its end without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isClickable());
        assertEquals(login.getString(R.string.resend_otp), resend.getText().toString());
        resend.performClick();
        // Once the new OTP has been issued, resend is disabled again, and that ends the wait.
        waitFor(() -> !resend.isClickable());
        String second = server.otpFor("9123456780");
        assertNotEquals(first, second);

        // After a resend the old code is refused, and only the new one completes login.
        otpField().setText(first);
        idle();
        assertEquals(login.getString(R.string.otp_invalid_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        otpField().setText(second);
        assertEquals(RegistrationActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void otpFromTheSmsFillsTheField() {
        openLogin();
        requestOtpAndWait("9123456780");
        String otp = server.otpFor("9123456780");
        // What Play services' SMS Retriever sends once the SMS arrives.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> " + otp + " is your OTP for Timesaverz Agent. AbCdEfGhIjK");
        // setPackage aims the broadcast at this app so that its own registered receiver gets it.
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        idle();
        assertEquals(otp, otpField().getText().toString());
        // Filling the field from the SMS starts verification by itself, with nothing typed.
        assertEquals(RegistrationActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void privacyPolicyOpensInWebViewAndClosesOnLoadError() {
        openLogin();
        login.findViewById(R.id.tv_privacy_policy).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity web = launch(page);
        assertTrue(shows(web, login.getString(R.string.privacy_policy)));
        WebView webView = web.findViewById(R.id.webView);
        // The web view loads exactly the URL passed in the intent's webViewUrl extra.
        assertEquals(page.getStringExtra("webViewUrl"), shadowOf(webView).getLastLoadedUrl());

        // An error on the page URL itself, with isForMainFrame true, means the whole page failed
        // to load; no error object is passed.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(page.getStringExtra("webViewUrl"), true), null);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(login.getString(R.string.could_not_load_content), shadowOf(dialog).getMessage().toString());
        // Pressing the dialog's positive button closes the web view activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(web.isFinishing());
    }

    @Test
    public void webViewKeepsThePageWhenAPartFailsAndSignsInOnlyToItsOwnSite() {
        openLogin();
        login.findViewById(R.id.tv_privacy_policy).performClick();
        WebViewActivity web = launch(shadowOf(login).getNextStartedActivity());
        WebView webView = web.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        Dialog before = ShadowDialog.getLatestDialog();
        // A failure for a part of the page, with isForMainFrame false, leaves the page alone: no
        // new dialog, no replacement content and the activity stays open.
        client.onReceivedError(webView, request("https://www.homeservices.example/favicon.ico", false), null);
        idle();
        assertSame(before, ShadowDialog.getLatestDialog());
        // A null last-load-data result means loadData was never called, so no error page replaced
        // the content.
        assertNull(shadowOf(webView).getLastLoadData());
        assertFalse(web.isFinishing());

        AuthAnswer own = new AuthAnswer();
        // Sign-in requests from the site's own host go ahead, while a request from any other host
        // is cancelled instead.
        client.onReceivedHttpAuthRequest(webView, own, "www.homeservices.example", "staff");
        assertTrue(own.proceeded);
        AuthAnswer other = new AuthAnswer();
        client.onReceivedHttpAuthRequest(webView, other, "ads.example", "staff");
        assertFalse(other.proceeded);
        assertTrue(other.cancelled);
    }

    /** A request as the web view reports it: for the page itself or for a part of it. */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Answers only what a web view client can ask: the method is always GET, with no redirect,
        // no gesture and empty headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** Records how the page answered a site's sign-in request. */
    private static class AuthAnswer extends HttpAuthHandler {
        /**
         * Both flags stay false until the client calls proceed or cancel, so each check uses a
         * fresh instance.
         */
        boolean proceeded, cancelled;

        @Override
        public void proceed(String username, String password) {
            // The credentials are ignored; only the fact that the client proceeded is recorded.
            proceeded = true;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
