package com.norvevo.timesaverzagent.model;

/**
 * Response envelope: status flag, payload and error. It has no setters.
 */
public class MediaUploadPostResponse {
    private boolean status;
    private MediaPostData data;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public MediaPostData getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
