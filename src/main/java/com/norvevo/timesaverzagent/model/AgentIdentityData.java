/*
 * Mutable holder for an agent's bio text and a URL string, with plain getters and setters and no
 * validation.
 */
package com.norvevo.timesaverzagent.model;

public class AgentIdentityData
{
    private String agentBio;
    private String url;

    public String getAgentBio()
    {
        return agentBio;
    }

    public void setAgentBio(String agentBio)
    {
        this.agentBio = agentBio;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
