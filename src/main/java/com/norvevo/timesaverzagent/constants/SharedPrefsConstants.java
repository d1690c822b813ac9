/*
 * Names the string keys the agent app uses for its saved settings: login state, agent profile,
 * alarms, location update intervals, city, onboarding and registration progress. As interface
 * fields they are implicitly public static final, so each is a compile-time constant copied into
 * every class that reads it.
 */
package com.norvevo.timesaverzagent.constants;

/**
 * Every key value here is distinct, so no two settings stored under these keys overwrite each
 * other; keep that true when adding one.
 */
public interface SharedPrefsConstants {

    /*
     * login status related constants
     * */
    String LOGGED_IN = "LoggedIn";

    /*
     * agent related information
     * */
    String AGENT_ID = "agentID";
    String AGENT_TYPE = "agentType" ;
    String AGENT_FULL_NAME = "agentFullName";
    String AGENT_MOBILE_NUMBER = "agentMobileNumber";
    String AGENT_EMAIL_ADDRESS = "agentEmailAddress";
    String AGENT_PUSH_ID = "agentPushID";
    String AGENT_VERIFICATION_URL = "agentVerificationURL";
    String AGENT_APP_VERSION = "agentAppVersion";
    String AGENT_PROFILE_PICTURE = "agentProfilePicture";
    String AGENT_BLOCKED_STATUS = "agentBlockedStatus";
    String AGENT_BIO = "agentBio";
    String AGENT_RECHARGE_AMOUNT = "agentRechargeAmount";
    String PROVIDER_TYPE = "providerType";
    String AGENT_LANGUAGE = "agentLanguage";

    /*
     * notification and alarm related constants
     * */
    String NOTIFICATIONS_COUNT = "notificationsCount";
    /**
     * The key text differs in spelling from the constant name, and lookups match the string value,
     * so it must stay exactly as written. TRIGGER_ALARM and ALARM_TRIGGERED are separate keys
     * despite their similar names.
     */
    String TRIGGER_ALARM = "hasTrigerredAlarm";
    String EXPIRE_TIME = "expireTime";
    String ALARM_TRIGGERED = "alarmTriggered";

    /*
     * constants related to location tracking service
     * */
    String SHOULD_START_SERVICE = "shouldStartService";
    String UPDATE_INTERVAL = "updateInterval";
    String FASTEST_UPDATE_INTERVAL = "fastestUpdateInterval";

    /*
     * constants related to cities
     * */
    String CITY_ID = "cityID";

    String DATA_LOADED_ONCE = "dataLoadedOnce";

    /*
     * constant related to notification id
     * */
    String OLD_NOTIFICATION_ID_CLEARED_ONCE = "oldNotificationIDClearedOnce";

    /*
     * track rating count
     * */
    String JOB_RATING_COUNT = "jobRatingCount";

    /*
    * app onboarding related
    * */
    String ONBOARDING_DONE = "onboardingDone";

    /*
     * agent registration
     * */
    String AGENT_REGISTERED = "agentRegistered";
    String AGENT_REGISTRATION_STEP = "agentRegistrationStep";
}
