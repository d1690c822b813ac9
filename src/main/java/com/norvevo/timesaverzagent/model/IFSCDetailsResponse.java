/*
 * Read-only response envelope with status, IFSCDetails payload, error, timestamp and meta; its
 * status getter is named getStatus rather than isStatus as in the sibling responses.
 */
package com.norvevo.timesaverzagent.model;

public class IFSCDetailsResponse {
    private boolean status;
    private IFSCDetails data;
    private Error error;
    private long timestamp;

    public boolean getStatus() {
        return status;
    }

    public IFSCDetails getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public long getTimestamp() {
        return timestamp;
    }

    private Meta meta;

    public Meta getMeta() {
        return meta;
    }
}
