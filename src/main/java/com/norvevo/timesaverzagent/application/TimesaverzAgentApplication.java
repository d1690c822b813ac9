/*
 * Application subclass that, at process start, sets up crash reporting, the database, the language
 * list, shared preferences and media folders, then serves the rest of the app through static
 * helpers. It stores itself in a static field so those helpers can read resources and contexts;
 * none of them work before onCreate has run. A lazily built Retrofit endpoint sends requests
 * through an OkHttp interceptor that adds the agent type from shared preferences to GET, PUT, POST
 * and DELETE requests. Analytics and CleverTap calls fire only when the base_url resource equals
 * the production URL constant.
 */
package com.norvevo.timesaverzagent.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.db.TimesaverzAgentDatabase;
import com.norvevo.timesaverzagent.interfaces.APIEndpointInterface;
import com.norvevo.timesaverzagent.model.LanguageData;
import com.norvevo.timesaverzagent.model.Message;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TimesaverzAgentApplication extends Application {

    private static final String TAG = TimesaverzAgentApplication.class.getSimpleName();

    /**
     * The analytics and CleverTap senders and the Crashlytics check compare the base_url string
     * resource, ignoring case, against the production constant.
     */
    public static final String DEVELOPMENT_BASE_URL = "http://203.0.113.10";
    public static final String PRODUCTION_BASE_URL = "http://203.0.113.20";

    public static final int STANDARD_SHOWCASE_VIEW_DELAY = 500;
    public static final String SUPPORT_IMAGES_FOLDER = "Support Images";
    public static final String PORTFOLIO_VIDEOS_FOLDER = "Portfolio Videos";
    /**
     * Folder names used only when external storage is unavailable: onCreate joins them into paths
     * under private app directories.
     */
    public static final String IMAGES_FOLDER = "Images";
    public static final String VIDEOS_FOLDER = "Videos";
    public static final String INSTRUCTIONAL_VIDEO_SHOWCASE_ID = "instructionalShowcaseID";
    public static final String PORTFOLIO_VIDEO_SHOWCASE_ID = "portfolioVideoShowcaseShowcase";
    public static final String PORTFOLIO_MEDIA_SHOWCASE_ID = "portfolioImageShowcaseShowcase";


    public enum TrackerName { APP_TRACKER }

    /**
     * One tracker per TrackerName, filled lazily by getTracker and guarded by that method's lock.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    /**
     * Set in onCreate before any other setup, so every static helper that reads resources depends
     * on onCreate having run.
     */
    static TimesaverzAgentApplication application;

    /**
     * The external directories are set on every start; each internal one is set only when its
     * external one is null, so callers should try the external getter first.
     */
    private static File EXTERNAL_IMAGE_FILES_DIR;
    private static File INTERNAL_IMAGES_DIR;
    private static File EXTERNAL_VIDEO_FILES_DIR;
    private static File INTERNAL_VIDEO_DIR;
    private static APIEndpointInterface v5ApiEndpointInterface;

    /**
     * Filled in onCreate with English at index 0 (ID 1) and Hindi at index 1 (ID 2);
     * getErrorMessage reads those two positions directly.
     */
    public static ArrayList<LanguageData> languages = new ArrayList<>();
    private static TimesaverzAgentDatabase database;

    public static TimesaverzAgentApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Registered before anything else so the CleverTap SDK sees activity lifecycle events from
        // the first activity.
        ActivityLifecycleCallback.register(this);

        application = this;

        // Crash reporting starts for production builds, or for any build whose test_build resource
        // is "yes", in any letter case.
        if (getResources().getString(R.string.base_url).equalsIgnoreCase(PRODUCTION_BASE_URL) || getString(R.string.test_build).equalsIgnoreCase("yes")) {
            Fabric.with(this, new Crashlytics());
        }

        // A new application opens the database in its own files: static fields outlive it when
        // several applications run in one process, as under Robolectric.
        database = null;
        if (database == null) {
            setDatabase(TimesaverzAgentApplication.this);
        }

        LanguageData data = new LanguageData();
        data.setLanguage(getString(R.string.english));
        data.setLanguageID(1);
        data.setLocale("en");
        languages.add(data);

        LanguageData data1 = new LanguageData();
        data1.setLanguage(getString(R.string.hindi));
        data1.setLanguageID(2);
        data1.setLocale("hi");
        languages.add(data1);

        try {
            // Shared preferences must be ready before the interceptor, getErrorMessage or the ID
            // getters call getInstance; a failure here is only logged, so later calls may fail
            // instead.
            TimesaverzAgentSharedPrefs.initialize(this);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }

        // getExternalFilesDir returns null when shared storage is not available, which is what
        // triggers the internal fallbacks below.
        EXTERNAL_IMAGE_FILES_DIR = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        EXTERNAL_VIDEO_FILES_DIR = getExternalFilesDir(Environment.DIRECTORY_MOVIES);

        if (EXTERNAL_IMAGE_FILES_DIR == null) {
            // For example, with no external storage, images go to a "Support Images" subfolder
            // inside the private directory that getDir creates for "Images"; mkdirs creates any
            // missing parents.
            INTERNAL_IMAGES_DIR = new File(getDir(IMAGES_FOLDER, MODE_PRIVATE).getPath() + File.separator + SUPPORT_IMAGES_FOLDER);
            if (!INTERNAL_IMAGES_DIR.exists()) {
                INTERNAL_IMAGES_DIR.mkdirs();
            }
        }

        if (EXTERNAL_VIDEO_FILES_DIR == null) {
            INTERNAL_VIDEO_DIR = new File(getDir(VIDEOS_FOLDER, MODE_PRIVATE).getPath() + File.separator + PORTFOLIO_VIDEOS_FOLDER);
            if (!INTERNAL_VIDEO_DIR.exists()) {
                INTERNAL_VIDEO_DIR.mkdirs();
            }
        }
    }

    /**
     * Synchronized so two threads asking for the same tracker at once cannot each create one and
     * overwrite the other's map entry.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            String key = getResources().getString(R.string.google_analytics_key);

            Tracker t = analytics.newTracker(key);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    /**
     * Does nothing outside production; the screen name is set on the shared tracker, so it stays
     * for later hits from the same tracker.
     */
    public static void sendGoogleAnalyticsScreenHit(String screen){

        if(application.getResources().getString(R.string.base_url).equalsIgnoreCase(TimesaverzAgentApplication.PRODUCTION_BASE_URL)) {
            Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
            tracker.setScreenName(screen);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Builds one event hit from the three strings; it is sent only in production, like screen
     * hits.
     */
    public static void sendGoogleAnalyticsEventHit(String category, String action, String label){

        if(application.getResources().getString(R.string.base_url).equalsIgnoreCase(TimesaverzAgentApplication.PRODUCTION_BASE_URL)) {
            Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
            tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        }
    }

    /**
     * Joins the fixed user and password with a colon and Base64-encodes them with NO_WRAP so no
     * line break lands inside the header value.
     */
    public static String getEncodedCredentialsForBasicAuthorization() {

        String userpass = "YOUR_USERNAME" + ":" + "YOUR_PASSWORD";
        return "Basic " + Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Built on the first call and reused afterwards, so the base URL and interceptor are fixed for
     * the life of the process.
     */
    public static APIEndpointInterface getV5ApiEndpointInterface() {

        if (v5ApiEndpointInterface == null) {
            v5ApiEndpointInterface = createV5APIEndpoint();
        }

        return v5ApiEndpointInterface;
    }

    private static APIEndpointInterface createV5APIEndpoint() {

        // Dates are parsed and written with a numeric zone offset such as +0530, which this
        // pattern expects.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                // appends the agent type to every request, as query parameter or form field
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {

                        Request newReq = null;
                        Request req = chain.request();
                        final String method = req.method();

                        HttpUrl url = req.url();

                        // GET has no body, so the agent type goes in the query: a path such as
                        // /v5/list?id=3 becomes /v5/list?id=3&agentType=agent when no type is
                        // stored.
                        if (method.equalsIgnoreCase("GET")) {

                            HttpUrl newURL = url.newBuilder()
                                    .addQueryParameter("agentType", TimesaverzAgentSharedPrefs.getInstance().getString("agentType", "agent"))
                                    .build();

                            newReq = req.newBuilder()
                                    .url(newURL)
                                    .build();

                        } else if (method.equalsIgnoreCase("PUT")) {

                            // Requests to the step-five start path keep their original body and
                            // get no agent type.
                            if (req.url().toString().contains("/v5/agent/start/stepfive")) {
                                return chain.proceed(req);
                            }

                            // Built as a FormBody so the value is form-encoded; bodyToString then
                            // turns it into text such as agentType=agent.
                            RequestBody requestBody = new FormBody.Builder()
                                    .add("agentType", TimesaverzAgentSharedPrefs.getInstance().getString("agentType", "agent"))
                                    .build();

                            String string = bodyToString(req.body());
                            // An ampersand is added only when the original body has text, so an
                            // empty body becomes just agentType=agent and a body of name=A becomes
                            // name=A&agentType=agent.
                            string += (string.length() > 0) ? "&" : "";
                            string += bodyToString(requestBody);

                            // The joined text replaces the body but keeps the original content
                            // type, so the server parses it the way it would have parsed the
                            // original.
                            newReq = req.newBuilder().put(RequestBody.create(req.body().contentType(), string)).build();

                        } else if (method.equalsIgnoreCase("POST")) {

                            // Multipart bodies go out unchanged, because adding form text to them
                            // would break their part boundaries.
                            String string = bodyToString(req.body());
                            if (req.body().contentType().toString().contains("multipart/")) {
                                return chain.proceed(req);
                            }
                            RequestBody requestBody = new FormBody.Builder()
                                    .add("agentType", TimesaverzAgentSharedPrefs.getInstance().getString("agentType", "agent"))
                                    .build();

                            string += (string.length() > 0) ? "&" : "";
                            string += bodyToString(requestBody);

                            newReq = req.newBuilder().post(RequestBody.create(req.body().contentType(), string)).build();

                        } else if (method.equalsIgnoreCase("DELETE")) {

                            RequestBody requestBody = new FormBody.Builder()
                                    .add("agentType", TimesaverzAgentSharedPrefs.getInstance().getString("agentType", "agent"))
                                    .build();

                            String string = bodyToString(req.body());
                            string += (string.length() > 0) ? "&" : "";
                            string += bodyToString(requestBody);

                            // A DELETE without a body carries the agent type alone, as a form.
                            newReq = req.newBuilder().delete(RequestBody.create(req.body() != null ? req.body().contentType() : requestBody.contentType(), string)).build();
                        }

                        // The rewritten request goes on down the chain.
                        return chain.proceed(newReq);
                    }
                }).build();

        return new Retrofit.Builder()
                .baseUrl(application.getResources().getString(R.string.base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(APIEndpointInterface.class);
    }

    /**
     * Reads a request body as UTF-8 text by writing it into an in-memory buffer; a null body gives
     * an empty string.
     */
    private static String bodyToString(final RequestBody request) {

        try {

            final Buffer buffer = new Buffer();

            if (request != null)
                request.writeTo(buffer);

            else
                return "";

            return buffer.readUtf8();

        } catch (final IOException e) {
            // On an IOException the fixed text is returned instead of throwing, and the
            // interceptor then uses that text as the start of the body it sends.
            return "did not work";
        }
    }

    /**
     * Picks the English or Hindi text whose language ID matches the stored agentLanguage, which
     * defaults to 1 (English); any other ID gives an empty string. It relies on onCreate having
     * filled the languages list.
     */
    public static String getErrorMessage(Message message) {

        String error = "";

        int agentLanguage = TimesaverzAgentSharedPrefs.getInstance().getInt("agentLanguage", 1);
        if (agentLanguage == languages.get(0).getLanguageID()) {
            error = message.getEnglish();
        } else if (agentLanguage == languages.get(1).getLanguageID()) {
            error = message.getHindi();
        }
        return error;
    }

    public static String getAgentID() {
        // The stored int is returned as text, so an agent with no saved ID gives "0".
        return String.valueOf(TimesaverzAgentSharedPrefs.getInstance().getInt("agentID", 0));
    }

    public static String getAgentPushNotifID() {
        // Returns "1" when no push ID has been saved.
        return TimesaverzAgentSharedPrefs.getInstance().getString("agentPushID", "1");
    }

    public static int getCityID() {
        return TimesaverzAgentSharedPrefs.getInstance().getInt("cityID", 0);
    }

    public static File getExternalImageFilesDir() {
        return EXTERNAL_IMAGE_FILES_DIR;
    }

    public static File getInternalImagesDir() {
        return INTERNAL_IMAGES_DIR;
    }

    public static File getExternalVideoFilesDir() {
        return EXTERNAL_VIDEO_FILES_DIR;
    }

    public static File getInternalVideoDir() {
        return INTERNAL_VIDEO_DIR;
    }

    /**
     * Returns the installed versionCode; looking up the app's own package name is not expected to
     * fail, so that case is rethrown unchecked.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Logs and returns null if the SDK throws either exception, so callers get null rather than an
     * exception.
     */
    private static CleverTapAPI getCleverTapInstance() {
        CleverTapAPI cleverTapAPI = null;
        try {
            cleverTapAPI = CleverTapAPI.getInstance(application);

        } catch (CleverTapMetaDataNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (CleverTapPermissionsNotSatisfied e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return cleverTapAPI;
    }

    public static void sendCleverTapEvent(String eventName) {
        // Sends only in production, like the analytics helpers.
        if (application.getResources().getString(R.string.base_url).equalsIgnoreCase(TimesaverzAgentApplication.PRODUCTION_BASE_URL)) {
            CleverTapAPI cleverTapDefaultInstance = getCleverTapInstance();
            cleverTapDefaultInstance.event.push(eventName);
        }
    }

    public static void sendCleverTapEvent(String eventName, Map<String, Object> propertyMap) {
        if (application.getResources().getString(R.string.base_url).equalsIgnoreCase(TimesaverzAgentApplication.PRODUCTION_BASE_URL)) {
            CleverTapAPI cleverTapDefaultInstance = getCleverTapInstance();
            cleverTapDefaultInstance.event.push(eventName, propertyMap);
        }
    }

    /**
     * Pushes a profile update to CleverTap, but only in production builds.
     */
    public static void sendCleverTapProfileInfo(int identity, String name, String phone, String email, String deviceID, float rechargeAmount, String cityName, ArrayList<String> supercategoryList, ArrayList<String> categoryList, ArrayList<String> subcategoryList, ArrayList<String> serviceList) {
        if (application.getResources().getString(R.string.base_url).equalsIgnoreCase(TimesaverzAgentApplication.PRODUCTION_BASE_URL)) {

            HashMap<String, Object> profileUpdate = new HashMap<>();

            // Only filled-in fields are sent: an identity of 0 and null or empty strings are left
            // out, so they do not overwrite values already held for the profile.
            if (identity != 0)
                profileUpdate.put("Identity", String.valueOf(identity));
            if (name != null && !name.isEmpty())
                profileUpdate.put("Name", name);
            if (phone != null && !phone.isEmpty())
                profileUpdate.put("Phone", phone);
            if (email != null && !email.isEmpty())
                profileUpdate.put("Email", email);
            if (deviceID != null && !deviceID.isEmpty())
                profileUpdate.put("Device", deviceID);
            // The recharge amount is always sent, as text: 150f becomes "150.0".
            profileUpdate.put("Recharge Amount", String.valueOf(rechargeAmount));
            if (cityName != null && !cityName.isEmpty())
                profileUpdate.put("City", cityName);
            // Each list is set as a multi-value property right away, before the profile push
            // below, and each call fetches the instance again.
            if (supercategoryList != null && !supercategoryList.isEmpty())
                getCleverTapInstance().profile.setMultiValuesForKey("Supercategories", supercategoryList);
            if (categoryList != null && !categoryList.isEmpty())
                getCleverTapInstance().profile.setMultiValuesForKey("Categories", categoryList);
            if (subcategoryList != null && !subcategoryList.isEmpty())
                getCleverTapInstance().profile.setMultiValuesForKey("Subcategories", subcategoryList);
            if (serviceList != null && !serviceList.isEmpty())
                getCleverTapInstance().profile.setMultiValuesForKey("Service Name", serviceList);

            // Sends the single-value fields collected in the map as one update.
            getCleverTapInstance().profile.push(profileUpdate);
        }
    }

    public static TimesaverzAgentDatabase getDatabase() {
        return database;
    }

    /**
     * Creates the database only if none exists; onCreate clears the field first, so each new
     * application instance opens its own.
     */
    public static void setDatabase(Context context) {

        if (database == null) {
            database = new TimesaverzAgentDatabase(context);
        }
    }

    /**
     * Always returns "prod" and logs it at error level.
     */
    public static String findBuildType() {
        String buildType = "prod";
        Log.e(TAG, buildType);
        return buildType;
    }
}
