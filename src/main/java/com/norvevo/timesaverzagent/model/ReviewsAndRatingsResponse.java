package com.norvevo.timesaverzagent.model;

/**
 * Response envelope: status flag, payload and error. It has no setters.
 */
public class ReviewsAndRatingsResponse {
    private boolean status;
    private ReviewsAndRatingData data;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public ReviewsAndRatingData getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
