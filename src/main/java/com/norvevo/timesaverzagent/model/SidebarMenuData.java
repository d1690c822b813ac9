/*
 * A sidebar menu entry made of a display title, an intent string and a URL, passed between Android
 * components as a Parcelable.
 */
package com.norvevo.timesaverzagent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SidebarMenuData implements Parcelable {
    /**
     * Defaults to empty strings, so an entry built with the no-arg constructor returns "" rather
     * than null from its getters.
     */
    private String displayTitle = "";
    private String intent = "";
    private String url = "";

    public SidebarMenuData() {

    }
    /**
     * Reads the three strings in the same order writeToParcel writes them.
     */
    protected SidebarMenuData(Parcel in) {
        displayTitle = in.readString();
        intent = in.readString();
        url = in.readString();
    }

    public static final Creator<SidebarMenuData> CREATOR = new Creator<SidebarMenuData>() {
        @Override
        public SidebarMenuData createFromParcel(Parcel in) {
            return new SidebarMenuData(in);
        }

        @Override
        public SidebarMenuData[] newArray(int size) {
            return new SidebarMenuData[size];
        }
    };

    public String getDisplayTitle() {
        return displayTitle;
    }

    public String getIntent() {
        return intent;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(displayTitle);
        dest.writeString(intent);
        dest.writeString(url);
    }

    /**
     * The setters store any value, including null; a null then travels through the Parcel and
     * reads back as null instead of "".
     */
    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
