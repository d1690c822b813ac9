/*
 * Job listing model with 25 fields that can be passed between components as a Parcelable. Each
 * field has a plain getter and setter. The no-argument constructor creates an empty instance with
 * ints at 0 and strings null. The parcel constructor rebuilds an instance from the sequence that
 * writeToParcel produces. CREATOR is how Android calls that constructor when reading a parcel,
 * including inside the typed list in AvailableJobsItem.
 */
package com.norvevo.timesaverzagent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AvailableJobsData implements Parcelable {
    /**
     * Twelve fields are ints and thirteen are strings; the parcel methods use the matching
     * writeInt or writeString for each, so a type change must be made in both methods.
     */
    private int jobID;
    private String jobPaymentType;
    private int totalCost;
    private String jobStatus;
    private int jobQuantity;
    private int supercategoryID;
    private String supercategoryName;
    private String categoryName;
    private int categoryID;
    /**
     * categoryIcon is kept as a plain int; nothing in this class resolves it to anything else.
     */
    private int categoryIcon;
    private int variableID;
    private String variableName;
    private int subcategoryID;
    private String subcategoryName;
    /**
     * The date is held twice: formattedDate and jobDate are separate strings, and neither is
     * derived from the other here.
     */
    private String formattedDate;
    private String jobDate;
    /**
     * jobTime is an int kept apart from the jobFormattedTime string; setting one never updates the
     * other.
     */
    private int jobTime;
    private String jobAddress;
    private int areaPinCode;
    private String areaName;
    private int cityID;
    private String cityName;
    private String jobFormattedTime;
    private String serviceName;
    /**
     * Last field in the parcel order, written and read after serviceName.
     */
    private int agentEarnings;


    public int getJobID() {
        return jobID;
    }

    public void setJobID(int jobID) {
        this.jobID = jobID;
    }

    public String getJobPaymentType() {
        return jobPaymentType;
    }

    public void setJobPaymentType(String jobPaymentType) {
        this.jobPaymentType = jobPaymentType;
    }

    public int getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(int totalCost) {
        this.totalCost = totalCost;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

    public int getJobQuantity() {
        return jobQuantity;
    }

    public void setJobQuantity(int jobQuantity) {
        this.jobQuantity = jobQuantity;
    }

    public int getSupercategoryID() {
        return supercategoryID;
    }

    public void setSupercategoryID(int supercategoryID) {
        this.supercategoryID = supercategoryID;
    }

    public String getSupercategoryName() {
        return supercategoryName;
    }

    public void setSupercategoryName(String supercategoryName) {
        this.supercategoryName = supercategoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public int getCategoryIcon() {
        return categoryIcon;
    }

    public void setCategoryIcon(int categoryIcon) {
        this.categoryIcon = categoryIcon;
    }

    public int getVariableID() {
        return variableID;
    }

    public void setVariableID(int variableID) {
        this.variableID = variableID;
    }

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public int getSubcategoryID() {
        return subcategoryID;
    }

    public void setSubcategoryID(int subcategoryID) {
        this.subcategoryID = subcategoryID;
    }

    public String getSubcategoryName() {
        return subcategoryName;
    }

    public void setSubcategoryName(String subcategoryName) {
        this.subcategoryName = subcategoryName;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public String getJobDate() {
        return jobDate;
    }

    public void setJobDate(String jobDate) {
        this.jobDate = jobDate;
    }

    public int getJobTime() {
        return jobTime;
    }

    public void setJobTime(int jobTime) {
        this.jobTime = jobTime;
    }

    public String getJobAddress() {
        return jobAddress;
    }

    public void setJobAddress(String jobAddress) {
        this.jobAddress = jobAddress;
    }

    /**
     * The pin code is an int, so any leading zero is lost when it is turned back into text.
     */
    public int getAreaPinCode() {
        return areaPinCode;
    }

    public void setAreaPinCode(int areaPinCode) {
        this.areaPinCode = areaPinCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public int getCityID() {
        return cityID;
    }

    public void setCityID(int cityID) {
        this.cityID = cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getJobFormattedTime() {
        return jobFormattedTime;
    }

    public void setJobFormattedTime(String jobFormattedTime) {
        this.jobFormattedTime = jobFormattedTime;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Held as an int, like totalCost, so only whole amounts are stored.
     */
    public int getAgentEarnings() {
        return agentEarnings;
    }

    public void setAgentEarnings(int agentEarnings) {
        this.agentEarnings = agentEarnings;
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them, because a parcel
     * carries no field names. Swapping, say, categoryID and categoryIcon would silently exchange
     * their values, and reading a string where an int was written shifts every later field.
     */
    public AvailableJobsData(Parcel pcl) {
        jobID = pcl.readInt();
        jobPaymentType = pcl.readString();
        totalCost = pcl.readInt();
        jobStatus = pcl.readString();
        jobQuantity = pcl.readInt();
        supercategoryID = pcl.readInt();
        supercategoryName = pcl.readString();
        categoryName = pcl.readString();
        categoryID = pcl.readInt();
        categoryIcon = pcl.readInt();
        variableID = pcl.readInt();
        variableName = pcl.readString();
        subcategoryID = pcl.readInt();
        subcategoryName = pcl.readString();
        formattedDate = pcl.readString();
        jobDate = pcl.readString();
        jobTime = pcl.readInt();
        jobAddress = pcl.readString();
        areaPinCode = pcl.readInt();
        areaName = pcl.readString();
        cityID = pcl.readInt();
        cityName = pcl.readString();
        jobFormattedTime = pcl.readString();
        serviceName = pcl.readString();
        agentEarnings = pcl.readInt();
    }

    /**
     * Needed because the parcel constructor is declared; without it no empty instance could be
     * created for the setters to fill.
     */
    public AvailableJobsData() {
    }


    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all 25 fields in declaration order; a new field must be added here and at the
        // same position in the parcel constructor.
        dest.writeInt(jobID);
        // Parcel accepts a null string here and readString returns null for it, so unset strings
        // survive the round trip.
        dest.writeString(jobPaymentType);
        dest.writeInt(totalCost);
        dest.writeString(jobStatus);
        dest.writeInt(jobQuantity);
        dest.writeInt(supercategoryID);
        dest.writeString(supercategoryName);
        dest.writeString(categoryName);
        dest.writeInt(categoryID);
        dest.writeInt(categoryIcon);
        dest.writeInt(variableID);
        dest.writeString(variableName);
        dest.writeInt(subcategoryID);
        dest.writeString(subcategoryName);
        dest.writeString(formattedDate);
        dest.writeString(jobDate);
        dest.writeInt(jobTime);
        dest.writeString(jobAddress);
        dest.writeInt(areaPinCode);
        dest.writeString(areaName);
        dest.writeInt(cityID);
        dest.writeString(cityName);
        dest.writeString(jobFormattedTime);
        dest.writeString(serviceName);
        dest.writeInt(agentEarnings);
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<AvailableJobsData> CREATOR = new Creator<AvailableJobsData>() {
        public AvailableJobsData createFromParcel(Parcel in) {
            return new AvailableJobsData(in);
        }

        @Override
        public AvailableJobsData[] newArray(int size) {
            // Returns an array of nulls for the platform to fill.
            return new AvailableJobsData[size];
        }
    };
}
