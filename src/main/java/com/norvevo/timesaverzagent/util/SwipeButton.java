/*
 * A two-layer slide control. The upper layer follows a finger dragged from its left edge zone.
 * Once the finger passes a threshold, the layer hides and notifies a listener; if released
 * earlier, it slides back. The thresholds come from the upper layer's width after its first
 * layout. While the layer is touched, an optional pager is told to intercept, and it is released
 * on UP. Separately, the constructors start two arrow images cycling through three frames, each
 * frame posting the next after 250 ms. After a completed swipe, the upper layer stays hidden until
 * resetStartEndJobTranslation is called.
 */
package com.norvevo.timesaverzagent.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;

public class SwipeButton extends RelativeLayout  {

    int width;
    RelativeLayout upperLayer, bottomLayer;
    InterceptSwipeViewPager jobsViewPager;
    TextView upperLayerText, bottomLayerText;
    ImageView firstImage, secondImage;

    /**
     * These are pixel cut-offs set after layout: startSwipePercent is 20% of the upper layer's
     * width and threshHold is 80%. Both stay 0 until then.
     */
    float startSwipePercent, threshHold;
    /**
     * swipeStarted marks an active drag. swipeBeingCompleted makes completion fire only once per
     * drag.
     */
    boolean swipeStarted, swipeBeingCompleted;

    public OnSwipeCompleteListener onSwipeCompleteListener;

    public void setOnSwipeCompleteListener(OnSwipeCompleteListener onSwipeCompleteListener) {
        this.onSwipeCompleteListener = onSwipeCompleteListener;
    }

    public void setJobsViewPager(InterceptSwipeViewPager jobsViewPager) {
        this.jobsViewPager = jobsViewPager;
    }


    public String getUpperText() {
        return upperLayerText.getText().toString();
    }

    public String getLowerText() {
        return bottomLayerText.getText().toString();
    }

    public void setUpperText(String upperText) {
        this.upperLayerText.setText(upperText);
    }

    public void setLowerText(String lowerText) {
        this.bottomLayerText.setText(lowerText);
    }



    public SwipeButton(Context context) {
        super(context);
        initialization();
    }

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialization();
    }

    public SwipeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialization();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initialization() {
        inflate(getContext(), R.layout.swipe_button_layout, this);

        bottomLayer = (RelativeLayout) findViewById(R.id.bottom_layer);
        upperLayer = (RelativeLayout) findViewById(R.id.upper_layer);
        upperLayerText = (TextView) findViewById(R.id.upper_layer_text);
        bottomLayerText = (TextView) findViewById(R.id.bottom_layer_text);
        firstImage = (ImageView) findViewById(R.id.first_image);
        secondImage = (ImageView) findViewById(R.id.second_image);

        // Starts the arrow cycle at frame 0; from then on the cycle keeps rescheduling itself.
        startEndJobAnimationStart(SHOW_BOTH_THIN_ARROW);

        upperLayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the values are computed once, from the
                // first layout only. For a 500 px layer, threshHold is 400 and startSwipePercent
                // is 100.
                upperLayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                width = upperLayer.getMeasuredWidth();
                threshHold = (float) (width * 0.8);
                startSwipePercent = (float) (width * 0.2);
            }
        });

        upperLayer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (jobsViewPager != null) {
                    jobsViewPager.setIntercepted(true);
                }

                // Only UP releases the pager, which every event above blocks.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    if (jobsViewPager != null) {
                        jobsViewPager.setIntercepted(false);
                    }
                    swipeStarted = false;
                    // Compares the screen x from getRawX with the width-based threshold. Only a
                    // layer that has moved right and was dropped short is animated back over 50
                    // ms. It is then pinned at 0 in onAnimationEnd, because a TranslateAnimation
                    // does not move the view itself.
                    if (motionEvent.getRawX() < threshHold && upperLayer.getTranslationX() > 0) {
                        TranslateAnimation translateAnimation = new TranslateAnimation(0, -upperLayer.getX(), 0, 0);
                        translateAnimation.setDuration(50);
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {}

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                upperLayer.setX(0);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                        });
                        upperLayer.startAnimation(translateAnimation);
                    }

                }

                // A drag can start only on DOWN inside the left 20% of the layer, measured in view
                // coordinates. Before layout that zone is 0 wide, so no touch at x 0 or more can
                // start a drag.
                if (!swipeStarted && motionEvent.getAction() == MotionEvent.ACTION_DOWN && motionEvent.getX() < startSwipePercent) {
                    swipeStarted = true;
                    swipeBeingCompleted = false;
                }

                if (swipeStarted && motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // The layer's left edge tracks the finger's screen x.
                    upperLayer.setX(motionEvent.getRawX());

                    // Crossing the threshold completes the swipe once: the layer is hidden, both
                    // flags block further moves from acting, and the listener is called if one is
                    // set.
                    if (motionEvent.getRawX() > threshHold && !swipeBeingCompleted) {
                        swipeBeingCompleted = true;
                        swipeStarted = false;
                        upperLayer.setVisibility(INVISIBLE);
                        if (onSwipeCompleteListener != null) {
                            onSwipeCompleteListener.onSwipeCompleted();
                        }
                    }
                }

                // Consuming every event keeps MOVE and UP events coming to this listener.
                return true;
            }
        });
    }

    /**
     * Undoes a completed swipe: the layer returns to the left and becomes visible again.
     */
    public void resetStartEndJobTranslation() {
        upperLayer.setX(0);
        upperLayer.setVisibility(VISIBLE);
    }


    /**
     * Each mode draws one frame and schedules the next, 0 to 1 to 2 and back to 0. The arrow cycle
     * repeats every 250 ms while the button is attached to a window.
     */
    public void startEndJobButtonArrowAnimation(int mode) {
        // A mode outside 0 to 2 matches no case, so nothing is drawn or scheduled and the cycle
        // ends.
        switch (mode) {
            case 0:
                firstImage.setImageResource(R.drawable.ic_rightarrow_thin);
                secondImage.setImageResource(R.drawable.ic_rightarrow_thin);
                startEndJobAnimationStart(SHOW_FIRST_THICK_ARROW);
                break;

            case 1:
                firstImage.setImageResource(R.drawable.ic_rightarrow_broad);
                startEndJobAnimationStart(SHOW_SECOND_THICK_ARROW);
                break;

            case 2:
                secondImage.setImageResource(R.drawable.ic_rightarrow_broad);
                startEndJobAnimationStart(SHOW_BOTH_THIN_ARROW);
                break;
        }
    }

    /**
     * The switch in startEndJobButtonArrowAnimation uses the literals 0, 1 and 2, so these values
     * must keep their current numbers for the cycle to follow them.
     */
    public static int SHOW_BOTH_THIN_ARROW = 0;
    public static int SHOW_FIRST_THICK_ARROW = 1;
    public static int SHOW_SECOND_THICK_ARROW = 2;

    public void startEndJobAnimationStart(final int mode) {
        // Posted through the view: while it is detached from its window the next frame waits in
        // the view and runs when it is attached again, so a closed screen's button stops.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startEndJobButtonArrowAnimation(mode);
            }
        }, 250);
    }

    /**
     * Takes a color resource id, not a color value; ContextCompat resolves it against the view's
     * context. The same holds for the bottom layer setter.
     */
    public void setUpperLayerBackgroundColor(int color) {
        upperLayer.setBackgroundColor(ContextCompat.getColor(getContext(), color));
    }

    public void setBottomLayerBackgroundColor(int color) {
        bottomLayer.setBackgroundColor(ContextCompat.getColor(getContext(), color));
    }

    /**
     * Called from the touch handler once per completed swipe, on the UI thread.
     */
    public interface OnSwipeCompleteListener {
        void onSwipeCompleted();
    }
}
