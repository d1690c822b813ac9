/*
 * Wraps a single-choice dialog built by DialogUtil in a DialogFragment and forwards its confirm
 * and cancel events to OptionsInterface. onCreateDialog falls back to a default title, picks one
 * of two DialogUtil builders by the number of options, and applies the cancellable flag to both
 * back-key and outside-touch dismissal.
 */
package com.norvevo.timesaverzagent.dialogfragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.util.DialogUtil;

public class OptionsDialogAlert extends DialogFragment {
    private OptionsInterface optionsInterface;
    String[] options;
    String alertTitle;

    /**
     * Stays true unless the four-argument constructor passes false.
     */
    boolean cancellable = true;
    /**
     * The framework recreates the dialog (rotation, restored process) through this constructor,
     * without options or callback, so onCreate closes it.
     */
    public OptionsDialogAlert(){}

    @SuppressLint("ValidFragment")
    public OptionsDialogAlert(String alertTitle, String[] options, OptionsInterface optionsInterface){
        this.options = options;
        this.optionsInterface = optionsInterface;
        this.alertTitle = alertTitle;
    }

    @SuppressLint("ValidFragment")
    public OptionsDialogAlert(String alertTitle, String[] options, boolean cancellable, OptionsInterface optionsInterface){
        this.options = options;
        this.optionsInterface = optionsInterface;
        this.alertTitle = alertTitle;
        this.cancellable = cancellable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (optionsInterface == null) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogUtil dialogUtil= new DialogUtil(getContext());
        Dialog dialog;
        // The delayed_by string is the title unless a non-empty alertTitle was given.
        String title = getString(R.string.delayed_by);
        if(alertTitle != null && !alertTitle.isEmpty()){
            title = alertTitle;
        }
        String positive = getString(R.string.ok);
        String negative = getString(R.string.cancel);

        // Any exception while building, including a NullPointerException from a null options
        // array, yields a plain AlertDialog showing only the exception message, so a dialog is
        // still returned.
        try{
            // up to five options use the delay dialog, more use the status dialog
            if(options.length <= 5){
                dialog = dialogUtil.createDelayJobTimeDialog(options, title, positive, negative,  new DialogUtil.DialogButtonInterface() {
                    @Override
                    public void onRadioPositiveClick(int selectedIndex) {
                        // The index reported by DialogUtil is forwarded unchanged.
                        optionsInterface.onPositiveClick(selectedIndex);
                    }

                    @Override
                    public void onCancelClick() {
                        optionsInterface.onCancelClick();
                    }
                });

            }
            else{
                dialog = dialogUtil.createJobStatusDialog(options,title, positive, negative, new DialogUtil.DialogButtonInterface() {
                    @Override
                    public void onRadioPositiveClick(int selectedIndex) {
                        optionsInterface.onPositiveClick(selectedIndex);
                    }

                    @Override
                    public void onCancelClick() {
                        optionsInterface.onCancelClick();
                    }
                });
            }


        }catch (Exception e){
            dialog = new AlertDialog.Builder(getContext()).setMessage(e.getMessage()).create();
        }

        // The flag governs both the back key and taps outside, and applies to the fallback dialog
        // as well.
        dialog.setCancelable(cancellable);
        dialog.setCanceledOnTouchOutside(cancellable);
        return dialog;
    }

    /**
     * onPositiveClick gets the index DialogUtil reports for the confirmed choice; onCancelClick
     * carries no data.
     */
    public interface OptionsInterface{
        public void onPositiveClick(int selectedIndex);
        public void onCancelClick();
    }
}
