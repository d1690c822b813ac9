package com.norvevo.timesaverzagent.model;

/**
 * Response envelope: status flag, payload and error. It has no setters.
 */
public class RescheduleJobStepSecondResponse {
    private boolean status;
    private RescheduleResponseItem data;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public RescheduleResponseItem getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
