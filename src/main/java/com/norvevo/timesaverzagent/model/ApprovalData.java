/*
 * Read-only result model whose fields are filled by Gson. The remaining-time fields use
 * @SerializedName, so the JSON keys Days, Hours and Minutes map to them; the other fields are
 * matched by their own names. There are no setters, so values change only when the fields are
 * filled by deserialization.
 */
package com.norvevo.timesaverzagent.model;

import com.google.gson.annotations.SerializedName;

public class ApprovalData {

    @SerializedName("Days")
    private int daysLeft;

    @SerializedName("Hours")
    private int hoursLeft;

    @SerializedName("Minutes")
    private int minutesLeft;

    private int agentBlockedStatus;
    private String officeAddress;
    private String onlineRechargeNote;
    private float agentRechargeAmount;

    public int getDaysLeft() {
        return daysLeft;
    }

    public int getHoursLeft() {
        return hoursLeft;
    }

    public int getMinutesLeft() {
        return minutesLeft;
    }

    public int getAgentBlockedStatus() {
        return agentBlockedStatus;
    }

    public String getOfficeAddress() {
        return officeAddress;
    }

    public String getOnlineRechargeNote() {
        return onlineRechargeNote;
    }

    public float getAgentRechargeAmount() {
        return agentRechargeAmount;
    }
}
