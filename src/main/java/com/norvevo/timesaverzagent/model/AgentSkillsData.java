package com.norvevo.timesaverzagent.model;

import java.util.ArrayList;

/**
 * Names of the agent's skills at each level, sent for the CleverTap profile.
 */
public class AgentSkillsData {
    private ArrayList<String> supercategories;
    private ArrayList<String> categories;
    private ArrayList<String> subcategories;
    private ArrayList<String> serviceName;

    public ArrayList<String> getSupercategories() {
        return supercategories;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public ArrayList<String> getSubcategories() {
        return subcategories;
    }

    public ArrayList<String> getServiceName() {
        return serviceName;
    }
}
