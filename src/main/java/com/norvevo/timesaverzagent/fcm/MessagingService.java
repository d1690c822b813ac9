/*
 * Turns each FCM data message into a notification. onMessageReceived picks one notification ID,
 * which serves as both the content PendingIntent's request code and the notify ID, so a later
 * message with the same ID replaces the earlier notification. All of the message data is copied
 * into the HomeActivity intent, and job messages also get two service PendingIntents from
 * jobActionIntent. pendingIntentFlags gives every PendingIntent the same update and immutable
 * flags.
 */
package com.norvevo.timesaverzagent.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.activity.HomeActivity;
import com.norvevo.timesaverzagent.constants.TimesaverzAgentIntentConstants;
import com.norvevo.timesaverzagent.constants.TimesaverzAgentStringConstants;
import com.norvevo.timesaverzagent.intentservice.AvailableJobActionIntentService;
import com.norvevo.timesaverzagent.interfaces.CleverTapConstants;

import java.util.Map;

/**
 * Posts a notification for each push message. A message with a jobID is a new available job, with
 * Accept and Reject actions for AvailableJobActionIntentService. Any other message opens
 * HomeActivity with the message's data as extras: a promotional message (moduleName
 * promotionalMessage) under NotificationId 999 shows the promo dialog, others under 1111 open the
 * message's ServiceURL.
 */
public class MessagingService extends FirebaseMessagingService {

    /**
     * One fixed ID for every promotional message, so a new one replaces the one shown rather than
     * stacking.
     */
    public static final int PROMO_NOTIFICATION_ID = 999;
    /**
     * Shared by every message that is neither a job nor a promotion, so only the latest of them
     * stays in the tray.
     */
    public static final int LINK_NOTIFICATION_ID = 1111;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Only the data payload is read here.
        String jobID = data.get(TimesaverzAgentIntentConstants.JOB_ID);
        int notificationID;
        if (jobID != null && !jobID.isEmpty()) {
            // The job ID itself becomes the notification ID. A value that is not a decimal int
            // makes parseInt throw NumberFormatException.
            notificationID = Integer.parseInt(jobID);
        } else if (TimesaverzAgentStringConstants.NOTIFICATION_PROMOTIONAL_MESSAGE.equals(data.get(TimesaverzAgentStringConstants.NOTIFICATION_MODULE_NAME))) {
            notificationID = PROMO_NOTIFICATION_ID;
        } else {
            notificationID = LINK_NOTIFICATION_ID;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist from Android 8.0 on. Creating a channel again with an existing ID updates
        // its name and keeps the user's settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(TimesaverzAgentStringConstants.NOTIFICATION_CHANNEL_ID,
                    TimesaverzAgentStringConstants.NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
        }

        Intent homeIntent = new Intent(this, HomeActivity.class);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            homeIntent.putExtra(entry.getKey(), entry.getValue());
        }
        // Put in after the copy loop, so it overrides any NotificationId key in the data.
        homeIntent.putExtra("NotificationId", notificationID);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Title and body come from the data map, and a missing key gives null text.
        // FLAG_UPDATE_CURRENT refreshes the extras of an earlier PendingIntent with the same
        // request code.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, TimesaverzAgentStringConstants.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.profile_picture_placeholder_200)
                .setContentTitle(data.get(CleverTapConstants.NOTIFICATION_KEY_TITLE))
                .setContentText(data.get(CleverTapConstants.NOTIFICATION_KEY_BODY))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, notificationID, homeIntent, pendingIntentFlags()));
        if (jobID != null && !jobID.isEmpty()) {
            // Request codes 2n and 2n+1 keep the two actions' PendingIntents apart, since their
            // intents differ only in extras, which PendingIntent matching ignores. Example: job 42
            // uses 84 for Accept and 85 for Reject, and job 43 uses 86 and 87.
            builder.addAction(0, TimesaverzAgentStringConstants.ACCEPT, jobActionIntent(jobID, notificationID, TimesaverzAgentStringConstants.ACCEPT, notificationID * 2));
            builder.addAction(0, TimesaverzAgentStringConstants.REJECT, jobActionIntent(jobID, notificationID, TimesaverzAgentStringConstants.REJECT, notificationID * 2 + 1));
        }
        // Posting under an ID already shown replaces that notification.
        NotificationManagerCompat.from(this).notify(notificationID, builder.build());
    }

    private PendingIntent jobActionIntent(String jobID, int notificationID, String action, int requestCode) {
        Intent intent = new Intent(this, AvailableJobActionIntentService.class);
        intent.putExtra(TimesaverzAgentIntentConstants.JOB_ID, jobID);
        intent.putExtra(TimesaverzAgentIntentConstants.AVAILABLE_JOB_ACTION, action);
        // The service receives the job ID as the original string and the notification ID as an
        // int.
        intent.putExtra(TimesaverzAgentIntentConstants.NOTIFICATION_ID, notificationID);
        return PendingIntent.getService(this, requestCode, intent, pendingIntentFlags());
    }

    private static int pendingIntentFlags() {
        // FLAG_IMMUTABLE exists from API 23, so below that 0 is or-ed in. An immutable
        // PendingIntent cannot have its extras filled in by whoever sends it.
        return PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }
}
