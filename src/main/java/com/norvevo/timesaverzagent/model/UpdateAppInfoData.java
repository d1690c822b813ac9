/*
 * Reports whether the push ID was updated, the current app version as a long, and a nested
 * UpdateAppVersionData that describes any available update.
 */
package com.norvevo.timesaverzagent.model;

public class UpdateAppInfoData
{


    boolean ifPushIDUpdated;
    long currentAppVersion;

    public long getCurrentAppVersion() {
        return currentAppVersion;
    }

    public boolean getIfPushIDUpdated() {
        return ifPushIDUpdated;
    }

    public UpdateAppVersionData getUpdateStatus() {
        return updateStatus;
    }

    UpdateAppVersionData updateStatus;
}
