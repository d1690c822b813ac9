/*
 * Builds an AlertDialog from the PromoNotif given to the constructor. The positive button's label
 * and action, and whether a negative button appears, all depend on the message's fields.
 */
package com.norvevo.timesaverzagent.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.model.PromoNotif;

/**
 * Shows a promotional push message: its title and text, a call to action that opens the
 * message's link, and "remind me later" when the message asks for it.
 */
public class PromotionalMessageDialog extends DialogFragment {

    /**
     * Must be non-null by the time onCreateDialog runs, which reads it unguarded. Only the
     * one-argument constructor sets it, and it is not put into the fragment's arguments bundle.
     */
    private PromoNotif promoNotif;

    public PromotionalMessageDialog() {
    }

    @SuppressLint("ValidFragment")
    public PromotionalMessageDialog(PromoNotif promoNotif) {
        this.promoNotif = promoNotif;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(promoNotif.getTitle())
                .setMessage(promoNotif.getMessage());
        String ctaTitle = promoNotif.getCtaTitle();
        // A null or empty CTA title falls back to the OK string. The button closes the dialog
        // after its listener runs.
        builder.setPositiveButton(ctaTitle != null && !ctaTitle.isEmpty() ? ctaTitle : getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String url = promoNotif.getServiceURL();
                // Without a link, the button only closes the dialog.
                if (url != null && !url.isEmpty()) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        // Matches the text "true" in any case; null or any other value leaves the button out. The
        // null listener means the button only closes the dialog.
        if ("true".equalsIgnoreCase(promoNotif.getShowRemindMe())) {
            builder.setNegativeButton(R.string.remind_me_later, null);
        }
        return builder.create();
    }
}
