package com.norvevo.timesaverzagent.model;

/**
 * One sub-agent entry in a team list: ID, name, mobile number, average rating, a verified flag and
 * a checked flag, all mutable through setters.
 */
public class MyTeamData {
    private int subagentID;
    private String subagentName;
    private String subagentMobileNumber;
    /**
     * checked is changed only through setChecked. Nothing in this class ties it to the other
     * fields.
     */
    private boolean checked;
    /**
     * The rating is kept as a double exactly as set. No rounding or range check is applied here.
     */
    private double avgRating;
    private boolean subagentVerified;

    public int getSubagentID() {
        return subagentID;
    }

    public void setSubagentID(int subagentID) {
        this.subagentID = subagentID;
    }

    public String getSubagentName() {
        return subagentName;
    }

    public void setSubagentName(String subagentName) {
        this.subagentName = subagentName;
    }

    public String getSubagentMobileNumber() {
        return subagentMobileNumber;
    }

    public void setSubagentMobileNumber(String subagentMobileNumber) {
        this.subagentMobileNumber = subagentMobileNumber;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public double getAvgRating() {
        return avgRating;
    }

    public void setAvgRating(double avgRating) {
        this.avgRating = avgRating;
    }

    public boolean isSubagentVerified() {
        return subagentVerified;
    }

    public void setSubagentVerified(boolean subagentVerified) {
        this.subagentVerified = subagentVerified;
    }
}
