package com.norvevo.timesaverzagent.model;

import java.util.ArrayList;

/**
 * Response envelope: status flag, payload and error. It has no setters.
 */
public class JobRemarksResponse {
    private boolean status;
    private ArrayList<JobsRemark> data;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<JobsRemark> getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
