/*
 * Title, description and two string arrays of dos and donts, with getters only.
 */
package com.norvevo.timesaverzagent.model;

import com.google.gson.annotations.SerializedName;

public class ImproveRatingsData {
    private String title;
    /**
     * Filled from the JSON key body, not from description.
     */
    @SerializedName("body")
    private String description;
    private String[] dos, donts;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String[] getDos() {
        return dos;
    }

    public String[] getDonts() {
        return donts;
    }
}
