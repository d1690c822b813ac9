package com.norvevo.timesaverzagent.model;

/**
 * Response envelope: status flag, payload and error. It has no setters.
 */
public class TodaysJobResponse {
    private boolean status;
    private TodaysJobResponseData data;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public TodaysJobResponseData getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
