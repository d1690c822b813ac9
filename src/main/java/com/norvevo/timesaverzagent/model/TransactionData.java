/*
 * A single transaction record with a title, subtitle, date, timestamp and type as strings, plus an
 * integer amount, which can pass between Android components as a Parcelable.
 */
package com.norvevo.timesaverzagent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionData implements Parcelable
{
    private String transactionTitle;
    private String transactionSubtitle;
    private String transactionDate;
    /**
     * The date and timestamp are kept as strings exactly as set; nothing here parses or checks
     * them.
     */
    private String transactionTimestamp;
    private String transactionType;

    /**
     * Reads the five strings and then the int in the same order writeToParcel writes them;
     * transactionAmount is declared further down, but where a field is declared has no effect on
     * this order.
     */
    protected TransactionData(Parcel in) {
        transactionTitle = in.readString();
        transactionSubtitle = in.readString();
        transactionDate = in.readString();
        transactionTimestamp = in.readString();
        transactionType = in.readString();
        transactionAmount = in.readInt();
    }

    public static final Creator<TransactionData> CREATOR = new Creator<TransactionData>() {
        @Override
        public TransactionData createFromParcel(Parcel in) {
            return new TransactionData(in);
        }

        @Override
        public TransactionData[] newArray(int size) {
            return new TransactionData[size];
        }
    };

    public String getTransactionTitle() {
        return transactionTitle;
    }

    public void setTransactionTitle(String transactionTitle) {
        this.transactionTitle = transactionTitle;
    }

    public String getTransactionSubtitle() {
        return transactionSubtitle;
    }

    public void setTransactionSubtitle(String transactionSubtitle) {
        this.transactionSubtitle = transactionSubtitle;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getTransactionTimestamp() {
        return transactionTimestamp;
    }

    public void setTransactionTimestamp(String transactionTimestamp) {
        this.transactionTimestamp = transactionTimestamp;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public int getTransactionAmount() {
        return transactionAmount;
    }

    /**
     * The amount is stored unchecked, so its sign and unit are whatever the caller passes.
     */
    public void setTransactionAmount(int transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    private int transactionAmount;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new field must be appended here and at the end of the Parcel constructor, because any
     * mismatch shifts every later read; a null string is written so that readString returns null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(transactionTitle);
        dest.writeString(transactionSubtitle);
        dest.writeString(transactionDate);
        dest.writeString(transactionTimestamp);
        dest.writeString(transactionType);
        dest.writeInt(transactionAmount);



    }
}
