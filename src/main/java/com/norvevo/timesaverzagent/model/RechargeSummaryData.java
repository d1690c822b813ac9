/*
 * A mutable holder for the agent recharge amount and the tallies of completed and pending
 * transactions, all as plain ints.
 */
package com.norvevo.timesaverzagent.model;

/**
 * No relation among the three amounts is enforced; each setter stores its value unchecked, so
 * negative or inconsistent totals pass through as given.
 */
public class RechargeSummaryData {

    private int agentRechargeAmount;
    private int completedTransactionsTallyAmount;
    private int pendingTransactionsTallyAmount;

    public int getAgentRechargeAmount() {
        return agentRechargeAmount;
    }

    public void setAgentRechargeAmount(int agentRechargeAmount) {
        this.agentRechargeAmount = agentRechargeAmount;
    }

    public int getCompletedTransactionsTallyAmount() {
        return completedTransactionsTallyAmount;
    }

    public void setCompletedTransactionsTallyAmount(int completedTransactionsTallyAmount) {
        this.completedTransactionsTallyAmount = completedTransactionsTallyAmount;
    }

    public int getPendingTransactionsTallyAmount() {
        return pendingTransactionsTallyAmount;
    }

    public void setPendingTransactionsTallyAmount(int pendingTransactionsTallyAmount) {
        this.pendingTransactionsTallyAmount = pendingTransactionsTallyAmount;
    }

}
