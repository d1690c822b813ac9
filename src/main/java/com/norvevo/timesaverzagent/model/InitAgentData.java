/*
 * Startup payload for the agent: job and notification counters, section and notification flags,
 * sidebar menu entries, identity data and a block of agent details. Every field also has a setter,
 * so the object can be built or changed after parsing.
 */
package com.norvevo.timesaverzagent.model;

import java.util.ArrayList;

public class InitAgentData {
    /**
     * These int counters default to 0 when absent, so a real 0 cannot be told apart from a missing
     * value.
     */
    private int notificationCount, availableJobsCount, todayJobsCount, jobRatingCount;
    /**
     * All three flags default to false when absent.
     */
    private boolean showB2BSection, showB2CSection, notificationsEnabled;
    /**
     * Stays null until set or parsed; getSidebarMenu returns this same list, so a caller's changes
     * to it show up here.
     */
    private ArrayList<SidebarMenuData> sidebarMenu;

    private AgentIdentityData identity;

    private AgentDetailsForCleverTapData agentDetailsForCleverTap;

    public int getNotificationCount() {
        return notificationCount;
    }

    public int getAvailableJobsCount() {
        return availableJobsCount;
    }

    public ArrayList<SidebarMenuData> getSidebarMenu() {
        return sidebarMenu;
    }

    /**
     * shouldShowB2BSection and isShowB2BSection read the same field, as do the two B2C getters, so
     * either name gives the same answer.
     */
    public boolean shouldShowB2BSection() {
        return showB2BSection;
    }

    public boolean shouldShowB2CSection() {
        return showB2CSection;
    }


    public AgentIdentityData getIdentity() {
        return identity;
    }

    /**
     * Replaces the identity reference as given, null included.
     */
    public void setIdentity(AgentIdentityData pIdentity) {
        identity = pIdentity;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    public void setAvailableJobsCount(int availableJobsCount) {
        this.availableJobsCount = availableJobsCount;
    }

    public void setSidebarMenu(ArrayList<SidebarMenuData> sidebarMenu) {
        this.sidebarMenu = sidebarMenu;
    }

    public boolean isShowB2BSection() {
        return showB2BSection;
    }

    public void setShowB2BSection(boolean showB2BSection) {
        this.showB2BSection = showB2BSection;
    }

    public boolean isShowB2CSection() {
        return showB2CSection;
    }

    public void setShowB2CSection(boolean showB2CSection) {
        this.showB2CSection = showB2CSection;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public AgentDetailsForCleverTapData getAgentDetailsForCleverTap() {
        return agentDetailsForCleverTap;
    }

    public void setAgentDetailsForCleverTap(AgentDetailsForCleverTapData agentDetailsForCleverTap) {
        this.agentDetailsForCleverTap = agentDetailsForCleverTap;
    }

    public int getTodayJobsCount() {
        return todayJobsCount;
    }

    public void setTodayJobsCount(int todayJobsCount) {
        this.todayJobsCount = todayJobsCount;
    }

    public int getJobRatingCount() {
        return jobRatingCount;
    }

    public void setJobRatingCount(int jobRatingCount) {
        this.jobRatingCount = jobRatingCount;
    }
}
