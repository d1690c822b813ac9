/*
 * Mutable holder for a collection update: a balance amount, a list of payment options, a message
 * and a job duration in hours, each with a plain getter and setter.
 */
package com.norvevo.timesaverzagent.model;

import java.util.ArrayList;
import java.util.List;

public class CollectionUpdateData {
    private Message message;

    public int getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(int balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    /**
     * Whole-number amount, so any fractional part cannot be stored here.
     */
    private int balanceAmount;

    public List<CollectionUpdateDataItems> getPaymentOptions() {
        return paymentOptions;
    }

    public void setPaymentOptions(List<CollectionUpdateDataItems> paymentOptions) {
        this.paymentOptions = paymentOptions;
    }

    /**
     * Starts as an empty list, so getPaymentOptions returns non-null until something replaces it;
     * setPaymentOptions accepts null as given.
     */
    private List<CollectionUpdateDataItems> paymentOptions = new ArrayList<>();

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public double getJobDurationHours() {
        return jobDurationHours;
    }

    public void setJobDurationHours(double jobDurationHours) {
        this.jobDurationHours = jobDurationHours;
    }

    /**
     * A double, so fractional durations such as 1.5 are kept instead of being cut to 1.
     */
    private double jobDurationHours;
}
