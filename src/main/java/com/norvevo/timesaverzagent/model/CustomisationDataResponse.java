package com.norvevo.timesaverzagent.model;

import java.util.List;

/**
 * Response envelope: status flag, payload and error. It has no setters.
 */
public class CustomisationDataResponse {
    private boolean status;
    private List<CustomisationData> data;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public List<CustomisationData> getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
