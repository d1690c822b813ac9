/*
 * Shows a one-field prompt docked at the bottom of the screen and passes the trimmed entry to
 * InputDialogInterface. onCreateView picks the button label, keyboard type and empty-field message
 * by comparing the hint with string resources, then applies the optional length and number
 * settings from the four-argument constructor. On a tap, empty text or text shorter than
 * inputLength raises an error dialog through WebHelper and keeps the prompt open; valid text goes
 * to the callback and the prompt closes.
 */
package com.norvevo.timesaverzagent.dialogfragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.helper.WebHelper;

@SuppressLint("ValidFragment")
public class InputDialogFragment extends DialogFragment {
    private InputDialogInterface inputDialogInterface;
    String hint;
    public static String INPUT_TYPE_NUMBER = "inputTypeNumber";
    public static String INPUT_TYPE_TEXT = "inputTypeText";
    /**
     * Zero, the value left by the two-argument constructor, means no length limit and no minimum;
     * a positive value is both the maximum typed length and the required length.
     */
    int inputLength;
    /**
     * Only INPUT_TYPE_NUMBER changes the keyboard; null, empty or any other value keeps the input
     * type set before this check.
     */
    String inputType;
    /**
     * Every branch of the hint check in onCreateView replaces this text, so the initial value is
     * never shown.
     */
    String EMPTY_TEXT_ERROR = "Empty text";
    /**
     * The framework recreates the prompt (rotation, restored process) through this constructor,
     * without hint or callback, so onCreate closes it.
     */
    public InputDialogFragment(){}
    @SuppressLint("ValidFragment")
    public InputDialogFragment(String hint, InputDialogInterface inputDialogInterface){
        this.inputDialogInterface = inputDialogInterface;
        this.hint = hint;
    }
    @SuppressLint("ValidFragment")
    public InputDialogFragment(String hint, InputDialogInterface inputDialogInterface, int inputLength,String inputType){
        this.inputDialogInterface = inputDialogInterface;
        this.hint = hint;
        this.inputLength = inputLength;
        this.inputType = inputType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (inputDialogInterface == null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog d = super.onCreateDialog(savedInstanceState);
        d.requestWindowFeature(STYLE_NO_TITLE);

        WindowManager.LayoutParams layoutParams = d.getWindow().getAttributes();

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;

        d.getWindow().setAttributes(layoutParams);

        d.setCanceledOnTouchOutside(true);
        d.getWindow().setWindowAnimations(R.style.DialogSlideAnim);

        return d;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_input, container, false);
        TextInputLayout textInputLayout = v.findViewById(R.id.text_input_layout_additional_comments);
        final EditText commentsEditText = v.findViewById(R.id.edit_text_additional_comments);
        Button button = v.findViewById(R.id.btn_save_comments);

        textInputLayout.setHint(hint);
        // hint must be non-null; the case-insensitive match against the remarks and amount strings
        // chooses the button label and empty-field message, and the amount prompt also switches to
        // a number keyboard.
        if(hint.equalsIgnoreCase(getString(R.string.add_remarks))) {
            EMPTY_TEXT_ERROR = getContext().getString(R.string.please_enter_a_remark);
            button.setText(getString(R.string.save));
        }
        else if (hint.equalsIgnoreCase(getString(R.string.enter_amount))){
            button.setText(getString(R.string.proceed));
            commentsEditText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            EMPTY_TEXT_ERROR = getContext().getString(R.string.please_enter_an_amount);

        }
        else{
            EMPTY_TEXT_ERROR = getContext().getString(R.string.please_enter_valid_input);

        }
        if(inputLength != 0){
            // LengthFilter stops the field from holding more than inputLength characters as text
            // is entered.
            commentsEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(inputLength)});
        }
        if(inputType != null && !inputType.isEmpty()){
            // This runs after the hint branch, so a requested number type applies whatever the
            // hint was.
            if(inputType.equals(INPUT_TYPE_NUMBER)){
                commentsEditText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }
        }

        button.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                String comment = commentsEditText.getText().toString().trim();


                // The text is trimmed first, so a field of only spaces counts as empty.
                if(comment.isEmpty()){
                    WebHelper webHelper = new WebHelper(getContext());
                    webHelper.errorDialog(getString(R.string.alert),EMPTY_TEXT_ERROR, true);
                }else if(inputLength != 0 && comment.length() < inputLength){
                    WebHelper webHelper = new WebHelper(getContext());
                    webHelper.errorDialog(getString(R.string.alert),getContext().getString(R.string.please_enter_valid_input), true);
                }else{

                    if(inputLength != 0){
                        // The trimmed text reaching here has at least inputLength characters, so
                        // substring keeps its first inputLength.
                        comment = comment.substring(0,inputLength);
                    }

                    // The callback receives the text before the prompt is dismissed.
                    inputDialogInterface.onInput(comment);
                    dismissAllowingStateLoss();
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
    }

    public interface InputDialogInterface{
        public void onInput(String input);
    }


}
