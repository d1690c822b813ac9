/*
 * Holds today's job list and the location-update timing values (next update time, expiry duration
 * and interval, as longs), and can pass between Android components as a Parcelable.
 */
package com.norvevo.timesaverzagent.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TodaysJobResponseData implements Parcelable
{
    /**
     * Runs after the field initializers, so the empty jobs list is replaced by whatever the Parcel
     * holds; each JobData is rebuilt through its own CREATOR.
     */
    protected TodaysJobResponseData(Parcel in) {
        nextLocationUpdateTime = in.readLong();
        jobs = in.createTypedArrayList(JobData.CREATOR);
        locationUpdateExpiryDuration = in.readLong();
        nextLocationUpdateInterval = in.readLong();
    }

    public static final Creator<TodaysJobResponseData> CREATOR = new Creator<TodaysJobResponseData>() {
        @Override
        public TodaysJobResponseData createFromParcel(Parcel in) {
            return new TodaysJobResponseData(in);
        }

        @Override
        public TodaysJobResponseData[] newArray(int size) {
            return new TodaysJobResponseData[size];
        }
    };

    public long getNextLocationUpdateTime() {
        return nextLocationUpdateTime;
    }

    public void setNextLocationUpdateTime(long nextLocationUpdateTime) {
        this.nextLocationUpdateTime = nextLocationUpdateTime;
    }

    private long nextLocationUpdateTime;
    /**
     * Starts empty, so getJobs returns a list rather than null unless setJobs passes null.
     */
    private ArrayList<JobData> jobs = new ArrayList<>();
    private long locationUpdateExpiryDuration;
    private long nextLocationUpdateInterval;

    public ArrayList<JobData> getJobs() {
        return jobs;
    }

    /**
     * Keeps the given list itself; writeTypedList writes a null list as a negative length, and
     * createTypedArrayList then reads it back as null.
     */
    public void setJobs(ArrayList<JobData> jobs) {
        this.jobs = jobs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads
        dest.writeLong(nextLocationUpdateTime);
        // The list sits between the longs: the constructor reads it second, so moving it here
        // would misread every long that follows.
        dest.writeTypedList(jobs);
        dest.writeLong(locationUpdateExpiryDuration);
        dest.writeLong(nextLocationUpdateInterval);
    }

    public long getLocationUpdateExpiryDuration() {
        return locationUpdateExpiryDuration;
    }

    public void setLocationUpdateExpiryDuration(long locationUpdateExpiryDuration) {
        this.locationUpdateExpiryDuration = locationUpdateExpiryDuration;
    }

    public long getNextLocationUpdateInterval() {
        return nextLocationUpdateInterval;
    }

    public void setNextLocationUpdateInterval(long nextLocationUpdateInterval) {
        this.nextLocationUpdateInterval = nextLocationUpdateInterval;
    }
}
