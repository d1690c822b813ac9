/*
 * Checks that opening the notifications screen marks what it shows as read. The helpers launch
 * NotificationActivity, find rows by their text, and compare the rows' vertical positions and
 * background colours. The single test opens the screen twice, so the second launch sees the state
 * that the first one left in the preferences and on the server.
 */
package com.norvevo.timesaverzagent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.norvevo.timesaverzagent.activity.NotificationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTestCase {

    private static final String NEW_JOBS = "New jobs are waiting in Andheri West and Powai.";

    /**
     * Waiting for the new-jobs text makes sure the list has loaded before any position or colour
     * is read.
     */
    private static NotificationActivity open() {
        NotificationActivity screen = launch(new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class));
        waitFor(() -> shows(screen, NEW_JOBS));
        return screen;
    }

    /**
     * Index 1 of the location array is the y coordinate within the window, so a larger value means
     * lower on the screen.
     */
    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    /** Whether the notification is shown under the "Older" header. */
    private static boolean underOlder(Activity screen, String text) {
        View root = screen.getWindow().getDecorView();
        // A notification counts as older when its text sits lower than the header; for example, a
        // header at y=400 and a row at y=520 gives true.
        return top(findText(root, screen.getString(R.string.older))) < top(findText(root, text));
    }

    /**
     * Takes the text view's parent as the row. The row's background must be a ColorDrawable, or
     * the cast throws ClassCastException.
     */
    private static int background(Activity screen, String text) {
        View row = (View) findText(screen.getWindow().getDecorView(), text).getParent();
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void readingMovesNotificationsToOlderAndClearsTheBadge() {
        signIn(1, 5, 0, 1500f);
        // A badge count of 1 is stored first, so the later wait can see it drop to 0.
        prefs().edit().putInt("notificationsCount", 1).commit();
        // The server's read marker is recorded before opening, so the test can later check that it
        // moved forward.
        long lastRead = server.agent(1).get("lastNotificationRead").getAsLong();

        NotificationActivity first = open();
        int unread = ContextCompat.getColor(first, R.color.notification_unread_blue);
        assertTrue(!underOlder(first, NEW_JOBS) && underOlder(first, "Anita Desai rated"));
        assertEquals(unread, background(first, NEW_JOBS));
        waitFor(() -> prefs().getInt("notificationsCount", -1) == 0);
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        assertTrue(server.agent(1).get("lastNotificationRead").getAsLong() > lastRead);

        // This second launch runs after the first one has marked everything read, so the new-jobs
        // row is expected under the header in white.
        NotificationActivity again = open();
        assertTrue(underOlder(again, NEW_JOBS));
        assertEquals(ContextCompat.getColor(again, R.color.white), background(again, NEW_JOBS));
    }
}
