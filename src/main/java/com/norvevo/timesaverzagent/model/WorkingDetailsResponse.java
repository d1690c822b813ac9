/*
 * Response envelope that pairs a status flag and a WorkingDetails payload with error, timestamp
 * and meta fields; it has only getters, so nothing in this class changes its values.
 */
package com.norvevo.timesaverzagent.model;

public class WorkingDetailsResponse {
    private boolean status;
    private WorkingDetails data;
    private Error error;
    private long timestamp;
    private Meta meta;

    public boolean isStatus() {
        return status;
    }

    public WorkingDetails getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Meta getMeta() {
        return meta;
    }
}
