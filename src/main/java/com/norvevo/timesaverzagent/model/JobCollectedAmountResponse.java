package com.norvevo.timesaverzagent.model;

/**
 * Response envelope: status flag, payload and error. It has no setters.
 */
public class JobCollectedAmountResponse {
    private boolean status;
    private JobCollectionData data;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public JobCollectionData getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
