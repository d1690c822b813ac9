/*
 * Parcelable container for a page of available jobs, carrying the job list, a Message, a deep-link
 * string and a ribbon flag. The parcel constructor and writeToParcel use the same order: typed job
 * list, Message, deep link, then the flag byte.
 */
package com.norvevo.timesaverzagent.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AvailableJobsItem implements Parcelable {
    /**
     * The initializer is overwritten by the parcel constructor, the only constructor, whose
     * typed-list read returns null when null was written.
     */
    private ArrayList<AvailableJobsData> jobsData = new ArrayList<>();
    private Message message;
    private String deepLink;
    private boolean showRibbon;

    public ArrayList<AvailableJobsData> getJobsData() {
        return jobsData;
    }

    public void setJobsData(ArrayList<AvailableJobsData> jobsData) {
        this.jobsData = jobsData;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public boolean isShowRibbon() {
        return showRibbon;
    }

    public void setShowRibbon(boolean showRibbon) {
        this.showRibbon = showRibbon;
    }

    protected AvailableJobsItem(Parcel in) {
        // Each job is rebuilt through AvailableJobsData.CREATOR, so that class's parcel order
        // governs this part of the stream.
        jobsData = in.createTypedArrayList(AvailableJobsData.CREATOR);
        // Passing the class loader of Message lets the platform find that type when unparceling.
        message = in.readParcelable(Message.class.getClassLoader());
        deepLink = in.readString();
        showRibbon = in.readByte() != 0;
    }

    public static final Creator<AvailableJobsItem> CREATOR = new Creator<AvailableJobsItem>() {
        @Override
        public AvailableJobsItem createFromParcel(Parcel in) {
            return new AvailableJobsItem(in);
        }

        @Override
        public AvailableJobsItem[] newArray(int size) {
            return new AvailableJobsItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing a null list stores a marker that makes createTypedArrayList return null on the
        // other side.
        dest.writeTypedList(jobsData);
        dest.writeParcelable(message, flags);
        dest.writeString(deepLink);
        dest.writeByte((byte) (showRibbon ? 1 : 0));
    }
}
