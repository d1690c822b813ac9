// Stand-in for CleverTap's CleverTapPermissionsNotSatisfied in this project: declared by
// CleverTapAPI.getInstance, never thrown by the stand-in.
package com.clevertap.android.sdk.exceptions;

public class CleverTapPermissionsNotSatisfied extends Exception {

    public CleverTapPermissionsNotSatisfied(String message) {
        super(message);
    }
}
