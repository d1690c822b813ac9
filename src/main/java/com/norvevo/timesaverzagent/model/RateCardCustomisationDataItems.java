package com.norvevo.timesaverzagent.model;

/**
 * A rate-card item. customisationQuantity is the quantity the agent picks in the list.
 */
public class RateCardCustomisationDataItems {
    private int itemID;
    private String itemName;
    private int itemCost;
    private int customisationQuantity;

    public int getItemID() {
        return itemID;
    }

    public String getItemName() {
        return itemName;
    }

    public int getItemCost() {
        return itemCost;
    }

    public int getCustomisationQuantity() {
        return customisationQuantity;
    }

    public void setCustomisationQuantity(int customisationQuantity) {
        this.customisationQuantity = customisationQuantity;
    }
}
