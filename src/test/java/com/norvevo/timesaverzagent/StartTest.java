/*
 * Covers where the splash sends the user for each stored state, the update dialog in its optional
 * and forced forms, and the onboarding pager up to login and across a recreation. routeFromSplash
 * builds a fresh splash each time and reads the activity it starts. Because of this, the states in
 * splashRoutesEachStoredState pile up in the shared preferences and their order matters.
 * updateDialog waits for the fragment the splash adds by tag; the update tests then drive it
 * through the latest shown AlertDialog.
 */
package com.norvevo.timesaverzagent;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.norvevo.timesaverzagent.activity.AwaitingApprovalActivity;
import com.norvevo.timesaverzagent.activity.DataLoadingActivity;
import com.norvevo.timesaverzagent.activity.LoginActivity;
import com.norvevo.timesaverzagent.activity.OnboardingActivity;
import com.norvevo.timesaverzagent.activity.RegistrationActivity;
import com.norvevo.timesaverzagent.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    private String routeFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return nextStarted(splash).getComponent().getClassName();
    }

    @Test
    public void splashRoutesEachStoredState() {
        // With nothing stored, the splash starts onboarding. Each later step keeps what earlier
        // steps stored, so reordering them changes what the splash sees.
        assertEquals(OnboardingActivity.class.getName(), routeFromSplash());

        prefs().edit().putBoolean("onboardingDone", true).commit();
        assertEquals(LoginActivity.class.getName(), routeFromSplash());

        signIn(3, 2, 0, 0f);
        assertEquals(RegistrationActivity.class.getName(), routeFromSplash());

        signIn(2, 5, 1, 500f);
        assertEquals(AwaitingApprovalActivity.class.getName(), routeFromSplash());

        signIn(2, 5, 0, 0f);
        assertEquals(AwaitingApprovalActivity.class.getName(), routeFromSplash());

        signIn(1, 5, 0, 1500f);
        assertEquals(DataLoadingActivity.class.getName(), routeFromSplash());

        // With agentType set to subagent, the arguments 101, 0, 1, 0f still lead to data loading.
        prefs().edit().putString("agentType", "subagent").commit();
        signIn(101, 0, 1, 0f);
        assertEquals(DataLoadingActivity.class.getName(), routeFromSplash());
    }

    private DialogFragment updateDialog(SplashActivity splash) {
        // A one-element array lets the lambda keep the fragment it found, since a lambda can only
        // capture effectively final locals.
        final Fragment[] dialog = new Fragment[1];
        waitFor(() -> (dialog[0] = splash.getSupportFragmentManager().findFragmentByTag("Update Dialog")) != null);
        return (DialogFragment) dialog[0];
    }

    @Test
    public void optionalUpdateCanBePutOff() {
        server.setLatestVersion(2, 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogFragment dialog = updateDialog(splash);
        assertTrue(dialog.isCancelable());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent next = nextStarted(splash);
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void forcedUpdateBlocks() {
        server.setLatestVersion(2, 2);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogFragment dialog = updateDialog(splash);
        assertFalse(dialog.isCancelable());
        android.app.AlertDialog alert = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // In the forced form there is no way past the dialog. The negative button is hidden, and
        // pressing update starts only a view intent while the dialog stays open and the splash
        // keeps running.
        assertFalse(alert.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).isShown());
        Button update = alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        update.performClick();
        idle();
        assertTrue(alert.isShowing());
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // getNextStartedActivity removes what it returns, so null here means the view intent was
        // the only activity started.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void onboardingEndsAtLogin() {
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        Button next = onboarding.findViewById(R.id.btn_cta);
        // The first three clicks move through pages without starting anything; the fourth starts
        // login and stores onboardingDone.
        for (int page = 0; page < 3; page++) {
            next.performClick();
            idle();
            assertNull(shadowOf(onboarding).getNextStartedActivity());
        }
        next.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs().getBoolean("onboardingDone", false));
    }

    /** The foreground image of the onboarding page the FragmentManager holds for a pager position. */
    private static View onboardingImage(OnboardingActivity onboarding, int position) {
        for (Fragment page : onboarding.getSupportFragmentManager().getFragments()) {
            // Page arguments count from 1, while pager positions count from 0.
            if (page.getArguments().getInt("onboardingScreenPosition") == position + 1) {
                return page.getView().findViewById(R.id.fg_image);
            }
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void onboardingGoesOnFromItsPageAfterRotation() {
        ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class).setup();
        // One click moves to position 1 before the recreation, and the click after it must go on
        // from there to position 2.
        controller.get().findViewById(R.id.btn_cta).performClick();
        idle();
        controller.recreate();
        OnboardingActivity onboarding = controller.get();
        onboarding.findViewById(R.id.btn_cta).performClick();
        View image = onboardingImage(onboarding, 2);
        // The animation is already set before idle runs; after idle the pager sits on 2 and the
        // image is visible.
        assertNotNull(image.getAnimation());
        idle();
        assertEquals(2, ((ViewPager) onboarding.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(View.VISIBLE, image.getVisibility());
    }
}
