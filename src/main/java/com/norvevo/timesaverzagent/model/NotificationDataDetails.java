package com.norvevo.timesaverzagent.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups notifications into a newer list and an older list, along with a timestamp string. There
 * is no logic beyond getters and setters.
 */
public class NotificationDataDetails {

    /**
     * Both lists start empty, so their getters return a list rather than null unless a setter
     * stores null. The setters keep the caller's list reference, so later changes to that list
     * show through here.
     */
    private List<NotificationData> newerNotifications = new ArrayList<>();
    private List<NotificationData> olderNotifications = new ArrayList<>();
    private String currentTimestamp;

    public List<NotificationData> getNewerNotifications() {
        return newerNotifications;
    }

    public void setNewerNotifications(List<NotificationData> newerNotifications) {
        this.newerNotifications = newerNotifications;
    }

    public List<NotificationData> getOlderNotifications() {
        return olderNotifications;
    }

    public void setOlderNotifications(List<NotificationData> olderNotifications) {
        this.olderNotifications = olderNotifications;
    }

    public String getCurrentTimestamp() {
        return currentTimestamp;
    }

    public void setCurrentTimestamp(String currentTimestamp) {
        this.currentTimestamp = currentTimestamp;
    }
}
