/*
 * Gson model whose two lists are filled from the JSON keys dayDataObject and areaDataObject
 * through @SerializedName; it has only getters, and a list stays null when its key is absent.
 */
package com.norvevo.timesaverzagent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WorkingDetails {
    @SerializedName("dayDataObject")
    private ArrayList<DayData> dayDataList;
    @SerializedName("areaDataObject")
    private ArrayList<AreaData> areaDataList;


    public ArrayList<DayData> getDayDataList() {
        return dayDataList;
    }

    public ArrayList<AreaData> getAreaDataList() {
        return areaDataList;
    }
}
