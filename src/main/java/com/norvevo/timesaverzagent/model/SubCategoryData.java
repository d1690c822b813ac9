/*
 * A selectable subcategory with an ID, a service name and its own selection flag; it reuses
 * SelectableListItem's label and selected fields so list code can show it by service name.
 */
package com.norvevo.timesaverzagent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SubCategoryData extends SelectableListItem implements Parcelable {

    private int subcategoryID;
    private String serviceName;
    /**
     * This flag is separate from the inherited selected field: setAlreadySelected changes only
     * this one and setSelected changes only the inherited one, until a Parcel round trip copies
     * this value over selected.
     */
    private boolean isSelected;

    /**
     * super(in) first consumes the parent's label and flag, matching writeToParcel calling super
     * first; those parent values are then overwritten with serviceName and isSelected.
     */
    protected SubCategoryData(Parcel in) {
        super(in);
        subcategoryID = in.readInt();
        serviceName = in.readString();
        isSelected = in.readByte() != 0;
        label = serviceName;
        selected=isSelected;
    }

    public static final Creator<SubCategoryData> CREATOR = new Creator<SubCategoryData>() {
        @Override
        public SubCategoryData createFromParcel(Parcel in) {
            return new SubCategoryData(in);
        }

        @Override
        public SubCategoryData[] newArray(int size) {
            return new SubCategoryData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(subcategoryID);
        dest.writeString(serviceName);
        dest.writeByte((byte) (isSelected ? 1 : 0));     //if selected == true, byte value = 1

    }

    public int getSubcategoryID() {
        return subcategoryID;
    }

    public String getServiceName() {
        return serviceName;
    }

    public boolean isAlreadySelected() {
        return isSelected;
    }

    public void setAlreadySelected(boolean alreadySelected) {
        this.isSelected = alreadySelected;
    }

    /**
     * Equality uses the subcategory ID alone, so two entries with the same ID but different names
     * or selection compare equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof SubCategoryData)
        {
            SubCategoryData subCategoryDataObj = (SubCategoryData)obj;
            if (subcategoryID==subCategoryDataObj.getSubcategoryID()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
