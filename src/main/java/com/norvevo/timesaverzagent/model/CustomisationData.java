/*
 * Plain mutable record of one customisation: its name, type text and numeric type ID, quantity,
 * price, and two timestamp strings. Each setter stores its value unchecked, so null strings or
 * negative numbers are kept as given.
 */
package com.norvevo.timesaverzagent.model;

public class CustomisationData {
    /**
     * Both timestamps are plain strings; nothing here derives formattedTimestamp from
     * customisationAddedTimestamp, so a caller that changes one must update the other itself.
     */
    private String customisationName, customisationType, customisationAddedTimestamp, formattedTimestamp;

    /**
     * Price and quantity are ints, so no fractional price fits here, and any total such as price
     * times quantity is left to callers.
     */
    private int customisationTypeID, customisationQuantity, customisationPrice;

    public String getCustomisationType() {
        return customisationType;
    }

    public void setCustomisationType(String customisationType) {
        this.customisationType = customisationType;
    }

    public String getCustomisationName() {
        return customisationName;
    }

    public void setCustomisationName(String customisationName) {
        this.customisationName = customisationName;
    }

    public String getCustomisationAddedTimestamp() {
        return customisationAddedTimestamp;
    }

    public void setCustomisationAddedTimestamp(String customisationAddedTimestamp) {
        this.customisationAddedTimestamp = customisationAddedTimestamp;
    }

    public String getFormattedTimestamp() {
        return formattedTimestamp;
    }

    public void setFormattedTimestamp(String formattedTimestamp) {
        this.formattedTimestamp = formattedTimestamp;
    }

    public int getCustomisationTypeID() {
        return customisationTypeID;
    }

    public void setCustomisationTypeID(int customisationTypeID) {
        this.customisationTypeID = customisationTypeID;
    }

    public int getCustomisationQuantity() {
        return customisationQuantity;
    }

    public void setCustomisationQuantity(int customisationQuantity) {
        this.customisationQuantity = customisationQuantity;
    }

    public int getCustomisationPrice() {
        return customisationPrice;
    }

    public void setCustomisationPrice(int customisationPrice) {
        this.customisationPrice = customisationPrice;
    }
}
