package com.norvevo.timesaverzagent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A server text in both app languages. TimesaverzAgentApplication.getErrorMessage picks the one
 * for the agent's language.
 */
public class Message implements Parcelable {
    private String english;
    private String hindi;

    public String getEnglish() {
        return english;
    }

    public String getHindi() {
        return hindi;
    }

    /**
     * Reads english, then hindi, which must match the order in writeToParcel.
     */
    protected Message(Parcel in) {
        english = in.readString();
        hindi = in.readString();
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(english);
        dest.writeString(hindi);
    }
}
