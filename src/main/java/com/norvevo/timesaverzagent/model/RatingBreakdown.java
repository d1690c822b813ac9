/*
 * A mutable pair of a star level and its rating count, compared by star level only.
 */
package com.norvevo.timesaverzagent.model;

public class RatingBreakdown
{
    private int starRating;
    private int totalRatings;

    public int getStarRating() {
        return starRating;
    }

    public int getTotalRatings() {
        return totalRatings;
    }

    public void setStarRating(int starRating) {
        this.starRating = starRating;
    }

    public void setTotalRatings(int totalRatings) {
        this.totalRatings = totalRatings;
    }

    /**
     * Equality ignores totalRatings, so 4 stars with 10 ratings equals 4 stars with 2, and list
     * lookups match an entry by star level alone.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RatingBreakdown) {
            RatingBreakdown ratingBreakdownObj = (RatingBreakdown)obj;
            if (starRating == ratingBreakdownObj.starRating) {
                return true;
            }
        }
        return false;
    }
}
