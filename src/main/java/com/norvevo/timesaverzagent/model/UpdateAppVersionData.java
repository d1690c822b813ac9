/*
 * Describes an available app update: whether one exists, whether it is forced, and the offered
 * version number as a long, all read through getters.
 */
package com.norvevo.timesaverzagent.model;

public class UpdateAppVersionData {

    boolean ifForcedUpdate;
    long updateVersionAvailable;

    public boolean getIfUpdateAvailable() {
        return ifUpdateAvailable;
    }

    public long getUpdateVersionAvailable() {
        return updateVersionAvailable;
    }

    public boolean getIfForcedUpdate() {
        return ifForcedUpdate;
    }

    boolean ifUpdateAvailable;


}
