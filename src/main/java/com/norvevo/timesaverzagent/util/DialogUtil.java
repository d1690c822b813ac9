/*
 * Builds two custom radio-choice dialogs on the stored context, one from the delay job time layout
 * and one from the job status layout. Each dialog copies the given texts onto the layout's radio
 * buttons in order, sets the title and button labels, and wires the cancel and positive clicks to
 * the caller's DialogButtonInterface. The positive click turns the checked button's view id into a
 * zero-based position through getRadioButtonSelectedPosition. The dialogs are returned without
 * being shown, so the caller must call show().
 */
package com.norvevo.timesaverzagent.util;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;

public class DialogUtil {
    /**
     * The context this helper builds its dialogs on.
     */
    Context context;

    public DialogUtil(Context context) {
        this.context = context;
    }


    /**
     * Throws before any listener is attached when radioBtnTexts has more entries than the group
     * has children; a null array fails on its length with a NullPointerException.
     */
    public Dialog createDelayJobTimeDialog(String[] radioBtnTexts, String title, String positiveBtnText, String cancelBtnText, final DialogButtonInterface dialogButtonInterface) throws Exception {
        //start getting required details for first step of dialog ===> get delay job time

        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView, or it throws, so
        // this order must stay.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delay_job_time);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        Button positiveBtn = (Button) dialog.findViewById(R.id.positive_btn);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.dialog_radio_group);

        // Example: with 6 buttons, 7 texts throw, while 3 texts fill buttons 1 to 3 and leave
        // buttons 4 to 6 with their layout text.
        if (radioBtnTexts.length > radioGroup.getChildCount()) {
            throw new Exception("There are more radio button texts than radio buttons available in the dialog!");
        } else {
            for (int count = 0; count < radioBtnTexts.length; count++) {
                // Children are taken by index and must be AppCompatRadioButton instances, or the
                // cast fails with a ClassCastException.
                AppCompatRadioButton radioButton = (AppCompatRadioButton) radioGroup.getChildAt(count);
                radioButton.setText(radioBtnTexts[count]);
            }
        }

        //set texts
        tvTitle.setText(title);
        positiveBtn.setText(positiveBtnText);
        cancelBtn.setText(cancelBtnText);


        // Handling user actions for clicking of cancel button
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs first, then cancel() dismisses the dialog and also fires any
                // cancel listener set on it.
                dialogButtonInterface.onCancelClick();
                dialog.cancel();
            }
        });

        // Handling user action for clicking of positive button
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked id is read at click time, not at build time; for example, with the
                // third button checked the callback gets 2. Using dismiss() here means no cancel
                // listener fires.
                dialogButtonInterface.onRadioPositiveClick(getRadioButtonSelectedPosition(radioGroup.getCheckedRadioButtonId()));
                dialog.dismiss();
            }
        });

        //end of creating first step of dialog

        return dialog;
    }


    /**
     * Same steps as createDelayJobTimeDialog, but on the job status layout and its own radio group
     * id; positions still come from the shared six-id table.
     */
    public Dialog createJobStatusDialog(String[] radioBtnTexts, String title, String positiveBtnText, String cancelBtnText, final DialogButtonInterface dialogButtonInterface) throws
            Exception {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_job_status);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        Button positiveBtn = (Button) dialog.findViewById(R.id.positive_btn);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.dialog_radio_group_job_status);

        if (radioBtnTexts.length > radioGroup.getChildCount()) {
            throw new Exception("There are more radio button texts than radio buttons available in the dialog!");
        } else {
            for (int count = 0; count < radioBtnTexts.length; count++) {
                AppCompatRadioButton radioButton = (AppCompatRadioButton) radioGroup.getChildAt(count);
                radioButton.setText(radioBtnTexts[count]);
            }
        }

        //set texts
        tvTitle.setText(title);
        positiveBtn.setText(positiveBtnText);
        cancelBtn.setText(cancelBtnText);


        // Handling user actions for clicking of cancel button
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogButtonInterface.onCancelClick();
                dialog.cancel();
            }
        });

        // Handling user action for clicking of positive button
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogButtonInterface.onRadioPositiveClick(getRadioButtonSelectedPosition(radioGroup.getCheckedRadioButtonId()));
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Maps the six known radio button ids to positions 0 to 5 in order.
     */
    int getRadioButtonSelectedPosition(int checkedRadioButtonId) {
        switch (checkedRadioButtonId) {
            case R.id.dialog_radio_button_1:
                return 0;
            case R.id.dialog_radio_button_2:
                return 1;
            case R.id.dialog_radio_button_3:
                return 2;
            case R.id.dialog_radio_button_4:
                return 3;
            case R.id.dialog_radio_button_5:
                return 4;
            case R.id.dialog_radio_button_6:
                return 5;
            // Any other id, including -1 from getCheckedRadioButtonId when nothing is checked,
            // also gives 0, so it cannot be told apart from the first button.
            default:
                return 0;
        }
    }

    /**
     * Callback contract for both dialogs: onCancelClick fires on the cancel button and
     * onRadioPositiveClick gets the zero-based position on the positive button, each while the
     * dialog is still open.
     */
    public interface DialogButtonInterface {
        void onCancelClick();

        void onRadioPositiveClick(int position);
    }
}
