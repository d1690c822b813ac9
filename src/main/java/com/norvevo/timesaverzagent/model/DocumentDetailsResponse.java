/*
 * Read-only response envelope holding a status flag, the DocumentDetails payload, an error, a
 * timestamp and meta; nothing in the class assigns them, so they are filled from outside, for
 * example by Gson.
 */
package com.norvevo.timesaverzagent.model;

public class DocumentDetailsResponse {
    private boolean status;

    public boolean isStatus() {
        return status;
    }

    public DocumentDetails getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public long getTimestamp() {
        return timestamp;
    }

    private DocumentDetails data;
    private Error error;
    private long timestamp;

    public Meta getMeta() {
        return meta;
    }

    private Meta meta;

}
