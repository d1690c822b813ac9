/*
 * Read-only login details for the agent. The class has no setters and no explicit constructor, so
 * its values come from Gson filling the fields directly.
 */
package com.norvevo.timesaverzagent.model;

import com.google.gson.annotations.SerializedName;

public class LoginData {

    private int agentID;
    private String agentName;
    private String agentEmailAddress;
    private int agentLanguage;
    /**
     * The recharge amount is a float here but an int in PersonalData, so a value copied between
     * the two can lose its fraction.
     */
    private float agentRechargeAmount;
    private int agentBlockedStatus;
    private int agentRegistrationStep;
    private int agentSentOTP;
    /**
     * Gson maps the JSON key "isRegistered" onto this field, which is exposed through
     * isRegistered().
     */
    @SerializedName("isRegistered")
    private boolean registered;

    private int agentCity;
    private String agentType;

    public int getAgentID() {
        return agentID;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getAgentEmailAddress() {
        return agentEmailAddress;
    }

    public int getAgentLanguage() {
        return agentLanguage;
    }

    public float getAgentRechargeAmount() {
        return agentRechargeAmount;
    }

    public int getAgentBlockedStatus() {
        return agentBlockedStatus;
    }

    public int getAgentSentOTP() {
        return agentSentOTP;
    }

    public int getAgentRegistrationStep() {
        return agentRegistrationStep;
    }

    public boolean isRegistered() {
        return registered;
    }

    public int getAgentCity() {
        return agentCity;
    }

    public String getAgentType() {
        return agentType;
    }
}
