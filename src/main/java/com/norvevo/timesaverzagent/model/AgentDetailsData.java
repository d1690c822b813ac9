/*
 * Getter-only record of the agent's account fields. Any field the source lacks stays null or 0.
 */
package com.norvevo.timesaverzagent.model;

/**
 * Agent details sent for the CleverTap profile and stored in the preferences.
 */
public class AgentDetailsData {
    /**
     * 0 when unset, so this class alone cannot tell a missing ID from an ID of 0.
     */
    private int agentID;
    private String agentName;
    private String agentMobileNumber;
    private String emailID;
    private String agentDevice;
    /**
     * Held as a float, so fractional amounts are stored in binary; 0.1, for example, is not exact.
     */
    private float agentRechargeAmount;
    private int cityID;
    private String cityName;
    /**
     * A number rather than a name; this class does not define what each value stands for.
     */
    private int agentLanguage;

    public int getAgentID() {
        return agentID;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getAgentMobileNumber() {
        return agentMobileNumber;
    }

    public String getEmailID() {
        return emailID;
    }

    public String getAgentDevice() {
        return agentDevice;
    }

    public float getAgentRechargeAmount() {
        return agentRechargeAmount;
    }

    public int getCityID() {
        return cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public int getAgentLanguage() {
        return agentLanguage;
    }
}
