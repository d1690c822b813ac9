/*
 * Holds the single int agentSentOTP, which callers can only read.
 */
package com.norvevo.timesaverzagent.model;

public class ResendOTPData {
    private int agentSentOTP;

    public int getAgentSentOTP() {
        return agentSentOTP;
    }
}
