/*
 * Draws eight white circles that rise from the bottom edge and fade out, looping while the view is
 * on screen. onVisibilityChanged starts one repeating 3-second animator when the view becomes
 * shown and cancels it otherwise, and detaching also cancels it. Each animator frame stores a 0..1
 * phase and invalidates. onDraw then gives every bubble its height and alpha from that phase,
 * shifted by the bubble's index.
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
 * Splash bubbles: a few translucent circles that rise from the bottom and fade, in a loop, while
 * the view is shown.
 */
public class BubbleView extends View {

    private static final int COUNT = 8;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (isShown()) {
            start();
        } else if (animator != null) {
            animator.cancel();
        }
    }

    private void start() {
        // Visibility can change many times while the view stays shown, so this guard keeps a
        // second animator from being built while the first still runs.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        for (int i = 0; i < COUNT; i++) {
            // Each bubble has its own column, size and offset in the loop.
            float t = (phase + i / (float) COUNT) % 1f;
            // Sizes cycle by i % 3 through w/40, 2w/40 and 3w/40.
            float radius = w / 40f * (1 + i % 3);
            // Alpha falls linearly from 120 at t = 0 to 0 at t = 1.
            paint.setAlpha((int) (120 * (1 - t)));
            // Bubble i is centred in the i-th of eight equal columns. At t = 0 its centre sits at
            // h + radius, one radius below the bottom edge and out of sight; at t = 1 it sits on
            // the top edge, y = 0.
            canvas.drawCircle(w * (i + 0.5f) / COUNT, h - t * (h + radius) + radius, radius, paint);
        }
    }
}
