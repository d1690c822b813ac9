/*
 * A response envelope that wraps ReportData with a status flag, error, timestamp and meta; private
 * fields with only getters leave it read-only to callers.
 */
package com.norvevo.timesaverzagent.model;

public class ReportDataResponse {
    private boolean status;
    private ReportData data;
    private Error error;
    private long timestamp;
    private Meta meta;

    public boolean isStatus() {
        return status;
    }

    public ReportData getData() {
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
