package com.norvevo.timesaverzagent.model;

/**
 * Read-only envelope for a profile reply. It has the same shape as LoginResponse, with
 * PersonalData as its payload.
 */
public class PersonalDataResponse {
    private boolean status;
    private PersonalData data;
    private Error error;
    private long timestamp;
    private Meta meta;

    public boolean isStatus() {
        return status;
    }

    public PersonalData getData() {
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
