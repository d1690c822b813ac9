package com.norvevo.timesaverzagent.model;

/**
 * Response envelope: status flag, payload and error. It has no setters.
 */
public class VerifyStartPinResponse {
    private boolean status;
    private VerifyStartPinData data;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public VerifyStartPinData getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
