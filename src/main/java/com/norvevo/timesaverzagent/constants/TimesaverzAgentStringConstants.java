/*
 * Collects fixed strings for the agent app: notification field names, agent and job type values,
 * dialog titles, error and success messages, navigation drawer labels, web and video addresses, a
 * support number, notification channel details, analytics labels and basic auth strings. As
 * interface fields they are implicitly public static final, so each is a compile-time constant
 * copied into every class that reads it. Several entries share identical text, so code cannot tell
 * them apart by value alone.
 */
package com.norvevo.timesaverzagent.constants;

public interface TimesaverzAgentStringConstants {

    String NOTIFICATION_FORCED_LOGOUT = "forcedLogout";
    String NOTIFICATION_MODULE_NAME = "moduleName";
    String NOTIFICATION_PROMOTIONAL_MESSAGE = "promotionalMessage";
    String UPDATE_DIALOG = "Update Dialog";
    String AGENT_TYPE_AGENT = "agent";
    String AGENT_TYPE_SUBAGENT = "subagent";
    /**
     * The showHeader=false query parameter is fixed in the constant, so any caller loading this
     * address gets that parameter without adding it.
     */
    String WHAT_IS_RECHARGE_URL = "https://www.serviceportal.example/agent/what-is-recharge?showHeader=false";

    String SELECT_SKILLS = "Select Skills";
    String SELECT_LANGUAGE = "Select Language";
    String SELECT_CITY = "Select City";

    /*
     * general error messages
     * */
    String COULD_NOT_LOAD_IMAGE = "Could not load image!";
    String COULD_NOT_LOAD_CONTENT = "Could not load content";

    /*
     * device name
     * */
    String DEVICE = "android";

    /*
     * constants related to navigation drawer items
     * */
    String NAV_DRAWER_MY_PORTFOLIO = "My Portfolio";
    String NAV_DRAWER_AGENT_DIGITAL_IDENTITY = "Agent Digital ID";
    String NAV_DRAWER_REFER_AN_AGENT = "Refer an Agent";
    String NAV_DRAWER_REFER_CUSTOMER = "Refer Customer";
    String NAV_DRAWER_MY_TEAM = "My Team";
    String NAV_DRAWER_MY_REPORT = "My Report";
    String YOUR_REPORT = "Your Report";
    String ALERT = "Alert";
    String NAV_DRAWER_LANGUAGE_PREFERENCE = "Language Preference";

    String SORRY = "Sorry";
    /**
     * Same text as DELETE_CUSTOMISATION on the next line, so a message comparison cannot tell
     * which delete failed.
     */
    String DELETE_SUB_AGENT_FAILED = "Sorry Could Not Delete this at this moment";
    String DELETE_CUSTOMISATION = "Sorry Could Not Delete this at this moment";
    String ACCEPT_JOB = "Sorry Could Not Accept this Job at this moment";
    String REJECT_JOB = "Sorry Could Not Reject this Job at this moment";


    /*
     * job related
     * */
    String JOB_TYPE_NORMAL_JOB = "normalJob";
    String JOB_TYPE_RESERVICE_JOB = "reserviceJob";
    String JOB_TYPE_FOLLOWUP_JOB = "followupJob";
    String CUSTOMISATION_DELETED_SUCCESSFULLY = "Customisation Deleted Successfully";


    String SUB_AGENT_DELETED_SUCCESSFULLY = "Sub Agent Deleted Successfully";

    /*
     * media type
     * */
    String MEDIA_TYPE_VIDEO = "video";
    String MEDIA_TYPE_IMAGE = "image";

    String PRIVACY_POLICY_URL = "https://www.serviceportal.example/privacy-policy?showHeader=false";

    String IMAGE_TYPE_URL = "URL";
    String IMAGE_TYPE_RESOURCE = "resourceID";

    /**
     * These are lowercase hyphenated tokens rather than display text, so comparisons against them
     * must match exactly, including case and hyphens.
     */
    String ACTION_CUSTOMER_RESCHEDULED = "customer-rescheduled";
    String ACTION_CUSTOMER_UNAVAILABLE = "customer-unavailable";
    String ACTION_CANNOT_DELIVER_SERVICE = "cannot-deliver-service";
    String ACTION_CUSTOMER_CANCELLED = "customer-cancelled";

    /*
     * support contact number for agents
     * */
    String TIMESAVERZ_CONTACT_NUMBER = "5550100100";

    /*
     * notification channel id and name
     * */
    String NOTIFICATION_CHANNEL_ID = "all_notifications";
    String NOTIFICATION_CHANNEL_NAME = "All Notifications";

    /*
     * instructional video url for general demo
     * */
    String INSTRUCTIONAL_VIDEO_PATH = "https://www.youtube.com/watch?v=nyhSqVzEvaA";
    /**
     * Same text as UPLOAD_AFTER_IMAGES_FAILED, so the shown message is identical for both upload
     * stages.
     */
    String UPLOAD_BEFORE_IMAGES_FAILED = "Sorry Could Not Upload image at this moment";
    String UPLOAD_AFTER_IMAGES_FAILED = "Sorry Could Not Upload image at this moment";
    /**
     * Shares its name with AVAILABLE_JOB_ACTION in TimesaverzAgentIntentConstants but holds
     * different text. A class implementing both interfaces must qualify the name, since an
     * unqualified use is ambiguous and fails to compile.
     */
    String AVAILABLE_JOB_ACTION = "Available Job Action";
    String REJECT = "Reject";
    String ACCEPT = "Accept";


    /*
     * for tracking button clicks
     * */
    String ANALYTICS_CATEGORY_UI_ACTIONS = "UI Actions";
    String ANALYTICS_ACTION_BUTTON_CLICKED = "Button Clicked";

    String BASIC_AUTH_USERNAME = "BASIC_AUTH_USERNAME_PLACEHOLDER";
    String BASIC_AUTH_PASSWORD = "BASIC_AUTH_PASSWORD_PLACEHOLDER";

}
