/*
 * Getter-only holder of the three account fields. The strings are kept as given, with no format
 * check on the account number or IFSC code.
 */
package com.norvevo.timesaverzagent.model;

/**
 * Bank account details saved in registration step five.
 */
public class BankDetails {
    private String accountName;
    private String accountNumber;
    private String ifscCode;

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getIfscCode() {
        return ifscCode;
    }
}
