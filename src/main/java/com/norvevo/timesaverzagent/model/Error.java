package com.norvevo.timesaverzagent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The error part of a response envelope. Inside this package the name shadows java.lang.Error.
 */
public class Error implements Parcelable {
    private Message message;

    public Message getMessage() {
        return message;
    }

    protected Error(Parcel in) {
        // message may be null; readParcelable returns null for a null written by writeParcelable.
        message = in.readParcelable(Message.class.getClassLoader());
    }

    public static final Creator<Error> CREATOR = new Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel in) {
            return new Error(in);
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(message, flags);
    }
}
