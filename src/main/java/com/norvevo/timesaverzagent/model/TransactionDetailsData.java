package com.norvevo.timesaverzagent.model;

/**
 * Payload of the transaction id request: the amount to pay and the id to pay it under.
 */
public class TransactionDetailsData {
    private int transactionAmount;
    private int transactionID;

    public int getTransactionAmount() {
        return transactionAmount;
    }

    public int getTransactionID() {
        return transactionID;
    }
}
