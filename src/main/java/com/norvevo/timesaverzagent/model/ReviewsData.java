/*
 * A single review made of an integer job rating, free-text comments and the service name, all
 * mutable.
 */
package com.norvevo.timesaverzagent.model;

public class ReviewsData {
    private int jobRating;
    private String additionalComments;
    private String serviceName;

    public int getJobRating() {
        return jobRating;
    }

    /**
     * The rating is stored unchecked, so a value outside any star range passes through unchanged.
     */
    public void setJobRating(int jobRating) {
        this.jobRating = jobRating;
    }

    public String getAdditionalComments() {
        return additionalComments;
    }

    public void setAdditionalComments(String additionalComments) {
        this.additionalComments = additionalComments;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
