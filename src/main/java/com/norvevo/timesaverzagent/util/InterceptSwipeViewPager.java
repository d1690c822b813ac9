/*
 * ViewPager whose touch interception can be switched off through setIntercepted. While the flag is
 * true, onInterceptTouchEvent returns false without asking ViewPager, so touches go on to child
 * views instead of being claimed for a swipe.
 */
package com.norvevo.timesaverzagent.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class InterceptSwipeViewPager extends ViewPager {
    private static final String TAG = InterceptSwipeViewPager.class.getSimpleName();
    boolean intercepted;

    public void setIntercepted(boolean intercepted) {
        this.intercepted = intercepted;
    }

    public InterceptSwipeViewPager(Context context) {
        super(context);
    }

    public InterceptSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Any exception from ViewPager's interception is logged and treated as not intercepting.
        try {
            return !intercepted && super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + " ", e);
        }
        return false;
    }
}
