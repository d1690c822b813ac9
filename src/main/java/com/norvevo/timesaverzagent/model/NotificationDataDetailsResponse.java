package com.norvevo.timesaverzagent.model;

/**
 * Response envelope: status flag, payload and error. It has no setters.
 */
public class NotificationDataDetailsResponse {
    private boolean status;
    private NotificationDataDetails data;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public NotificationDataDetails getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
