package com.norvevo.timesaverzagent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The agent's profile as returned in a PersonalDataResponse: contact details, city and pin code,
 * language, status values, tax identifiers, registration step and a list of cities. Gson fills the
 * fields. Only the GST number has a setter, so every other value stays as deserialized.
 */
public class PersonalData {

    private String agentName;
    private String agentAddress;
    private String agentMobileNumber;
    private String agentAlternateNumber;
    private String agentEmailAddress;
    private int agentCity;
    private int agentPinCode;
    private int agentLanguage;
    private int agentBlockedStatus;
    /**
     * Held as an int here, while LoginData keeps the same-named amount as a float.
     */
    private int agentRechargeAmount;
    private String agentType;
    /**
     * Gson reads the JSON key "agentsPANNumber" into this field, so a key named "agentPANNumber"
     * would be ignored.
     */
    @SerializedName("agentsPANNumber")
    private String agentPANNumber;
    /**
     * Likewise, the JSON key "agentsInvoiceName" fills this field.
     */
    @SerializedName("agentsInvoiceName")
    private String agentInvoiceName;
    private int agentRegistrationStep;

    /**
     * No initializer, so getCities returns null unless the data supplied a list. Callers should
     * check before iterating.
     */
    private ArrayList<CityData> cities;
    /**
     * The start year is a String, so no numeric parsing happens here.
     */
    private String agentStartYear;
    private String agentGSTNumber;

    public String getAgentName() {
        return agentName;
    }

    public String getAgentAddress() {
        return agentAddress;
    }

    public String getAgentMobileNumber() {
        return agentMobileNumber;
    }

    public String getAgentAlternateNumber() {
        return agentAlternateNumber;
    }

    public String getAgentEmailAddress() {
        return agentEmailAddress;
    }

    public int getAgentCity() {
        return agentCity;
    }

    public int getAgentPinCode() {
        return agentPinCode;
    }

    public int getAgentLanguage() {
        return agentLanguage;
    }

    public int getAgentBlockedStatus() {
        return agentBlockedStatus;
    }

    public int getAgentRechargeAmount() {
        return agentRechargeAmount;
    }

    public String getAgentType() {
        return agentType;
    }

    public String getAgentPANNumber() { return agentPANNumber; }

    public String getAgentInvoiceName() { return agentInvoiceName; }

    public int getAgentRegistrationStep() {
        return agentRegistrationStep;
    }

    public ArrayList<CityData> getCities() {
        return cities;
    }

    public String getAgentStartYear() {
        return agentStartYear;
    }

    public String getAgentGSTNumber() {
        return agentGSTNumber;
    }

    /**
     * This is the only setter in the class, so the GST number is the one field that can change
     * after loading.
     */
    public void setAgentGSTNumber(String agentGSTNumber) {
        this.agentGSTNumber = agentGSTNumber;
    }
}
