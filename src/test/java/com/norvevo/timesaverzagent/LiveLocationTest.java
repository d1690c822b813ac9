/*
 * Drives one agent's live-location flow end to end against the test server, starting after
 * HomeTest.home(1, 1500f) has run. The server's request produces a wake-up alarm, and firing that
 * alarm's broadcast makes the receiver start a fused location request on the shadow client. A
 * location delivered to that request's PendingIntent is then queued as a job, and running the
 * job's work uploads the coordinates to the server. The shadow client's static lastRequest and
 * lastIntent carry state from one step to the next, so the steps must run in this order.
 */
package com.norvevo.timesaverzagent;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import com.google.android.gms.location.LocationResult;
import com.norvevo.timesaverzagent.broadcastreceiver.LocationRequestAndUpdateReceiver;
import com.norvevo.timesaverzagent.jobintentservice.LocationUpdateIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ShadowFusedLocationProviderClient.class)
public class LiveLocationTest extends AppTestCase {

    @Test
    public void todaysJobsTimeTheLocationRequestAndItsResultReachesTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The time is taken before home() runs, so the alarm can never be due earlier than this
        // base plus 300 s.
        long before = System.currentTimeMillis();
        HomeTest.home(1, 1500f);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A one-element array lets the lambda keep the alarm it found, since a lambda cannot
        // assign a local variable.
        ShadowAlarmManager.ScheduledAlarm[] set = new ShadowAlarmManager.ScheduledAlarm[1];
        waitFor(() -> (set[0] = alarms.getNextScheduledAlarm()) != null);

        // The server asks for a location 300 s on, every 300 s, for an hour.
        ShadowAlarmManager.ScheduledAlarm alarm = set[0];
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The lower bound first truncates before to whole seconds, e.g. before = 1_000_500 ms
        // gives (1000 + 300) * 1000 = 1_300_000 ms; the upper bound is the current time plus 300
        // s.
        assertTrue(alarm.getTriggerAtMs() >= (before / 1000 + 300) * 1000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 300_000);

        // The alarm goes off: its broadcast starts the fused location request.
        Intent alarmBroadcast = shadowOf(alarm.operation).getSavedIntent();
        new LocationRequestAndUpdateReceiver().onReceive(app, alarmBroadcast);
        assertNotNull(ShadowFusedLocationProviderClient.lastRequest);
        assertEquals(300_000, ShadowFusedLocationProviderClient.lastRequest.getInterval());
        assertEquals(300_000, ShadowFusedLocationProviderClient.lastRequest.getFastestInterval());
        // The expiration time is on the elapsed-realtime clock, so subtracting elapsedRealtime
        // gives the time left; the check allows up to 10 s to have passed out of the one-hour
        // life.
        long expiry = ShadowFusedLocationProviderClient.lastRequest.getExpirationTime() - SystemClock.elapsedRealtime();
        assertTrue("expires in " + expiry, expiry > 3_590_000 && expiry <= 3_600_000);

        // Play services sends a location to the request's PendingIntent; the receiver queues it.
        Location location = new Location("fused");
        location.setLatitude(19.1364);
        location.setLongitude(72.8296);
        // Copying the PendingIntent's saved intent keeps the action and target that the receiver
        // sees on a real update; only the result extra is added, under the key Play services uses.
        Intent result = new Intent(shadowOf(ShadowFusedLocationProviderClient.lastIntent).getSavedIntent());
        result.putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(location)));
        new LocationRequestAndUpdateReceiver().onReceive(app, result);
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        // Only the first pending job is checked, and its service must be the location update
        // service.
        assertEquals(LocationUpdateIntentService.class.getName(), jobs.get(0).getService().getClassName());

        // The job scheduler runs the queued work.
        LocationUpdateIntentService service = Robolectric.buildService(LocationUpdateIntentService.class).create().get();
        // onHandleWork is not public, so it is reached through reflection and called directly with
        // the same intent instead of waiting for JobScheduler to run it.
        Method work = LocationUpdateIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, result);
        // The upload runs asynchronously, so the test polls the server's agent record until a
        // location field appears.
        waitFor(() -> server.agent(1).has("location"));
        assertEquals(19.1364, server.agent(1).getAsJsonObject("location").get("latitude").getAsDouble(), 1e-9);
        assertEquals(72.8296, server.agent(1).getAsJsonObject("location").get("longitude").getAsDouble(), 1e-9);
        // The default is true, so this wait ends only once the app has actually stored false after
        // handling the work.
        waitFor(() -> !prefs().getBoolean("alarmTriggered", true));
    }
}
