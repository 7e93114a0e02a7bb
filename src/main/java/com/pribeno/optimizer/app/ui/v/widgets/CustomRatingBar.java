/*
 * Five-star view. Touch down, move and up map the finger's x to a rating from 1 to 5. The view
 * redraws and tells the listener only when the rating actually changes. onDraw builds each star as
 * a ten-point path that alternates outer and inner radius, amber for stars below the rating and
 * grey otherwise. The rating starts at 0, so every star is grey until the first touch.
 */
package com.pribeno.optimizer.app.ui.v.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar of five stars. Touching or sliding over it selects 1 to 5 stars and tells the listener of
 * each change.
 */
public class CustomRatingBar extends View {

    private static final int STAR_COUNT = 5;

    public interface RatingChangeListener {
        void onRatingChanged(int rating);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private RatingChangeListener listener;
    private int rating;

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnRatingChangeListener(RatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_UP) {
            // Kept at least 1 so a zero-width view never divides by zero.
            int cell = Math.max(1, getWidth() / STAR_COUNT);
            // Worked example: width 500 gives cells of 100, so x = 250 picks 250 / 100 + 1 = 3
            // stars; touches left of the view or past its width clamp to 1 or 5.
            int picked = Math.min(STAR_COUNT, Math.max(1, (int) event.getX() / cell + 1));
            // Sliding within the same star neither redraws nor notifies.
            if (picked != rating) {
                rating = picked;
                invalidate();
                if (listener != null) {
                    listener.onRatingChanged(rating);
                }
            }
            // Consuming ACTION_DOWN keeps the following MOVE and UP events coming to this view.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) STAR_COUNT;
        // The radius is 45% of the smaller of cell width and height, so neighbouring stars don't
        // touch.
        float r = Math.min(cell, getHeight()) * 0.45f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float cx = cell * i + cell / 2;
            float cy = getHeight() / 2f;
            star.reset();
            for (int p = 0; p < 10; p++) {
                // Points are 36° apart and start at -90°, which is straight up because screen y
                // grows downward, so the first point is the top tip.
                double angle = Math.PI / 5 * p - Math.PI / 2;
                // Even points use the outer radius r and odd points 0.45r, which forms five
                // spikes.
                float len = p % 2 == 0 ? r : r * 0.45f;
                float x = cx + (float) (len * Math.cos(angle));
                float y = cy + (float) (len * Math.sin(angle));
                if (p == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            // With rating 3, stars 0, 1 and 2 are filled and the other two are grey.
            paint.setColor(i < rating ? Color.parseColor("#FFB300") : Color.parseColor("#D0D0D0"));
            canvas.drawPath(star, paint);
        }
    }
}
