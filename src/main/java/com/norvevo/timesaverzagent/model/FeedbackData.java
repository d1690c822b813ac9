/*
 * Feedback on a job: a float rating, the user's full name and additional comments, with getters
 * and setters. It is Parcelable, so it can be passed between Android components.
 */
package com.norvevo.timesaverzagent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedbackData implements Parcelable {
    /**
     * A float, so fractional ratings such as 4.5 survive parsing and parcelling.
     */
    private float jobRating;
    private String userFullName, additionalComments;

    public String getAdditionalComments() {
        return additionalComments;
    }

    public void setAdditionalComments(String additionalComments) {
        this.additionalComments = additionalComments;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public float getJobRating() {
        return jobRating;
    }

    public void setJobRating(float jobRating) {
        this.jobRating = jobRating;
    }

    /**
     * Reads the rating, then the name, then the comments, matching writeToParcel exactly; unlike
     * CityData and DayData there is no superclass data to read first.
     */
    protected FeedbackData(Parcel in) {
        jobRating = in.readFloat();
        userFullName = in.readString();
        additionalComments = in.readString();
    }

    public static final Creator<FeedbackData> CREATOR = new Creator<FeedbackData>() {
        @Override
        public FeedbackData createFromParcel(Parcel in) {
            return new FeedbackData(in);
        }

        @Override
        public FeedbackData[] newArray(int size) {
            return new FeedbackData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any change of order here needs the same change in the parcel constructor, or the rating and
     * strings are read from the wrong positions.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(jobRating);
        dest.writeString(userFullName);
        dest.writeString(additionalComments);
    }
}
