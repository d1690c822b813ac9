/*
 * A response envelope for a resend-OTP request that wraps ResendOTPData with status, error,
 * timestamp and meta; callers can only read these fields.
 */
package com.norvevo.timesaverzagent.model;

public class ResendOTPResponse {
    private boolean status;
    private ResendOTPData data;
    private Error error;
    private long timestamp;
    private Meta meta;


    public boolean isStatus() {
        return status;
    }

    public ResendOTPData getData() {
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
