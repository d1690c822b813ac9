// Stand-in for CleverTap's CleverTapMetaDataNotFoundException in this project: declared by
// CleverTapAPI.getInstance, never thrown by the stand-in.
package com.clevertap.android.sdk.exceptions;

public class CleverTapMetaDataNotFoundException extends Exception {

    public CleverTapMetaDataNotFoundException(String message) {
        super(message);
    }
}
