package com.norvevo.timesaverzagent.model;

import java.util.ArrayList;

/**
 * Response envelope: status flag, payload and error. It has no setters.
 */
public class JobDataResponse {
    private boolean status;
    private ArrayList<JobData> data;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<JobData> getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
