/*
 * Read-only totals of customers served, orders and earnings, plus a fractional agent rating; with
 * no setters, the private fields keep their Java defaults unless filled reflectively.
 */
package com.norvevo.timesaverzagent.model;

public class RatingSummary {
    private int totalCustomerServed;
    private int totalOrders;
    private float agentRating;
    private int totalEarnings;

    public int getTotalCustomerServed() {
        return totalCustomerServed;
    }

    public int getTotalOrders() {
        return totalOrders;
    }

    public float getAgentRating() {
        return agentRating;
    }

    public int getTotalEarnings() {
        return totalEarnings;
    }
}
