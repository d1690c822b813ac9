/*
 * Exercises push messaging: token refresh, new-job pushes whose notification actions accept or
 * reject the job, and promo or link pushes that open HomeActivity at their content. Messages are
 * delivered straight to MessagingService. The PendingIntents of the resulting notifications are
 * then sent, and the service or activity Robolectric records as started is run with that intent.
 * Checks cover the posted notifications, toasts, the test server's job and agent records, and what
 * HomeActivity shows.
 */
package com.norvevo.timesaverzagent;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.norvevo.timesaverzagent.activity.HomeActivity;
import com.norvevo.timesaverzagent.fcm.InstanceIDService;
import com.norvevo.timesaverzagent.fcm.MessagingService;
import com.norvevo.timesaverzagent.fragment.MyJobsFragment;
import com.norvevo.timesaverzagent.intentservice.AvailableJobActionIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Delivers a push message the way Firebase would, to the service the manifest declares. */
    private static Notification push(String... keyValues) {
        // Arguments are read as key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        int before = notifications().size();
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Each push must post exactly one new notification, and the newest one is returned.
        assertEquals(before + 1, notifications().size());
        return notifications().get(notifications().size() - 1);
    }

    /** Taps a notification's action: its service intent runs as the system would start it. */
    private static void tapAction(Notification notification, String title) throws Exception {
        for (Notification.Action action : notification.actions) {
            if (action.title.toString().equals(title)) {
                // Sending the PendingIntent only records the service start, so the service is
                // built and started by hand with the recorded intent.
                action.actionIntent.send();
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                assertEquals(AvailableJobActionIntentService.class.getName(), started.getComponent().getClassName());
                // startCommand with flags 0 and start ID 1 hands the intent to the IntentService
                // so it runs the action.
                Robolectric.buildIntentService(AvailableJobActionIntentService.class, delivered(started)).create().startCommand(0, 1);
                return;
            }
        }
        // Reached only when no action title matches the requested one exactly.
        throw new AssertionError("no action " + title);
    }

    /** Taps the notification: the activity it opens, with the intent it is given. */
    private static HomeActivity tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        // HomeActivity is built with the recorded intent, so it sees the notification's extras as
        // the system would deliver them.
        return Robolectric.buildActivity(HomeActivity.class, delivered(started)).setup().get();
    }

    @Test
    public void refreshedTokenIsStoredAndSentToTheServer() {
        signIn(1, 5, 0, 1500f);
        Robolectric.buildService(InstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        // The refreshed token is stored locally at once, but reaching the server takes a wait.
        assertEquals(token, prefs().getString("agentPushID", ""));
        waitFor(() -> server.agent(1).has("pushID") && token.equals(server.agent(1).get("pushID").getAsString()));
    }

    @Test
    public void newJobPushActionsAcceptOrRejectTheJob() throws Exception {
        signIn(1, 5, 0, 1500f);
        Notification accept = push("jobID", "1004", "nt", "New job", "nm", "AC Servicing in Bandra West");
        assertEquals("New job", accept.extras.getString(Notification.EXTRA_TITLE));
        // A new-job push carries exactly two actions, Accept and Reject.
        assertEquals(2, accept.actions.length);
        tapAction(accept, "Accept");
        waitFor(() -> "Job accepted. You will find it in your scheduled jobs.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Assigned", server.job(1004).get("status").getAsString());
        assertEquals(1, server.job(1004).get("agentID").getAsInt());
        // Accepting clears the notification and assigns job 1004 to agent 1 on the server.
        assertTrue(notifications().isEmpty());

        Notification reject = push("jobID", "1002", "nt", "New job", "nm", "Cockroach Control in Powai");
        tapAction(reject, "Reject");
        waitFor(() -> "Job rejected".equals(ShadowToast.getTextOfLatestToast()));
        // A rejection adds the agent to the job's rejectedBy list; agent 1 is its first entry
        // here.
        assertEquals(1, server.job(1002).getAsJsonArray("rejectedBy").get(0).getAsInt());

        // A job no longer open is refused, and the toast says so.
        tapAction(push("jobID", "1004", "nt", "New job", "nm", "AC Servicing"), "Accept");
        waitFor(() -> "Sorry, this job is no longer available".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void promoAndLinkPushesOpenTheAppAtTheirContent() throws Exception {
        signIn(1, 5, 0, 1500f);
        // The moduleName value selects the promotion flow, and the Promo and CTA keys fill the
        // dialog's title, message and positive button.
        Notification promo = push("moduleName", "promotionalMessage", "nt", "Diwali offer", "nm", "Recharge and save",
                "PromoTitle", "Diwali offer", "PromoMessage", "Recharge 2000 and get 200 free", "CTATitle", "Recharge now",
                "ServiceURL", "timesaverz://agent/recharge", "showRemindMe", "true");
        HomeActivity home = tap(promo);
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("Promo Notif") != null);
        // idle() drains the main looper after the promo fragment is added so its dialog is showing
        // before it is inspected.
        idle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Diwali offer", shadowOf(dialog).getTitle().toString());
        assertEquals("Recharge 2000 and get 200 free", shadowOf(dialog).getMessage().toString());
        assertEquals("Recharge now", dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertTrue(notifications().isEmpty());

        // A push without moduleName falls back to its ServiceURL; this path is expected to open
        // the jobs section on its third tab, index 2.
        Notification link = push("nt", "Rate your jobs", "nm", "See your completed jobs", "ServiceURL", "timesaverz://agent/jobs/completed");
        HomeActivity linked = tap(link);
        waitFor(() -> {
            Fragment section = linked.getSupportFragmentManager().findFragmentById(R.id.home_container);
            return section instanceof MyJobsFragment && section.getView() != null
                    && ((ViewPager) section.getView().findViewById(R.id.view_pager)).getCurrentItem() == 2;
        });
        assertTrue(notifications().isEmpty());
    }
}
