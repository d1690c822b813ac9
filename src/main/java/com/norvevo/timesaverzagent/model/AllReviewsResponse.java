package com.norvevo.timesaverzagent.model;

import java.util.List;

/**
 * Response envelope: status flag, payload and error. It has no setters.
 */
public class AllReviewsResponse {
    private boolean status;
    private List<ReviewsData> data;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public List<ReviewsData> getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
