/*
 * Groups the three parts of the portfolio payload behind getters, and each may be null when
 * absent. getFeedbackData returns the stored list itself, so a caller's changes show up here.
 */
package com.norvevo.timesaverzagent.model;

import java.util.ArrayList;

/**
 * Payload of the portfolio summary: profile, media and feedback.
 */
public class AgentPortfolioData {
    private AgentData agentData;
    private MediaData mediaData;
    private ArrayList<FeedbackData> feedbackData;

    public AgentData getAgentData() {
        return agentData;
    }

    public MediaData getMediaData() {
        return mediaData;
    }

    public ArrayList<FeedbackData> getFeedbackData() {
        return feedbackData;
    }
}
