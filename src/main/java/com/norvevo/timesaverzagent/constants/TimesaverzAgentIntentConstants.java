package com.norvevo.timesaverzagent.constants;

/**
 * Interface fields are implicitly public static final. A class implementing this and another
 * constants interface must qualify JOB_RATING_COUNT or AVAILABLE_JOB_ACTION, since each is
 * declared twice. AVAILABLE_JOB_ACTION also has a different value in each. Sender and receiver
 * must use the same key string, or the extra reads back as missing.
 */
public interface TimesaverzAgentIntentConstants {

    /*
     * app api version as per backend
     * */
    int API_VERSION = 2;


    /*
     * intent data package name
     * */
    String INTENT_DATA = "intentData";

    /*
    * media refresh related
    * */
    String INTENT_FILTER_REFRESH_MEDIA = "intent-filter-refresh-media";


    /*
     * appointment and job related constants
     * */
    String END_JOB_FLAG = "endJobFlag";
    String START_JOB_FLAG = "startJobFlag";
    /**
     * The result values 300, 400, 500, 600 and 700 all differ, so a receiver can tell the outcomes
     * apart. Keep new ones unique, including against the customisation value.
     */
    int FLAG_END_JOB_SUCCESSFULLY = 500;
    int FLAG_START_JOB_SUCCESSFULLY = 400;
    String SHOW_END_BUTTON = "showEndButton";
    String SHOW_SCHEDULE_BUTTON = "showScheduleButton";
    String RESCHEDULE_JOB_FLAG = "rescheduleJobFlag";
    int FLAG_RESCHEDULE_JOB_SUCCESSFULLY = 600;
    String SCHEDULE_NEXT_SERVICE_FLAG = "scheduleNextServiceFlag";
    int FLAG_SCHEDULE_NEXT_SERVICE_SUCCESSFULLY = 700;
    String B2B_JOB = "b2bJob";
    String SHOW_NOTIFICATION_TOGGLE = "showNotificationToggle";
    String JOB_TYPE = "jobType";


    /*
     * intents related to customisation
     * */
    String CUSTOM_CUSTOMISATION_ADD_FLAG = "customisationFlag";
    /**
     * Shares one numbering space with the job result values; 300 is not used by any of them.
     */
    int FLAG_CUSTOMISATION_ADDED_SUCCESSFULLY = 300;

    /*
     * main constants related to registration via intent
     * */
    String REGISTRATION_STEP = "registrationStep";


    /*
     * constants related to counts of jobs
     * */
    String TODAY_JOBS_COUNT = "todayJobsCount";
    String AVAILABLE_JOBS_COUNT = "availableJobsCount";
    String TODAY_JOBS_RESPONSE = "todayJobsResponse";
    String AVAILABLE_JOBS_RESPONSE = "availableJobsResponse";


    /*
     * intent related to onboarding
     * */
    String ONBOARDING_SCREEN_POSITION = "onboardingScreenPosition";

    /*
     * image holder constants
     * */
    String IMAGE_TYPE = "imageType";
    String IMAGE_POSITION = "imagePosition";
    String IMAGE_RESOURCE_ID = "imageResourceID";

    /*
     * general constants related to webview
     * */
    String WEBVIEW_URL = "webViewUrl";

    /*
     * constants related to video holder
     * */
    String VIDEO_PATH = "videoPath";
    String VIDEO_URL = "imageUrl";
    String MEDIA_POSITION = "videoPosition";

    /*
     * intent fragment to fragment communication related constants
     * */
    String FEEDBACK_DATA = "feedbackData";


    /*
     * for digital identity related
     * */
    String SUB_AGENT_NAME = "subAgentName";
    String SUB_AGENT_MOBILE_NUMBER = "subAgentMobileNumber";
    String SUB_AGENT_ID = "subAgentID";

    /*
     * available job intents
     * */
    String AVAILABLE_JOB_ACTION = "availableJobAction";

    /*
     * payment and billing related intents
     * */
    String TRANSACTION_DATA = "transactionData";
    String TRANSACTION_TYPE = "transactionType";
    String MODE = "mode";
    String CURRENT_BALANCE = "currentBalance";
    String RECHARGE_SUMMARY_RESPONSE = "rechargeSummaryResponse";


    /*
     * toolbar and selectable_white_list list view related constants
     * */
    String SELECTABLE_LIST_ITEMS = "selectableListItems";
    String ACTIVITY_TITLE = "activityTitle";
    String TOOLBAR_TITLE = "toolbarTitle";

    /*
     * job details related constants
     * */
    String JOB_DATA = "jobData";

    /*
     * general otp related intents
     * */
    String OTP = "otp";
    String RECEIVED_OTP = "receivedOtp";

    /*
     * sidebar menu list and related data intent data passed to drawer activity
     * */
    String SIDEBAR_MENU_LIST = "sidebarMenuList";
    String SELECTED_LIST = "selectedList";
    String SELECTED_ITEM = "selectedListItem";
    String SHOW_B2C_SECTION = "showB2CJobs";
    String SHOW_B2B_SECTION = "showB2BJobs";

    /*
     * media passed along with before jobs and after jobs
     * */
    String MEDIA_DATA = "MediaData";

    /*
     * Displaying message in the activity
     * */
    String DISPLAY_MESSAGE = "displayMessage";
    String SHOW_SKIP_BUTTON = "showSkipButton";

    /*
     * used in appointment section to start one activity to the other
     * */
    String START_THE_SERVICE = "startService";


    /*
     * Formating the date in the job_ detail view
     * */
    String FORMATTED_DATE = "formattedDate";
    String FORMATTED_SLOT = "formattedSlot";

    /*
     * getting the media url and needed data to upload the image
     * */
    String MEDIA_URL = "mediaURL";
    String THUMBNAIL_URL = "thumbnailURL";
    String TOTAL_IMAGES = "totalImages";
    String TOTAL_MEDIA = "totalVideos";
    String MEDIA_TYPE = "mediaType";

    /*
     * intents to compress the images and passing the compressed images to another activity
     * */

    String MEDIA_URI = "mediaURI";
    String NORMAL_URI_PATH = "normalURIPath";
    String VIDEO_MANAGER = "videoManager";


    /*
     * constants passed for image holder
     * */
    String IMAGE_URL = "imageUrl";

    /*
     * getting the startForActivity result for the activities
     * */
    String JOB_ID = "jobID";
    String REQUEST_CODE = "requestCode";
    String RESULT_CODE = "resultCode";

    /*
     * intent data for notification section
     * */
    String NOTIFICATION_ID = "notificationID";

    /*
     * constants related to rating popup window
     * */
    String JOB_RATING_COUNT = "jobRatingCount";

}
