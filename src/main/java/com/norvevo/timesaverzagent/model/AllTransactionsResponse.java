package com.norvevo.timesaverzagent.model;

/**
 * Response envelope: status flag, payload and error. It has no setters.
 */
public class AllTransactionsResponse {
    private boolean status;
    private TransactionDataList data;
    private Error error;

    public boolean isStatus() {
        return status;
    }

    public TransactionDataList getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
