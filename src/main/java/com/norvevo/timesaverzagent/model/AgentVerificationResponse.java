package com.norvevo.timesaverzagent.model;

/**
 * Response envelope with only the status flag and the error. It has no setters.
 */
public class AgentVerificationResponse {
    private boolean status;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public Error getError() {
        return error;
    }
}
