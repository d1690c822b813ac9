package com.norvevo.timesaverzagent.model;

/**
 * A notification entry with its text, date and read flag.
 */
public class NotificationData {
    private String notificationText;
    private String notificationDate;
    private boolean notificationReadStatus;

    public String getNotificationText() {
        return notificationText;
    }

    public String getNotificationDate() {
        return notificationDate;
    }

    public boolean isNotificationReadStatus() {
        return notificationReadStatus;
    }
}
