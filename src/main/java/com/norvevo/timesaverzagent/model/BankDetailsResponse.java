/*
 * Read-only response envelope holding a status flag, the BankDetails payload, an error, a
 * timestamp and meta. Nothing in the class assigns these fields, so they are filled from outside,
 * for example by Gson.
 */
package com.norvevo.timesaverzagent.model;

public class BankDetailsResponse {
    private boolean status;
    private BankDetails data;
    private Error error;
    private long timestamp;

    public boolean isStatus() {
        return status;
    }

    public BankDetails getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public long getTimestamp() {
        return timestamp;
    }

    private Meta meta;

    public Meta getMeta() {
        return meta;
    }

}
