/*
 * A response envelope whose data is a list of super-categories, each grouping selectable
 * subcategories, alongside status, error, timestamp and meta; callers can only read these fields.
 */
package com.norvevo.timesaverzagent.model;

import java.util.List;

public class SkillsDataResponse
{
    private boolean status;
    private Error error;
    private List<SuperCategoryData> data;
    private long timestamp;

    private Meta meta;

    public boolean isStatus() {
        return status;
    }

    public List<SuperCategoryData> getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Meta getMeta() {
        return meta;
    }

}
