/*
 * Parcelable response envelope with a status flag, an AvailableJobsItem payload and an Error. It
 * has both getters and setters, and the parcel order is the status byte, then data, then error.
 */
package com.norvevo.timesaverzagent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AvailableJobsResponse implements Parcelable {
    private boolean status;
    private AvailableJobsItem data;
    private Error error;

    public AvailableJobsItem getData() {
        return data;
    }

    public void setData(AvailableJobsItem data) {
        this.data = data;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    protected AvailableJobsResponse(Parcel in) {
        status = in.readByte() != 0;
        data = in.readParcelable(AvailableJobsItem.class.getClassLoader());
        // Error here is the type from this package, which readParcelable requires to be
        // Parcelable; a null error or null data is written as null and read back as null.
        error = in.readParcelable(Error.class.getClassLoader());
    }

    public static final Creator<AvailableJobsResponse> CREATOR = new Creator<AvailableJobsResponse>() {
        @Override
        public AvailableJobsResponse createFromParcel(Parcel in) {
            return new AvailableJobsResponse(in);
        }

        @Override
        public AvailableJobsResponse[] newArray(int size) {
            return new AvailableJobsResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as one byte, 1 for true, and read back as true for any nonzero
        // value.
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeParcelable(data, flags);
        dest.writeParcelable(error, flags);
    }
}
