/*
 * Carries three recharge and earnings amounts as ints, and can pass between Android components as
 * a Parcelable by writing and reading them in a fixed order.
 */
package com.norvevo.timesaverzagent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RechargeData implements Parcelable {
    private int agentRechargeAmount;
    private int totalRecharge;
    private int totalEarnings;

    /**
     * Reads the fields in the exact order writeToParcel writes them; because all three are ints,
     * swapping any two reads would silently mix up the amounts instead of failing.
     */
    protected RechargeData(Parcel in) {
        agentRechargeAmount = in.readInt();
        totalRecharge = in.readInt();
        totalEarnings = in.readInt();
    }

    public static final Creator<RechargeData> CREATOR = new Creator<RechargeData>() {
        @Override
        public RechargeData createFromParcel(Parcel in) {
            return new RechargeData(in);
        }

        @Override
        public RechargeData[] newArray(int size) {
            return new RechargeData[size];
        }
    };

    public int getAgentRechargeAmount() {
        return agentRechargeAmount;
    }

    public void setAgentRechargeAmount(int agentRechargeAmount) {
        this.agentRechargeAmount = agentRechargeAmount;
    }

    public int getTotalRecharge() {
        return totalRecharge;
    }

    public void setTotalRecharge(int totalRecharge) {
        this.totalRecharge = totalRecharge;
    }

    public int getTotalEarnings() {
        return totalEarnings;
    }

    public void setTotalEarnings(int totalEarnings) {
        this.totalEarnings = totalEarnings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the contract with the Parcel constructor, so a new field must go at the
     * same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(agentRechargeAmount);
        dest.writeInt(totalRecharge);
        dest.writeInt(totalEarnings);
    }
}
