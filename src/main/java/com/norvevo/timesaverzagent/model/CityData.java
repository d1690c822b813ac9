/*
 * City entry for a selectable list that can pass through Android Parcels, built here only from a
 * Parcel via CREATOR.
 */
package com.norvevo.timesaverzagent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CityData extends SelectableListItem implements Parcelable {
    private int cityID;
    private String cityName;

    /**
     * Reads the superclass data first, then cityID and cityName, in the same order writeToParcel
     * writes them; changing one side alone misreads the parcel.
     */
    private CityData(Parcel in) {
        super(in);
        cityID = in.readInt();
        cityName = in.readString();
        // Copies the name into the inherited label, so label matches cityName after unparcelling.
        label = cityName;
    }

    public int getCityID() {
        return cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public static final Creator<CityData> CREATOR = new Creator<CityData>() {
        @Override
        public CityData createFromParcel(Parcel in) {
            return new CityData(in);
        }

        @Override
        public CityData[] newArray(int size) {
            return new CityData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(cityID);
        dest.writeString(cityName);
    }
}
