/*
 * Turns the Intent that opened the agent app, from a notification tap or a link, into one
 * navigation step inside the app. The constructor marks a deep link when the Intent carries a data
 * string or a non-empty "ServiceURL" extra, and onPreExecute shows a blocking progress dialog only
 * in that case. doInBackground may cancel the tapped notification and choose the promo dialog;
 * otherwise it reduces the URL to a path and matches its segments, storing the result in the
 * shared action field and, for foreign links, in otherURL. onPostExecute then runs on the main
 * thread and calls executeDeepLinkAction only while that dialog is showing, so no deep link means
 * no navigation. Each branch there dismisses the dialog before it starts an activity, switches a
 * HomeActivity screen or shows a dialog.
 */
package com.norvevo.timesaverzagent.asynctask;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.activity.HomeActivity;
import com.norvevo.timesaverzagent.activity.MyPortfolioActivity;
import com.norvevo.timesaverzagent.activity.MyTeamActivity;
import com.norvevo.timesaverzagent.activity.NotificationActivity;
import com.norvevo.timesaverzagent.activity.SingleSelectionListActivity;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.dialog.PromotionalMessageDialog;
import com.norvevo.timesaverzagent.fcm.MessagingService;
import com.norvevo.timesaverzagent.location.LocationUpdates;
import com.norvevo.timesaverzagent.model.PromoNotif;

/**
 * Background work only fills the action and otherURL fields; every UI call waits for
 * onPostExecute, which AsyncTask runs after doInBackground returns.
 */
public class ParseDeepLinkAsyncTask extends AsyncTask<Void, Void, Void> {

    private final static String TAG = "ParseDeepLinkAsyncTask";



    /**
     * Private keys used only inside this class to pass the chosen step from parsing to the switch
     * in executeDeepLinkAction.
     */
    private static final String ACTION_PARSE_URL = "actionParseURL";
    private static final String ACTION_OPEN_DEFAULT_PICKER = "actionOpenDefaultPicker";
    private static final String ACTION_PORTFOLIO = "actionPortfolio";
    private static final String ACTION_CALL_US = "actionCallUs";
    private static final String ACTION_NOTIFICATIONS  = "actionNotifications";
    private static final String ACTION_REPORT  = "actionReport";
    private static final String ACTION_TEAM  = "actionTeam";
    private static final String ACTION_LANGUAGE  = "actionLanguage";
    private static final String ACTION_MY_JOBS  = "actionMyJobs";
    private static final String ACTION_B2B_JOBS  = "actionB2BJobs";
    private static final String ACTION_AVAILABLE_JOBS  = "actionAvailableJobs";
    private static final String ACTION_RECHARGE  = "actionRecharge";
    private static final String ACTION_SEND_LIVE_LOCATION  = "actionSendLiveLocation";
    private static final String ACTION_GO_TO_MARKET  = "actionGoToMarket";
    private static final String ACTION_TODAY_JOBS  = "actionTodayJobs";
    private static final String ACTION_SCHEDULED_JOBS  = "actionScheduledJobs";
    private static final String ACTION_COMPLETED_JOBS  = "actionCompletedJobs";
    private static final String ACTION_SHOW_NOTIFICATION_DIALOG = "actionShowNotificationDialog";
    /**
     * Starts empty so the equals check in doInBackground never sees null. An unmatched link falls to the
     * default case, which only dismisses the dialog.
     */
    private String action = "";
    private ProgressDialog progressDialog;


    private Intent intent;
    private boolean parseNotificationData;
    private boolean hasDeepLink;

    /**
     * Holds a strong reference to the activity for the whole life of the task; every UI call in
     * the post-execute path goes through it.
     */
    @SuppressLint("StaticFieldLeak")
    private AppCompatActivity parentActivity;

    private String otherURL;

    /**
     * parseNotificationData should be true only when the Intent came from a tapped notification,
     * because that path cancels the notification by its "NotificationId" extra.
     */
    public ParseDeepLinkAsyncTask(Intent intent, boolean parseNotificationData, AppCompatActivity parentActivity) {
        this.parseNotificationData = parseNotificationData;
        this.intent = intent;
        this.parentActivity = parentActivity;

        // An empty data string or extra counts as no link, so hasDeepLink stays false and no
        // dialog, parsing result or navigation is ever shown.
        if (intent != null) {
            if ((intent.getDataString() != null && !intent.getDataString().isEmpty())
                    || (intent.getStringExtra("ServiceURL") != null && !intent.getStringExtra("ServiceURL").isEmpty())) {
                this.hasDeepLink = true;
            }
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (hasDeepLink) {
            // The dialog is not cancelable, so it blocks the screen until a branch of
            // executeDeepLinkAction or onPostExecute dismisses it.
            progressDialog = new ProgressDialog(parentActivity);
            progressDialog.setMessage(parentActivity.getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Parsing the notification can only set the promo action or ACTION_PARSE_URL, or leave the
        // field empty; URL parsing below may then overwrite the last two.
        if (parseNotificationData) {
            action = parseNotificationData();
        }

        // The promo action skips URL parsing so the "ServiceURL" extra stays with the promo dialog
        // as its call-to-action link instead of navigating straight away.
        if (!action.equals(ACTION_SHOW_NOTIFICATION_DIALOG)) {
            parseURLData();
        }

        return null;
    }

    private String parseNotificationData() {
        String result = "";
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(TimesaverzAgentApplication.getApplication());
        // A missing extra gives id 0, which matches neither known id and lands in the last branch.
        int notificationId = intent.getIntExtra("NotificationId", 0);
        notificationManager.cancel(notificationId);
        // The promo id selects the promo dialog and the link id selects URL parsing. Any other id leaves the
        // result empty, so the action comes from the URL alone.
        if (notificationId == MessagingService.PROMO_NOTIFICATION_ID) {

            notificationManager.cancel(notificationId);
            result = ACTION_SHOW_NOTIFICATION_DIALOG;
        } else if (notificationId == MessagingService.LINK_NOTIFICATION_ID) {
            result = ACTION_PARSE_URL;
        } else {
            notificationManager.cancel(notificationId);
        }

        return result;

    }

    /**
     * A "ServiceURL" extra takes priority over the Intent data and is parsed whatever the Intent
     * action is; plain data is parsed only for ACTION_VIEW.
     */
    private void parseURLData() {
        String intentAction = intent.getAction();
        String url = intent.getDataString();

        String intentServiceUrl = intent.getStringExtra("ServiceURL");

        boolean manualUrl = false;
        if (intentServiceUrl != null && !intentServiceUrl.isEmpty()) {
            manualUrl = true;
        }

        String data = null;
        if (manualUrl) {
            data = intentServiceUrl;
        } else {
            if (Intent.ACTION_VIEW.equals(intentAction)) {
                data = intent.getDataString();
            }
        }

        if (Intent.ACTION_VIEW.equals(intentAction) || manualUrl) {
            if (data != null) {

                // Null here means the prefix step already chose an action (market or chooser) or
                // found nothing to parse, so the path matching is skipped.
                url = processPrefixDataFromUrl(data);
                if (url != null) {
                    // Example: "agent/jobs/today" splits into ["agent","jobs","today"] and gives
                    // ACTION_TODAY_JOBS. String.split drops trailing empty strings, so
                    // "agent/jobs/" gives ["agent","jobs"] and falls to ACTION_MY_JOBS.
                    String[] params = url.split("/");

                    // A single segment such as "agent" matches nothing and leaves the action as it
                    // was, which leads to the default case that only dismisses the dialog.
                    if (params.length > 1) {

                        // Segments are compared without regard to case, so "Agent/Portfolio"
                        // matches like "agent/portfolio".
                        if (params[0].equalsIgnoreCase("agent")) {
                            if (params[1].equalsIgnoreCase("portfolio")) {
                                action = ACTION_PORTFOLIO;
                            } else if (params[1].equalsIgnoreCase("call-us")) {
                                action = ACTION_CALL_US;
                            } else if (params[1].equalsIgnoreCase("notifications")) {
                                action = ACTION_NOTIFICATIONS;
                            } else if (params[1].equalsIgnoreCase("reviews")) {
                                action = ACTION_REPORT;
                            } else if (params[1].equalsIgnoreCase("team")) {
                                action = ACTION_TEAM;
                            } else if (params[1].equalsIgnoreCase("language")) {
                                action = ACTION_LANGUAGE;
                            } else if (params[1].equalsIgnoreCase("b2b")
                                    || params[1].equalsIgnoreCase("btob")) {
                                action = ACTION_B2B_JOBS;
                            } else if (params[1].equalsIgnoreCase("recharge")) {
                                action = ACTION_RECHARGE;
                            } else if (params[1].equalsIgnoreCase("jobs")) {
                                // A third segment outside the four listed leaves the action
                                // unchanged instead of falling back to the jobs list.
                                if (params.length > 2) {
                                    if (params[2].equalsIgnoreCase("available")) {
                                        action = ACTION_AVAILABLE_JOBS;
                                    } else if (params[2].equalsIgnoreCase("today")) {
                                        action = ACTION_TODAY_JOBS;
                                    } else if (params[2].equalsIgnoreCase("scheduled")) {
                                        action = ACTION_SCHEDULED_JOBS;
                                    } else if (params[2].equalsIgnoreCase("completed")) {
                                        action = ACTION_COMPLETED_JOBS;
                                    }

                                } else {
                                    action = ACTION_MY_JOBS;
                                }
                            } else if (params[1].equalsIgnoreCase("livelocation")) {
                                action = ACTION_SEND_LIVE_LOCATION;
                            }

                        }
                    }
                }


            }
        }
    }

    private void executeDeepLinkAction() {



        // Every case dismisses the progress dialog; the null and isShowing check in onPostExecute
        // is what makes these dismiss calls reach a live dialog.
        switch (action) {
            case ACTION_GO_TO_MARKET:

                // The store link always opens this app's own listing, built from its package name;
                // the parsed Play URL itself is not used.
                Uri uri = Uri.parse("market://details?id=" + TimesaverzAgentApplication.getApplication().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                progressDialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // NO_HISTORY drops the store page from the back stack once the user leaves it,
                    // and MULTIPLE_TASK with the document flag opens it as its own task.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                } else {
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                try {
                    parentActivity.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                break;

            case ACTION_PORTFOLIO:
                progressDialog.dismiss();
                Intent portfolioIntent = new Intent(parentActivity, MyPortfolioActivity.class);
                parentActivity.startActivity(portfolioIntent);

                break;

            case ACTION_CALL_US:
                progressDialog.dismiss();
                // Actions that drive HomeActivity methods are ignored when the task runs from any
                // other activity, leaving only the dismissed dialog.
                if (parentActivity instanceof HomeActivity) {
                    ((HomeActivity) parentActivity).callUs();
                }

                break;

            case ACTION_NOTIFICATIONS:
                progressDialog.dismiss();
                Intent notificationsIntent = new Intent(parentActivity, NotificationActivity.class);

                parentActivity.startActivity(notificationsIntent);
                break;

            case ACTION_REPORT:
                progressDialog.dismiss();
                if (parentActivity instanceof HomeActivity) {
                    ((HomeActivity) parentActivity).goToHomeFragment(parentActivity.getString(R.string.review_and_ratings), true);
                }

                break;

            case ACTION_TEAM:

                progressDialog.dismiss();
                Intent teamIntent = new Intent(parentActivity, MyTeamActivity.class);
                parentActivity.startActivity(teamIntent);
                break;

            case ACTION_LANGUAGE:

                progressDialog.dismiss();
                Intent languageIntent = new Intent(parentActivity, SingleSelectionListActivity.class);

                languageIntent.putExtra("activityTitle", "Select Language");
                languageIntent.putParcelableArrayListExtra("selectableListItems", TimesaverzAgentApplication.languages);
                // The selection comes back to the parent activity with HomeActivity's language request code.
                parentActivity.startActivityForResult(languageIntent, HomeActivity.REQUEST_CODE_LANGUAGE_SELECTION);

                break;

            case ACTION_MY_JOBS:
                progressDialog.dismiss();
                if (parentActivity instanceof HomeActivity) {
                    ((HomeActivity) parentActivity).goToHomeFragment(parentActivity.getString(R.string.b2c_jobs), true);
                }
                break;

            case ACTION_B2B_JOBS:
                progressDialog.dismiss();

                if (parentActivity instanceof HomeActivity) {
                    ((HomeActivity) parentActivity).goToHomeFragment(parentActivity.getString(R.string.b2b_jobs), true);
                }
                break;

            case ACTION_AVAILABLE_JOBS:
                progressDialog.dismiss();
                if (parentActivity instanceof HomeActivity) {
                    ((HomeActivity) parentActivity).goToHomeFragment(parentActivity.getString(R.string.available_jobs), true);
                }
                break;

            case ACTION_RECHARGE:
                progressDialog.dismiss();
                if (parentActivity instanceof HomeActivity) {
                    ((HomeActivity) parentActivity).goToHomeFragment(parentActivity.getString(R.string.recharge), true);
                }
                break;

            case ACTION_TODAY_JOBS:
                progressDialog.dismiss();
                // The three job-list actions pass the indexes 0, 1 and 2 for today, scheduled and
                // completed to HomeActivity.
                if (parentActivity instanceof HomeActivity) {
                    ((HomeActivity) parentActivity).goToInnerMyJobsFragment(0);
                }
                break;

            case ACTION_SCHEDULED_JOBS:
                progressDialog.dismiss();
                if (parentActivity instanceof HomeActivity) {
                    ((HomeActivity) parentActivity).goToInnerMyJobsFragment(1);
                }
                break;

            case ACTION_COMPLETED_JOBS:
                progressDialog.dismiss();
                if (parentActivity instanceof HomeActivity) {
                    ((HomeActivity) parentActivity).goToInnerMyJobsFragment(2);
                }
                break;

            case ACTION_OPEN_DEFAULT_PICKER:

                progressDialog.dismiss();

                Intent otherIntent = new Intent(Intent.ACTION_VIEW);
                // otherURL is the untouched link saved by processPrefixDataFromUrl, so query
                // strings and hosts are passed on as received.
                otherIntent.setData(Uri.parse(otherURL));
                // The chooser asks the user which app opens the link instead of sending it to a
                // default handler.
                parentActivity.startActivity(Intent.createChooser(otherIntent, "Open with"));
                break;

            case ACTION_SEND_LIVE_LOCATION:
                progressDialog.dismiss();
                if (parentActivity instanceof HomeActivity) {
                    HomeActivity homeActivity = (HomeActivity) parentActivity;
                    // Location settings are checked first: if they are off, the settings request
                    // is made and the permission check is skipped. LocationUpdates is created in
                    // both cases.
                    if (homeActivity.checkLocationSettings()) {
                        if (!homeActivity.checkPermissions()) {
                            homeActivity.requestPermissions();
                        }
                    } else {
                        homeActivity.requestLocationSettings();
                    }
                    new LocationUpdates(parentActivity, false);
                }

                break;

            case ACTION_SHOW_NOTIFICATION_DIALOG:

                // Every promo field comes from Intent extras set for the notification; missing
                // extras reach the model as null.
                PromoNotif promoNotification = new PromoNotif();

                promoNotification.setTitle(intent.getStringExtra("PromoTitle"));
                promoNotification.setMessage(intent.getStringExtra("PromoMessage"));
                promoNotification.setServiceURL(intent.getStringExtra("ServiceURL"));
                promoNotification.setCtaTitle(intent.getStringExtra("CTATitle"));
                promoNotification.setShowRemindMe(intent.getStringExtra("showRemindMe"));

                PromotionalMessageDialog dialog = new PromotionalMessageDialog(promoNotification);
                dialog.setCancelable(true);
                progressDialog.dismiss();
                FragmentManager manager = parentActivity.getSupportFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(dialog, "Promo Notif");
                // Allowing state loss lets the dialog be added even when the activity has already
                // saved its instance state, where a plain commit would throw.
                ft.commitAllowingStateLoss();
                break;

            default:
                progressDialog.dismiss();
                break;

        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (progressDialog != null && progressDialog.isShowing()) {
            // isDestroyed exists only from API 17, so older devices check isFinishing alone before
            // touching the activity. A finishing activity's dialog is closed; a destroyed one's
            // windows are already gone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!parentActivity.isDestroyed() && !parentActivity.isFinishing()) {
                    executeDeepLinkAction();
                } else if (!parentActivity.isDestroyed()) {
                    progressDialog.dismiss();
                }
            } else {
                if (!parentActivity.isFinishing()) {
                    executeDeepLinkAction();
                } else {
                    progressDialog.dismiss();
                }
            }
        }
    }

    @Nullable
    private String processPrefixDataFromUrl(String data) {
        String url;
        if (data.contains("www.timesaverz.com")) {
            url = data.replaceFirst("^(https?://)?www\\.timesaverz\\.com/?", "");
        } else if (data.contains("timesaverz://")) {
            url = data.replace("timesaverz://", "");
        } else {
            // Any link without the site host or custom scheme leaves the app's own screens: a Play
            // Store link opens the store and anything else goes to the chooser.
            if (data.contains("play.google.com")) {
                action = ACTION_GO_TO_MARKET;
            } else {
                action = ACTION_OPEN_DEFAULT_PICKER;
                otherURL = data;
                return null;
            }
            return null;
        }

        // replace removes every "quick-book/" occurrence, so "quick-book/agent/portfolio" is
        // matched as "agent/portfolio".
        url = url.replace("quick-book/", "");
        // The query string is cut at the first "?" so it cannot stick to the last segment;
        // "agent/jobs/today?x=1" becomes "agent/jobs/today".
        if (url.contains("?")) {

            int index = url.indexOf("?");
            url = url.substring(0, index);
        }
        return url;


    }
}
