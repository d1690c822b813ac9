/*
 * Status flag and URL string for one document, with getters only.
 */
package com.norvevo.timesaverzagent.model;

public class DocumentData {

    private boolean status;

    public boolean isStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    private String url;
}
