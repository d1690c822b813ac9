/*
 * Read-only rate-card group filled from the server reply; RateCardCustomisationResponse carries a
 * list of these, each holding its items.
 */
package com.norvevo.timesaverzagent.model;

import java.util.List;

/**
 * A rate-card group with its items.
 */
public class RateCardCustomisationData {
    private String groupName;
    private List<RateCardCustomisationDataItems> items;

    public String getGroupName() {
        return groupName;
    }

    public List<RateCardCustomisationDataItems> getItems() {
        return items;
    }
}
