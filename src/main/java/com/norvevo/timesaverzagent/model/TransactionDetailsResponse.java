package com.norvevo.timesaverzagent.model;

/**
 * Response envelope: status flag, payload and error. It has no setters.
 */
public class TransactionDetailsResponse {
    private boolean status;
    private TransactionDetailsData data;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public TransactionDetailsData getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
