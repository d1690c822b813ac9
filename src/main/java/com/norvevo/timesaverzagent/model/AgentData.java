/*
 * Getter-only holder of the agent's profile figures. With no setters or constructor arguments, any
 * value the source lacks stays at the Java default: null for text and 0 for the counts and the
 * rating.
 */
package com.norvevo.timesaverzagent.model;

/**
 * Profile summary shown on the portfolio screen.
 */
public class AgentData {
    private String agentName;
    private String agentBio;
    private int totalOrders;
    private float averageRating;
    private int totalFullRatings;

    public String getAgentName() {
        return agentName;
    }

    public String getAgentBio() {
        return agentBio;
    }

    public int getTotalOrders() {
        return totalOrders;
    }

    public float getAverageRating() {
        return averageRating;
    }

    public int getTotalFullRatings() {
        return totalFullRatings;
    }
}
