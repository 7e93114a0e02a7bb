/*
 * Three white dots. On each attach, a new repeating int animator steps a lit count from 0 to 3
 * every 900 ms. onDraw shows the dots below that count at full alpha and the rest dim. stop, which
 * detaching also calls, cancels the animator and leaves all three dots bright.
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
 * Three dots lighting up one after another while the dashboard scans; stop() ends it.
 */
public class ScanDots extends View {

    private static final int COUNT = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private int lit;

    public ScanDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilt on each attach, because stop nulls the animator; a view that is detached and
        // reattached starts animating again.
        animator = ValueAnimator.ofInt(0, COUNT);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lit = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            // Nulling lets a later stop, such as the one on detach after an explicit call, skip
            // the cancel and just redraw.
            animator = null;
        }
        // With lit = 3 every index passes i < lit, so all dots stay at full alpha once stopped.
        lit = COUNT;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) COUNT;
        // The radius is a quarter of the smaller of column width and height, so each dot spans
        // half its column.
        float radius = Math.min(step, getHeight()) / 4f;
        for (int i = 0; i < COUNT; i++) {
            paint.setAlpha(i < lit ? 255 : 80);
            canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, radius, paint);
        }
    }
}
