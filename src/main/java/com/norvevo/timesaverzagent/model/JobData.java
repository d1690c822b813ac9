/*
 * Holds one job's details as a mutable bean and lets the whole record move between Android
 * components as a Parcel. Most fields have a plain getter and setter. The Parcel constructor and
 * writeToParcel must visit the fields in the same sequence with matching read and write calls,
 * because a Parcel carries no field names. That sequence is not the declaration order. The job
 * kind is not stored on its own: getJobType derives it from the reservice and follow-up IDs each
 * time it is called.
 */
package com.norvevo.timesaverzagent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class JobData implements Parcelable {

    /**
     * With the no-argument constructor, every int starts at 0 and every String at null until a
     * setter fills it. Parcel writeString and readString carry null, so those nulls survive a
     * round trip.
     */
    private int jobID;
    private String jobPaymentType;
    /**
     * totalCost, together with balanceAmount and agentEarnings further down, is held as an int, so
     * these amounts carry no fractional part.
     */
    private int totalCost;
    private String jobStatus;
    private int jobQuantity;
    private String supercategoryName;
    private int supercategoryID;
    private int categoryID;
    private String categoryName;
    private int variableID;
    private String variableName;
    private String subcategoryName;
    private int subcategoryID;
    /**
     * The String date fields and the jobTime int sit beside jobFormattedTime. Nothing in this
     * class converts between them, so each setter stores its value unchecked.
     */
    private String formattedDate;
    private String jobDate;
    private int jobTime;
    private String userFullName;
    private String userMobileNumber;
    private String jobAddress;
    private int areaPinCode;
    private String areaName;
    private int cityID;
    private String cityName;
    private String jobFormattedTime;
    private String serviceName;
    private int jobRating;
    private int totalRemarks;
    private int agentEarnings;

    private String userID;
    private String orderID;
    private String orderDescription;
    private String orderType;
    private String orderPartner;
    /**
     * These two subagent fields are parceled in the opposite order to their declaration: mobile
     * number first, then name.
     */
    private String subagentName;
    private String subagentMobileNumber;

    /**
     * This field has no setter. getJobType overwrites it on every call, so it only ever holds the
     * result of the latest call.
     */
    private String jobType;
    /**
     * Each boolean in this class travels through the Parcel as a single byte.
     */
    private boolean rateCardAvailable;
    /**
     * categoryIcon is parceled between totalRemarks and agentEarnings, not next to the other
     * category fields.
     */
    private int categoryIcon;
    private boolean showStartButton;
    private boolean showEndButton;
    private boolean showMobileNumber;

    private int balanceAmount;

    /**
     * These two have getters but no setters. Within this class they get values only from the
     * Parcel constructor.
     */
    private String jobStartTime;
    private String jobEndTime;

    private boolean showScheduleButton;
    private boolean canUpdateJobCost;

    /**
     * For getJobType, a value of 0 in either ID means that link is absent, and any non-zero value,
     * negative included, counts as present.
     */
    private int reserviceJobID;
    private int followupJobID;
    /**
     * customisationCount is the last value in the Parcel layout. A new field appended after it
     * must be added at the end of both the Parcel constructor and writeToParcel.
     */
    private int customisationCount;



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

    public String getSupercategoryName() {
        return supercategoryName;
    }

    public void setSupercategoryName(String supercategoryName) {
        this.supercategoryName = supercategoryName;
    }

    public int getSupercategoryID() {
        return supercategoryID;
    }

    public void setSupercategoryID(int supercategoryID) {
        this.supercategoryID = supercategoryID;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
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

    public String getSubcategoryName() {
        return subcategoryName;
    }

    public void setSubcategoryName(String subcategoryName) {
        this.subcategoryName = subcategoryName;
    }

    public int getSubcategoryID() {
        return subcategoryID;
    }

    public void setSubcategoryID(int subcategoryID) {
        this.subcategoryID = subcategoryID;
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

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getUserMobileNumber() {
        return userMobileNumber;
    }

    public void setUserMobileNumber(String userMobileNumber) {
        this.userMobileNumber = userMobileNumber;
    }

    public String getJobAddress() {
        return jobAddress;
    }

    public void setJobAddress(String jobAddress) {
        this.jobAddress = jobAddress;
    }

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

    public int getJobRating() {
        return jobRating;
    }

    public void setJobRating(int jobRating) {
        this.jobRating = jobRating;
    }

    public int getTotalRemarks() {
        return totalRemarks;
    }

    public void setTotalRemarks(int totalRemarks) {
        this.totalRemarks = totalRemarks;
    }

    public int getAgentEarnings() {
        return agentEarnings;
    }

    public void setAgentEarnings(int agentEarnings) {
        this.agentEarnings = agentEarnings;
    }

    /**
     * Recomputes the kind from the two linked-job IDs, stores it in jobType and returns it. The
     * reservice ID is checked first, so it wins when both IDs are set.
     */
    public String getJobType() {
        // Example: reserviceJobID 12 and followupJobID 5 gives "reserviceJob". IDs 0 and 7 give
        // "followupJob". Both 0, the default, gives "normalJob".
        if(reserviceJobID != 0)
            jobType = "reserviceJob";
        else if(followupJobID != 0)
            jobType = "followupJob";
        else
            jobType = "normalJob";

        return jobType;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getSubagentMobileNumber() {
        return subagentMobileNumber;
    }

    public void setSubagentMobileNumber(String subagentMobileNumber) {
        this.subagentMobileNumber = subagentMobileNumber;
    }

    public String getSubagentName() {
        return subagentName;
    }

    public void setSubagentName(String subagentName) {
        this.subagentName = subagentName;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getOrderDescription() {
        return orderDescription;
    }

    public void setOrderDescription(String orderDescription) {
        this.orderDescription = orderDescription;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderPartner() {
        return orderPartner;
    }

    public void setOrderPartner(String orderPartner) {
        this.orderPartner = orderPartner;
    }

    public boolean isShowMobileNumber() {
        return showMobileNumber;
    }

    public void setShowMobileNumber(boolean showMobileNumber) {
        this.showMobileNumber = showMobileNumber;
    }

    public boolean isRateCardAvailable() {
        return rateCardAvailable;
    }

    public void setRateCardAvailable(boolean rateCardAvailable) {
        this.rateCardAvailable = rateCardAvailable;
    }

    public int getCategoryIcon() {
        return categoryIcon;
    }

    public void setCategoryIcon(int categoryIcon) {
        this.categoryIcon = categoryIcon;
    }

    public boolean isShowStartButton() {
        return showStartButton;
    }

    public void setShowStartButton(boolean showStartButton) {
        this.showStartButton = showStartButton;
    }

    public boolean isShowEndButton() {
        return showEndButton;
    }

    public void setShowEndButton(boolean showEndButton) {
        this.showEndButton = showEndButton;
    }

    public int getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(int balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public String getJobStartTime() {
        return jobStartTime;
    }

    public String getJobEndTime() {
        return jobEndTime;
    }

    public boolean isShowScheduleButton() {
        return showScheduleButton;
    }

    public void setShowScheduleButton(boolean showScheduleButton) {
        this.showScheduleButton = showScheduleButton;
    }

    public boolean canUpdateJobCost() {
        return canUpdateJobCost;
    }

    public void setCanUpdateJobCost(boolean canUpdateJobCost) {
        this.canUpdateJobCost = canUpdateJobCost;
    }

    public int getReserviceJobID() {
        return reserviceJobID;
    }

    public void setReserviceJobID(int reserviceJobID) {
        this.reserviceJobID = reserviceJobID;
    }

    public int getFollowupJobID() {
        return followupJobID;
    }

    public void setFollowupJobID(int followupJobID) {
        this.followupJobID = followupJobID;
    }

    public int getCustomisationCount() {
        return customisationCount;
    }

    public void setCustomisationCount(int customisationCount) {
        this.customisationCount = customisationCount;
    }

    /**
     * Declaring the Parcel constructor removes Java's implicit default constructor, so this empty
     * one is needed to build a bean field by field with the setters.
     */
    public JobData() {

    }

    /**
     * Rebuilds a JobData by reading values in exactly the order writeToParcel writes them. If one
     * read is moved, added or dropped on only one side, every later field gets the wrong value or
     * the wrong type. Protected, so outside code reaches it through CREATOR.
     */
    protected JobData(Parcel in) {
        jobID = in.readInt();
        jobPaymentType = in.readString();
        totalCost = in.readInt();
        jobStatus = in.readString();
        jobQuantity = in.readInt();
        supercategoryName = in.readString();
        supercategoryID = in.readInt();
        categoryID = in.readInt();
        categoryName = in.readString();
        variableID = in.readInt();
        variableName = in.readString();
        subcategoryName = in.readString();
        subcategoryID = in.readInt();
        formattedDate = in.readString();
        jobDate = in.readString();
        jobTime = in.readInt();
        userFullName = in.readString();
        userMobileNumber = in.readString();
        jobAddress = in.readString();
        areaPinCode = in.readInt();
        areaName = in.readString();
        cityID = in.readInt();
        cityName = in.readString();
        jobFormattedTime = in.readString();
        serviceName = in.readString();
        jobRating = in.readInt();
        totalRemarks = in.readInt();
        // categoryIcon is read here, after totalRemarks and before agentEarnings, to mirror its
        // position in writeToParcel.
        categoryIcon = in.readInt();
        agentEarnings = in.readInt();
        // Any non-zero byte reads back as true. writeToParcel only ever writes 1 or 0.
        rateCardAvailable = in.readByte() != 0;
        showStartButton = in.readByte() != 0;
        showEndButton = in.readByte() != 0;
        showMobileNumber = in.readByte() != 0;
        orderID = in.readString();
        orderDescription = in.readString();
        // orderPartner comes before orderType here, unlike the declaration order, to match the
        // writer.
        orderPartner = in.readString();
        orderType = in.readString();
        balanceAmount = in.readInt();
        jobStartTime = in.readString();
        jobEndTime = in.readString();
        // The mobile number is read before the name, matching writeToParcel.
        subagentMobileNumber = in.readString();
        subagentName = in.readString();
        showScheduleButton = in.readByte() != 0;
        canUpdateJobCost = in.readByte() != 0;
        reserviceJobID = in.readInt();
        followupJobID = in.readInt();
        customisationCount = in.readInt();
    }

    /**
     * Android looks up this public static field by name when it unparcels a JobData.
     * createFromParcel hands the Parcel to the protected constructor.
     */
    public static final Creator<JobData> CREATOR = new Creator<JobData>() {
        @Override
        public JobData createFromParcel(Parcel in) {
            return new JobData(in);
        }

        @Override
        public JobData[] newArray(int size) {
            // Returns an array of the given size with every slot null, for the framework to fill.
            return new JobData[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the flattened form holds only ints, Strings and bytes, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(jobID);
        dest.writeString(jobPaymentType);
        dest.writeInt(totalCost);
        dest.writeString(jobStatus);
        dest.writeInt(jobQuantity);
        dest.writeString(supercategoryName);
        dest.writeInt(supercategoryID);
        dest.writeInt(categoryID);
        dest.writeString(categoryName);
        dest.writeInt(variableID);
        dest.writeString(variableName);
        dest.writeString(subcategoryName);
        dest.writeInt(subcategoryID);
        dest.writeString(formattedDate);
        dest.writeString(jobDate);
        dest.writeInt(jobTime);
        dest.writeString(userFullName);
        dest.writeString(userMobileNumber);
        dest.writeString(jobAddress);
        dest.writeInt(areaPinCode);
        dest.writeString(areaName);
        dest.writeInt(cityID);
        dest.writeString(cityName);
        dest.writeString(jobFormattedTime);
        dest.writeString(serviceName);
        dest.writeInt(jobRating);
        dest.writeInt(totalRemarks);
        dest.writeInt(categoryIcon);
        dest.writeInt(agentEarnings);
        // Each boolean becomes a byte, 1 for true and 0 for false, and is read back with readByte.
        dest.writeByte((byte) (rateCardAvailable ? 1 : 0));
        dest.writeByte((byte) (showStartButton ? 1 : 0));
        dest.writeByte((byte) (showEndButton ? 1 : 0));
        dest.writeByte((byte) (showMobileNumber ? 1 : 0));
        dest.writeString(orderID);
        dest.writeString(orderDescription);
        dest.writeString(orderPartner);
        dest.writeString(orderType);
        dest.writeInt(balanceAmount);
        dest.writeString(jobStartTime);
        dest.writeString(jobEndTime);
        dest.writeString(subagentMobileNumber);
        dest.writeString(subagentName);
        dest.writeByte((byte) (showScheduleButton ? 1 : 0));
        dest.writeByte((byte) (canUpdateJobCost ? 1 : 0));
        // Writing both linked-job IDs is what lets getJobType give the same answer after a round
        // trip, even though jobType itself is never parceled.
        dest.writeInt(reserviceJobID);
        dest.writeInt(followupJobID);
        dest.writeInt(customisationCount);
    }
}
