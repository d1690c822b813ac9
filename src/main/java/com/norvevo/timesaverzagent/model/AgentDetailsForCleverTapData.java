/*
 * Plain holder that pairs an agent's details with the agent's skills so both travel as one object;
 * the accessors only read and replace the two references.
 */
package com.norvevo.timesaverzagent.model;

public class AgentDetailsForCleverTapData {

    private AgentDetailsData agentDetails;
    private AgentSkillsData skillDetails;

    public AgentDetailsData getAgentDetails() {
        return agentDetails;
    }

    public void setAgentDetails(AgentDetailsData agentDetails) {
        this.agentDetails = agentDetails;
    }

    public AgentSkillsData getSkillDetails() {
        return skillDetails;
    }

    public void setSkillDetails(AgentSkillsData skillDetails) {
        this.skillDetails = skillDetails;
    }
}
