package com.norvevo.timesaverzagent.model;

/**
 * Read-only pair of count and total. Both default to 0 until filled.
 */
public class Meta {
    private int count;
    private int total;

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }
}
