/*
 * Response envelope with status, InitAgentData payload and error getters; timestamp and meta are
 * stored but have no getters here.
 */
package com.norvevo.timesaverzagent.model;

public class InitAgentResponse {
    private boolean status;

    public boolean isStatus() {
        return status;
    }

    public InitAgentData getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    private InitAgentData data;
    private Error error;
    private long timestamp;
    private Meta meta;

}
