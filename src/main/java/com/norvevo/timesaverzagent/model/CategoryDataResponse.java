package com.norvevo.timesaverzagent.model;

import java.util.List;

/**
 * Response envelope: status flag, payload and error. It has no setters.
 */
public class CategoryDataResponse {
    private boolean status;
    private List<CategoryData> data;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public List<CategoryData> getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
