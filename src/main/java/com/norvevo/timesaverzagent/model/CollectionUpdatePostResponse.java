package com.norvevo.timesaverzagent.model;

/**
 * Response envelope: status flag, payload and error. It has no setters.
 */
public class CollectionUpdatePostResponse {
    private boolean status;
    private CollectionUpdatePostData data;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public CollectionUpdatePostData getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
