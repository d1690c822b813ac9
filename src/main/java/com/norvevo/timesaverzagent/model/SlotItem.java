/*
 * A time slot with a display string, an integer slot value and a fixed-time string, compared by
 * its display string.
 */
package com.norvevo.timesaverzagent.model;

public class SlotItem {

    public String getFormattedSlot() {
        return formattedSlot;
    }

    String formattedSlot;
    int actualSlot;

    public int getActualSlot() {
        return actualSlot;
    }

    public String getActualFixedTime() {
        return actualFixedTime;
    }

    String actualFixedTime;
    /**
     * Matching ignores case, so "10 AM" equals "10 am"; actualSlot and actualFixedTime are not
     * compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SlotItem) {
            SlotItem slotItemObj = (SlotItem)obj;
            if (formattedSlot.equalsIgnoreCase(slotItemObj.formattedSlot)) {
                return true;
            }
        }
        return false;
    }
}
