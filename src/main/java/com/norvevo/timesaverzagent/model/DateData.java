/*
 * Wrapper around a list of DateItem entries, read through getDates.
 */
package com.norvevo.timesaverzagent.model;

import java.util.List;

public class DateData {
    List<DateItem> dates;

    public List<DateItem> getDates() {
        return dates;
    }
}
