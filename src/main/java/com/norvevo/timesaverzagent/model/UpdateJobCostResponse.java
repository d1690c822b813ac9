package com.norvevo.timesaverzagent.model;

/**
 * Response envelope: status flag, payload and error. It has no setters.
 */
public class UpdateJobCostResponse {
    private boolean status;
    private MessageData data;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public MessageData getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
