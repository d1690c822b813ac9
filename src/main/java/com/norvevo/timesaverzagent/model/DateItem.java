/*
 * One date with its display strings, a surge factor and its list of slots.
 */
package com.norvevo.timesaverzagent.model;

import java.util.List;

public class DateItem {
    String formattedDate, actualDate, humanizedDate;
    double surgeFactor;
    List<SlotItem> slots;

    public String getFormattedDate() {
        return formattedDate;
    }

    public String getHumanizedDate() {
        return humanizedDate;
    }

    public String getActualDate() {
        return actualDate;
    }

    public double getSurgeFactor() {
        return surgeFactor;
    }

    public List<SlotItem> getSlots() {
        return slots;
    }

    /**
     * Two items are equal when their actualDate strings match ignoring case, whatever their slots
     * or surge factor; this item's actualDate must be non-null or the call throws.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof DateItem && actualDate.equalsIgnoreCase(((DateItem) obj).actualDate);
    }
}
