/*
 * Weekday availability entry for a selectable list, holding a day number, a day name, start and
 * end time strings and a selection flag, and able to cross Android Parcels. The parcel constructor
 * and writeToParcel must keep the same field order after the superclass data.
 */
package com.norvevo.timesaverzagent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DayData extends SelectableListItem implements Parcelable {

    private int availableDay;
    private String availableDayName, startTime, endTime;
    /**
     * Kept apart from the inherited selected field; the parcel constructor copies this into
     * selected, while setAlreadySelected changes only this field.
     */
    private boolean isSelected;

    protected DayData(Parcel in) {
        super(in);
        availableDay = in.readInt();
        availableDayName = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        // The boolean travels as a byte: any non-zero value reads as true, matching the 1 or 0
        // written by writeToParcel.
        isSelected = in.readByte() != 0;
        label = availableDayName;
        // Mirrors the flag into the inherited selection state, so a day that arrives already
        // selected shows as selected.
        selected = isSelected;
    }

    public static final Creator<DayData> CREATOR = new Creator<DayData>() {
        @Override
        public DayData createFromParcel(Parcel in) {
            return new DayData(in);
        }

        @Override
        public DayData[] newArray(int size) {
            return new DayData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(availableDay);
        dest.writeString(availableDayName);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    public int getAvailableDay() {
        return availableDay;
    }

    public String getAvailableDayName() {
        return availableDayName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isAlreadySelected() {
        return isSelected;
    }

    public void setAlreadySelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Days are equal when their availableDay numbers match, whatever their name, times or
     * selection.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof DayData && ((DayData) obj).availableDay == availableDay;
    }
}
