package com.norvevo.timesaverzagent.model;

/**
 * Response envelope: status flag, payload and error. It has no setters.
 */
public class RechargeSummaryResponse {
    private boolean status;
    private RechargeSummaryData data;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public RechargeSummaryData getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
