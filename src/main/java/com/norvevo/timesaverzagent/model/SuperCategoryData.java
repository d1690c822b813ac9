/*
 * A read-only skill group that holds an ID, a name and its subcategory list; the getter returns
 * the list itself, so edits to it show here.
 */
package com.norvevo.timesaverzagent.model;

import java.util.ArrayList;

public class SuperCategoryData
{
    private int supercategoryID;
    private String supercategoryName;
    private ArrayList<SubCategoryData> subcategories;

    public int getSupercategoryID() {
        return supercategoryID;
    }

    public String getSupercategoryName() {
        return supercategoryName;
    }

    public ArrayList<SubCategoryData> getSubcategories() {
        return subcategories;
    }
}
