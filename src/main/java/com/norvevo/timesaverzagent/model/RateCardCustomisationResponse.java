package com.norvevo.timesaverzagent.model;

import java.util.List;

/**
 * Response envelope: status flag, payload and error. It has no setters.
 */
public class RateCardCustomisationResponse {
    private boolean status;
    private List<RateCardCustomisationData> data;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public List<RateCardCustomisationData> getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
