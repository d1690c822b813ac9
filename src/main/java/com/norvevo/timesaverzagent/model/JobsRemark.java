package com.norvevo.timesaverzagent.model;

/**
 * A remark on a job with its author and time.
 */
public class JobsRemark {
    private String jobRemarks;
    private String userName;
    private String timeStamp;

    public String getJobRemarks() {
        return jobRemarks;
    }

    public String getUserName() {
        return userName;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
