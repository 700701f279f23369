/*
 * A rounded horizontal bar. onDraw fills the padded area as a pill-shaped track, then draws a
 * second pill from the left edge covering progress / maxValue of the track width. setProgress
 * clamps into 0..maxValue and redraws. startProgressAnimation drives setProgress from one stored
 * ValueAnimator, which cancelAnimation stops.
 */
package com.project.cmpixel.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar: a rounded background track with the part up to progress / maxValue filled.
 */
public class ProgressView extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int maxValue = 100;
    private int progress;
    private ValueAnimator animator;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bgPaint.setColor(Color.parseColor("#E0E0E0"));
        fillPaint.setColor(Color.parseColor("#FFB300"));
    }

    public void setMaxValue(int maxValue) {
        // A maximum below 1 is raised to 1, so the fraction in onDraw never divides by zero.
        this.maxValue = Math.max(1, maxValue);
        invalidate();
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setProgress(int progress) {
        // With maxValue 100, setProgress(130) stores 100 and setProgress(-5) stores 0.
        this.progress = Math.max(0, Math.min(progress, maxValue));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Animates progress from {@code from} to {@code to} over {@code duration} ms. A running
     * animation is cancelled first. The listener (may be null) gets the animator's callbacks.
     */
    public void startProgressAnimation(int from, int to, long duration, Animator.AnimatorListener listener) {
        cancelAnimation();
        // Setting the start value first shows from at once, before the first animation frame.
        setProgress(from);
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        // Each frame goes through setProgress, so animated values are clamped like direct calls.
        animator.addUpdateListener(animation -> setProgress((Integer) animation.getAnimatedValue()));
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public void cancelAnimation() {
        if (animator != null) {
            // The field is cleared before cancel. If a listener starts a new animation from its
            // cancel or end callback, that new animator is then neither overwritten nor cancelled
            // here.
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        // Half the height as corner radius turns both track and fill into pills.
        float radius = (bottom - top) / 2f;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, bgPaint);
        float fraction = (float) progress / maxValue;
        // Zero progress draws no fill. With maxValue 200 and progress 50, the fill spans a quarter
        // of the padded width.
        if (fraction > 0) {
            rect.set(left, top, left + (right - left) * fraction, bottom);
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
        }
    }
}
