package com.norvevo.timesaverzagent.model;

/**
 * Read-only envelope for a login reply: a status flag, the LoginData payload, an error object, a
 * timestamp and Meta counts.
 */
public class LoginResponse {
    private boolean status;
    private LoginData data;
    private Error error;
    private long timestamp;
    private Meta meta;

    public boolean isStatus() {
        return status;
    }

    public LoginData getData() {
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
