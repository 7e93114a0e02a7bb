/*
 * Scan line that sweeps down and back up. position is -1 when no line is shown, or 0..1 while it
 * animates. start replaces any running animator with a repeating one that reverses, 1.5 s each
 * way. stop and detach cancel it and reset position, so onDraw draws nothing.
 */
package com.pribeno.optimizer.app.ui.v.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A scan line sweeping up and down over the view, from start() until stop().
 */
public class ScanningAnimatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * -1 means no line; onDraw draws only when position is at least 0.
     */
    private float position = -1f;

    public ScanningAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void start() {
        // Cancels a previous animator first so two calls to start never leave two animators
        // writing position.
        stop();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE runs 0→1 then 1→0, so the line goes down and comes back instead of jumping to
        // the top.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        position = -1f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (position >= 0) {
            // Worked example: position 0.5 on a 400 px view puts the line at y = 200.
            float y = position * getHeight();
            // density × 2 gives a 2 dp line; on a density 3 screen that is 6 px.
            paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }
}
