package com.norvevo.timesaverzagent.model;

/**
 * Response envelope: status flag, payload and error. It has no setters.
 */
public class CollectionUpdateResponse {
    private boolean status;
    private CollectionUpdateData data;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public CollectionUpdateData getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
