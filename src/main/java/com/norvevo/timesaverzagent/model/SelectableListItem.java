/*
 * A list entry with a text label and a selected flag that can pass between Android components as a
 * Parcelable; SubCategoryData builds on it.
 */
package com.norvevo.timesaverzagent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectableListItem implements Parcelable {
    String label;
    boolean selected;

    /**
     * Package-private so that SubCategoryData can chain to it; it reads the label and then the
     * flag byte, matching writeToParcel, and any nonzero byte counts as selected.
     */
    SelectableListItem(Parcel in) {
        label = in.readString();
        selected = in.readByte() != 0;
    }



    /**
     * Leaves label null and selected false.
     */
    public SelectableListItem() {

    }
    public String getLabel() {
        return label;
    }
    public boolean isSelected() {
        return selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public static final Creator<SelectableListItem> CREATOR = new Creator<SelectableListItem>() {
        @Override
        public SelectableListItem createFromParcel(Parcel in) {
            return new SelectableListItem(in);
        }

        @Override
        public SelectableListItem[] newArray(int size) {
            return new SelectableListItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(label);
        dest.writeByte((byte) (selected ? 1 : 0));    //if selected == true, byte value = 1
    }
}
