/*
 * A mutable holder for a job's date and time slot, each kept as a plain string and a formatted
 * string, plus an attached Message.
 */
package com.norvevo.timesaverzagent.model;

/**
 * The fields are package-private, so same-package code can set them directly; setters store values
 * without parsing, so the plain and formatted strings are never checked against each other.
 */
public class RescheduleResponseItem {

    String jobDate;
    String formattedDate;

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    Message message;
    public String getJobDate() {
        return jobDate;
    }

    public void setJobDate(String jobDate) {
        this.jobDate = jobDate;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public String getJobTimeHours() {
        return jobTimeHours;
    }

    public void setJobTimeHours(String jobTimeHours) {
        this.jobTimeHours = jobTimeHours;
    }

    public String getFormattedSlot() {
        return formattedSlot;
    }

    public void setFormattedSlot(String formattedSlot) {
        this.formattedSlot = formattedSlot;
    }



    String jobTimeHours;
    String formattedSlot;

}
