package com.norvevo.timesaverzagent.model;

/**
 * Response envelope: status flag, payload and error. It has no setters.
 */
public class AgentPortfolioResponse {
    private boolean status;
    private AgentPortfolioData data;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public AgentPortfolioData getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
