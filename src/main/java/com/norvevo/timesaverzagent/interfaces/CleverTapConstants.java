/*
 * Shared string constants: keys read from incoming push notification data, event names, and
 * property keys sent with those events. Values must match what the receiving side expects exactly,
 * including spaces and letter case, since they are compared and sent as plain strings.
 */
package com.norvevo.timesaverzagent.interfaces;

public interface CleverTapConstants {

    //Notification Keys
    String NOTIFICATION_KEY_TITLE = "nt";
    String NOTIFICATION_KEY_BODY = "nm";
    String NOTIFICATION_KEY_FROM_CLEVERTAP = "wzrk_pn";
    String NOTIFICATION_KEY_IMAGE = "wzrk_bp";
    String NOTIFICATION_KEY_DEEP_LINK = "wzrk_dl";
    String NOTIFICATION_KEY_IGNORE_NOTIFICATION = "wzrk_d";

    //CleverTap Event Name Strings
    String EVENT_BUTTON_CLICKED = "Button Clicked";
    String EVENT_VISITED_SCREEN = "Visited Screen";
    String EVENT_DATE_TIME_SELECTION = "Date Time Selection";

    //CleverTap Key Strings
    String KEY_AGENT_ID = "User ID";
    String KEY_BUTTON_NAME = "Button Name";
    String KEY_SCREEN_NAME = "Screen Name";
    String KEY_DEFAULT_SCHEDULE_SELECTED = "Default Schedule Selected";
    String KEY_PUSH_NOTIFICATION_PERMISSION = "Push Notification Permission";
}
