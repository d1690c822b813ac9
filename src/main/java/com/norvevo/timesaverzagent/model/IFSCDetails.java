/*
 * Bank and branch names, mapped by SerializedName from the upper-case JSON keys BANK and BRANCH,
 * with getters only.
 */
package com.norvevo.timesaverzagent.model;

import com.google.gson.annotations.SerializedName;

public class IFSCDetails {
    @SerializedName("BANK")
    private String bankName;
    @SerializedName("BRANCH")
    private String branchName;

    public String getBankName() {
        return bankName;
    }

    public String getBranchName() {
        return branchName;
    }
}
