/*
 * Area entry that can be sent between components as a Parcelable and shown as a selectable list
 * item. Reading from a parcel also copies the name and the selected flag into the inherited label
 * and selected fields.
 */
package com.norvevo.timesaverzagent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AreaData extends SelectableListItem implements Parcelable {
    private String areaName;
    private int areaPinCode;
    private int areaID;
    private boolean isSelected;

    /**
     * Reads in the exact order writeToParcel writes: superclass data first, then name, pin code,
     * ID and the selected byte.
     */
    protected AreaData(Parcel in) {
        super(in);
        areaName = in.readString();
        areaPinCode = in.readInt();
        areaID = in.readInt();
        isSelected = in.readByte() != 0;
        label = areaName;
        selected = isSelected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(areaName);
        dest.writeInt(areaPinCode);
        dest.writeInt(areaID);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AreaData> CREATOR = new Creator<AreaData>() {
        @Override
        public AreaData createFromParcel(Parcel in) {
            return new AreaData(in);
        }

        @Override
        public AreaData[] newArray(int size) {
            return new AreaData[size];
        }
    };

    public String getAreaName() {
        return areaName;
    }

    public int getAreaPinCode() {
        return areaPinCode;
    }

    public int getAreaID() {
        return areaID;
    }

    public boolean isAlreadySelected() {
        return isSelected;
    }

    /**
     * Changes only this class's flag; the inherited selected field keeps the value copied at
     * construction.
     */
    public void setAlreadySelected(boolean alreadySelected) {
        isSelected = alreadySelected;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses areaID alone, so two areas with ID 7 but different names are equal in list
        // lookups.
        return obj instanceof AreaData && ((AreaData) obj).areaID == areaID;
    }
}
