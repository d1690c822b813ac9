/*
 * Mutable pair of whole-number amounts for a job, the collected amount and the agent's earnings,
 * each with a getter and setter; nothing checks or relates them.
 */
package com.norvevo.timesaverzagent.model;

public class JobCollectionData {
    int collectedAmount;
    int agentEarnings;

    public int getCollectedAmount() {
        return collectedAmount;
    }

    public void setCollectedAmount(int collectedAmount) {
        this.collectedAmount = collectedAmount;
    }


    public int getAgentEarnings() {
        return agentEarnings;
    }

    public void setAgentEarnings(int agentEarnings) {
        this.agentEarnings = agentEarnings;
    }
}
