// Stand-in for MaterialShowcaseView in this project: a plain semi-transparent dark overlay over
// the activity's decor view with the content text and the dismiss text as a button that removes
// it. singleUse(id) remembers in its own SharedPreferences file that the id was shown, and a
// later show() for that id does nothing. setDelay posts the show on the main looper.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library's view, which leaves a lit shape around the target and places its text above
 * or below it, this stub dims the whole decor view evenly, centres the text and the button, and
 * shows them without any animation.
 */
public class MaterialShowcaseView extends FrameLayout {

    private static final String PREFS_NAME = "material_showcase_stand_in";
    private static final String PREFS_KEY_PREFIX = "shown_";
    private static final int OVERLAY_COLOR = 0xCC000000;

    private final Activity activity;
    private View target;
    private boolean dismissOnTargetTouch;
    private boolean targetTouchable;
    private CharSequence contentText;
    private CharSequence dismissText;
    private int delay;
    private String singleUseId;

    private MaterialShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public static class Builder {

        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        /** The overlay always covers the whole decor view here; nothing to do. */
        public Builder renderOverNavigationBar() {
            return this;
        }

        public Builder setDismissOnTargetTouch(boolean dismissOnTargetTouch) {
            view.dismissOnTargetTouch = dismissOnTargetTouch;
            return this;
        }

        public Builder setTargetTouchable(boolean targetTouchable) {
            view.targetTouchable = targetTouchable;
            return this;
        }

        public Builder setDismissText(CharSequence dismissText) {
            view.dismissText = dismissText;
            return this;
        }

        /** The plain overlay draws no shape around the target; nothing to do. */
        public Builder withCircleShape() {
            return this;
        }

        public Builder setContentText(CharSequence contentText) {
            view.contentText = contentText;
            return this;
        }

        public Builder setDelay(int delayMillis) {
            view.delay = delayMillis;
            return this;
        }

        public Builder singleUse(String showcaseId) {
            view.singleUseId = showcaseId;
            return this;
        }

        public MaterialShowcaseView show() {
            view.scheduleShow();
            return view;
        }
    }

    private void scheduleShow() {
        if (wasShown()) {
            return;
        }
        Runnable showing = new Runnable() {
            @Override
            public void run() {
                attach();
            }
        };
        new Handler(Looper.getMainLooper()).postDelayed(showing, Math.max(0, delay));
    }

    private void attach() {
        if (activity.isFinishing() || activity.isDestroyed() || getParent() != null || wasShown()) {
            return;
        }
        if (singleUseId != null) {
            prefs().edit().putBoolean(PREFS_KEY_PREFIX + singleUseId, true).apply();
        }
        buildContent();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void buildContent() {
        setBackgroundColor(OVERLAY_COLOR);
        setClickable(true);

        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(24);
        column.setPadding(padding, padding, padding, padding);

        if (contentText != null) {
            TextView content = new TextView(getContext());
            content.setText(contentText);
            content.setTextColor(0xFFFFFFFF);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            content.setGravity(Gravity.CENTER);
            column.addView(content);
        }
        if (dismissText != null) {
            Button dismiss = new Button(getContext());
            dismiss.setText(dismissText);
            dismiss.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = dp(16);
            column.addView(dismiss, params);
        }
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** A tap on the target dismisses the overlay if asked to, and reaches the target if it is touchable. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && target != null && isOnTarget(event)) {
            if (dismissOnTargetTouch) {
                dismiss();
            }
            if (targetTouchable) {
                target.performClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnTarget(MotionEvent event) {
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + target.getWidth(), location[1] + target.getHeight());
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    private boolean wasShown() {
        return singleUseId != null && prefs().getBoolean(PREFS_KEY_PREFIX + singleUseId, false);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
