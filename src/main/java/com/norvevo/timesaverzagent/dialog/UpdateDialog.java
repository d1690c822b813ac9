/*
 * Builds the update prompt in onCreateDialog, then takes over the positive button's clicks once
 * the dialog is shown, so Update closes it only for an optional update. openStore tries the store
 * app's market URI first and falls back to the web page. However the dialog closes, onDismiss
 * forwards to the listener given in the constructor.
 */
package com.norvevo.timesaverzagent.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.norvevo.timesaverzagent.R;

/**
 * Tells the agent that a new app version is out. Update opens the store page. A forced update
 * offers nothing else and stays open; an optional one can be put off, and its dismissal is handed
 * to OnUpdateDialogDismissInterface.
 */
public class UpdateDialog extends DialogFragment {

    /**
     * Chooses the message text, whether a Later button exists, and whether Update closes the
     * dialog.
     */
    private boolean forcedUpdate;
    private OnUpdateDialogDismissInterface onUpdateDialogDismissInterface;

    public UpdateDialog() {
    }

    @SuppressLint("ValidFragment")
    public UpdateDialog(boolean forcedUpdate, OnUpdateDialogDismissInterface onUpdateDialogDismissInterface) {
        this.forcedUpdate = forcedUpdate;
        this.onUpdateDialogDismissInterface = onUpdateDialogDismissInterface;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.update_available)
                .setMessage(forcedUpdate ? R.string.update_forced_message : R.string.update_optional_message)
                .setPositiveButton(R.string.update, null);
        if (!forcedUpdate) {
            builder.setNegativeButton(R.string.later, null);
        }
        final AlertDialog dialog = builder.create();
        // getButton returns the button only once the dialog's views exist, which is why the lookup
        // waits for onShow.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Set here so that a forced dialog stays open after the store is opened.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openStore();
                        if (!forcedUpdate) {
                            dismiss();
                        }
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * A market: URI is handled by an installed store app. With none, startActivity throws
     * ActivityNotFoundException and the https page is opened instead.
     */
    private void openStore() {
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
        }
    }

    /**
     * Runs for every dismissal, whether from Later or from the dismiss after Update, so the
     * listener cannot tell which path closed the dialog.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onUpdateDialogDismissInterface != null) {
            onUpdateDialogDismissInterface.onDialogDismiss();
        }
    }

    /**
     * Callback passed to the constructor. It may be null, and then dismissals are not reported.
     */
    public interface OnUpdateDialogDismissInterface {
        void onDialogDismiss();
    }
}
