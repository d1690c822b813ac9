package com.norvevo.timesaverzagent.model;

/**
 * Response envelope: status flag, payload and error. It has no setters.
 */
public class SendPinToAlternateNumberResponse {
    private boolean status;
    private SendPinToAlternateNumberData data;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public SendPinToAlternateNumberData getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
