// Stand-in for StepperIndicator in this project: draws 5 step circles joined by a line; the
// steps done and the current one are filled in the accent colour (the current one a little
// larger), the rest in grey.
package com.badoualy.stepperindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a fixed row of five step circles joined by line segments, sized from the padded view
 * bounds at draw time; setCurrentStep stores the step and invalidates, so the next draw colours
 * the steps up to it.
 */
public class StepperIndicator extends View {

    private static final int STEP_COUNT = 5;
    private static final int DONE_COLOR = 0xFFF4CC26;
    private static final int PENDING_COLOR = 0xFFBDBDBD;

    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pendingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private int currentStep;

    public StepperIndicator(Context context) {
        this(context, null);
    }

    public StepperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        donePaint.setColor(DONE_COLOR);
        pendingPaint.setColor(PENDING_COLOR);
        float lineWidth = 2 * density;
        donePaint.setStrokeWidth(lineWidth);
        pendingPaint.setStrokeWidth(lineWidth);
    }

    public void setCurrentStep(int currentStep) {
        // Steps out of range are clamped to 0..4 here, where the library throws
        // IllegalArgumentException instead.
        this.currentStep = Math.max(0, Math.min(STEP_COUNT - 1, currentStep));
        invalidate();
    }

    /** For tests: the step last set, within 0..4. */
    public int getCurrentStep() {
        return currentStep;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedHeight = (int) (32 * density) + getPaddingTop() + getPaddingBottom();
        int wantedWidth = (int) (STEP_COUNT * 48 * density) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cy = getPaddingTop() + height / 2f;
        float slot = width / STEP_COUNT;
        float radius = Math.min(slot / 4f, height / 3f);

        for (int i = 0; i < STEP_COUNT - 1; i++) {
            float from = left + slot * (i + 0.5f);
            canvas.drawLine(from, cy, from + slot, cy, i < currentStep ? donePaint : pendingPaint);
        }
        for (int i = 0; i < STEP_COUNT; i++) {
            float cx = left + slot * (i + 0.5f);
            if (i == currentStep) {
                canvas.drawCircle(cx, cy, radius * 1.3f, donePaint);
            } else {
                canvas.drawCircle(cx, cy, radius, i < currentStep ? donePaint : pendingPaint);
            }
        }
    }
}
