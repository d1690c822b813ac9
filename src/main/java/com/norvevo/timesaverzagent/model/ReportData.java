/*
 * A report payload that pairs the per-star rating breakdowns with an overall rating summary.
 */
package com.norvevo.timesaverzagent.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReportData {


    /**
     * Gson maps the JSON key ratingBreakdown onto this differently named field, while
     * ratingSummary keeps its own name as its key.
     */
    @SerializedName("ratingBreakdown")
    private List<RatingBreakdown> ratingBreakdownList;

    public List<RatingBreakdown> getRatingBreakdownList() {
        return ratingBreakdownList;
    }

    private RatingSummary ratingSummary;


    public RatingSummary getRatingSummary() {
        return ratingSummary;
    }


}
