/*
 * A response envelope for app info that holds status, meta, UpdateAppInfoData and a timestamp.
 */
package com.norvevo.timesaverzagent.model;

public class UpdateAppInfoResponse {

    boolean status;
    Meta meta;


    UpdateAppInfoData data;
    long timestamp;

    /**
     * Boxes the primitive field, so it never returns null; getTimestamp works the same way.
     */
    public Boolean getStatus()
    {
        return status;
    }

    public Meta getMeta() {
        return meta;
    }

    public UpdateAppInfoData getData() {
        return data;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
