/*
 * Groups transactions into four lists: recharges added, pending recharges, completed recharges and
 * penalty recharges.
 */
package com.norvevo.timesaverzagent.model;

import java.util.ArrayList;

public class TransactionDataList {

    /**
     * All four lists start empty, so the getters return an empty list rather than null until a
     * setter replaces one, possibly with null.
     */
    private ArrayList<TransactionData> rechargeAddedTransactions = new ArrayList<>();
    private ArrayList<TransactionData> pendingRechargeTransactions = new ArrayList<>();
    private ArrayList<TransactionData> completedRechargeTransactions = new ArrayList<>();
    private ArrayList<TransactionData> penaltyRechargeTransactions = new ArrayList<>();

    /**
     * The getters return the stored list itself, so adding to or clearing the result changes this
     * object; the setters likewise keep the caller's list without copying it.
     */
    public ArrayList<TransactionData> getRechargeAddedTransactions() {
        return rechargeAddedTransactions;
    }

    /**
     * No list is checked against the others, so the same transaction can appear in more than one
     * list.
     */
    public void setRechargeAddedTransactions(ArrayList<TransactionData> rechargeAddedTransactions) {
        this.rechargeAddedTransactions = rechargeAddedTransactions;
    }

    public ArrayList<TransactionData> getPendingRechargeTransactions() {
        return pendingRechargeTransactions;
    }

    public void setPendingRechargeTransactions(ArrayList<TransactionData> pendingRechargeTransactions) {
        this.pendingRechargeTransactions = pendingRechargeTransactions;
    }

    public ArrayList<TransactionData> getCompletedRechargeTransactions() {
        return completedRechargeTransactions;
    }

    public void setCompletedRechargeTransactions(ArrayList<TransactionData> completedRechargeTransactions) {
        this.completedRechargeTransactions = completedRechargeTransactions;
    }

    public ArrayList<TransactionData> getPenaltyRechargeTransactions() {
        return penaltyRechargeTransactions;
    }

    public void setPenaltyRechargeTransactions(ArrayList<TransactionData> penaltyRechargeTransactions) {
        this.penaltyRechargeTransactions = penaltyRechargeTransactions;
    }
}
