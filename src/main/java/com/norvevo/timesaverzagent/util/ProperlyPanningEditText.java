/*
 * EditText that drops focus when the user leaves input. A back key seen before the input method,
 * or an Enter key release, clears focus, and Enter also hides the soft keyboard; both overrides
 * still pass the event on to EditText afterwards.
 */
package com.norvevo.timesaverzagent.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ProperlyPanningEditText extends EditText {

    /**
     * Stored by every constructor because onKeyUp fetches the InputMethodManager from it.
     */
    Context context;

    public ProperlyPanningEditText(Context context) {
        super(context);
        this.context = context;
    }

    public ProperlyPanningEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ProperlyPanningEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * This constructor matches a super constructor that exists only from Lollipop on, so it may be
     * called only on those versions.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProperlyPanningEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees the back key before the keyboard uses it to close itself, so focus is
        // cleared even while the keyboard is open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Handled on key release; hideSoftInputFromWindow with flags 0 hides the keyboard for
            // this view's window.
            case KeyEvent.KEYCODE_ENTER:
                this.clearFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
                break;
        }
        return super.onKeyUp(keyCode, event);
    }
}
