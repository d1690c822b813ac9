package com.norvevo.timesaverzagent.model;

import java.util.List;

/**
 * Response envelope: status flag, payload and error. It has no setters.
 */
public class MyTeamDataResponse {
    private boolean status;
    private List<MyTeamData> data;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public List<MyTeamData> getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
