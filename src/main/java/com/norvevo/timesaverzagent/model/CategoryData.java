/*
 * Mutable pair of ID and name. Unlike the response models, it has setters, so entries can be built
 * or changed in code as well as parsed.
 */
package com.norvevo.timesaverzagent.model;

/**
 * A category offered in the refer-an-agent list.
 */
public class CategoryData {
    private int categoryID;
    private String categoryName;

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
