/*
 * Bundles a list of reviews with the per-star breakdown, the rating summary and a flag for showing
 * a view-all button.
 */
package com.norvevo.timesaverzagent.model;

import java.util.List;

public class ReviewsAndRatingData {
    private List<ReviewsData> reviews;
    /**
     * RatingBreakdown equality uses only the star level, so contains or indexOf on this list finds
     * an entry by stars regardless of its count.
     */
    private List<RatingBreakdown> ratingBreakdown;
    private RatingSummary ratingSummary;
    private boolean showViewAllReviewsButton;

    public List<ReviewsData> getReviews() {
        return reviews;
    }

    /**
     * The setters keep the passed list itself rather than a copy, so later changes the caller
     * makes to it show through here.
     */
    public void setReviews(List<ReviewsData> reviews) {
        this.reviews = reviews;
    }

    public List<RatingBreakdown> getRatingBreakdown() {
        return ratingBreakdown;
    }

    public void setRatingBreakdown(List<RatingBreakdown> ratingBreakdown) {
        this.ratingBreakdown = ratingBreakdown;
    }

    public RatingSummary getRatingSummary() {
        return ratingSummary;
    }

    public void setRatingSummary(RatingSummary ratingSummary) {
        this.ratingSummary = ratingSummary;
    }

    public boolean isShowViewAllReviewsButton() {
        return showViewAllReviewsButton;
    }

    public void setShowViewAllReviewsButton(boolean showViewAllReviewsButton) {
        this.showViewAllReviewsButton = showViewAllReviewsButton;
    }
}
