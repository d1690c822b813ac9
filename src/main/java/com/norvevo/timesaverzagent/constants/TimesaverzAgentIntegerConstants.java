/*
 * Request codes for activity results and permission requests, kept as four distinct integers.
 */
package com.norvevo.timesaverzagent.constants;

public interface TimesaverzAgentIntegerConstants {

    /*
     * integers related to startActivityForResult(...)
     * */
    int REQUEST_CODE_TAKE_PHOTO_VIDEO = 701;
    int REQUEST_CODE_ASSIGN_TO_TEAM = 345;

    int PERMISSIONS_MEDIA_UPLOAD = 123;
    int PERMISSION_CALL_PHONE = 1;
}
