/*
 * A response envelope for the first reschedule step that wraps DateData with status, meta, error
 * and timestamp.
 */
package com.norvevo.timesaverzagent.model;

public class RescheduleJobStepOneResponse {
    private boolean status;
    private Meta meta;
    private DateData data;
    private long timestamp;
    Error error;



    /**
     * Exposes the status field under the name isSuccess.
     */
    public boolean isSuccess() {
        return status;
    }

    public Meta getMeta() {
        return meta;
    }

    public DateData getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Error getError() {
        return error;
    }
}
