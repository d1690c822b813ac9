package com.norvevo.timesaverzagent.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check and simple error dialogs. The dialogs need a context that is (or wraps) an
 * Activity; isConnected works with any context, a Service's included.
 */
public class WebHelper {

    private Context context;

    public WebHelper(Context context) {
        this.context = context;
    }

    /**
     * True when the active network is connected. False when there is no active network.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows an alert whose OK button only dismisses it.
     */
    public void errorDialog(String title, String message, boolean cancelable) {
        showDialog(title, message, cancelable, false);
    }

    /**
     * Shows an alert whose OK button dismisses it and finishes the Activity of the context.
     */
    public void errorExitDialog(String title, String message, boolean cancelable) {
        showDialog(title, message, cancelable, true);
    }

    private void showDialog(String title, String message, boolean cancelable, final boolean finishActivity) {
        final Activity activity = findActivity(context);
        // A finishing Activity has no window left to show the dialog in.
        if (activity != null && activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity != null ? activity : context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (finishActivity && activity != null) {
                    activity.finish();
                }
            }
        });
        builder.create().show();
    }

    private static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (context instanceof ContextWrapper) {
                Context base = ((ContextWrapper) context).getBaseContext();
                if (base == context) {
                    break;
                }
                context = base;
            } else {
                break;
            }
        }
        return null;
    }
}
