/*
 * Response envelope holding a status flag, the ApprovalData payload, an error, a timestamp and
 * meta; it exposes only getters and declares no constructor.
 */
package com.norvevo.timesaverzagent.model;

public class ApprovalDataResponse {

    private boolean status;
    private ApprovalData data;
    private Error error;
    private long timestamp;
    private Meta meta;

    public boolean isStatus() {
        return status;
    }

    public ApprovalData getData() {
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
