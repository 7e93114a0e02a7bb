/*
 * Ring progress view. onDraw strokes a faint full circle and over it an arc of progress × 3.6° in
 * the fill colour, starting at the top. setProgress clamps its value and setFillColor stores its
 * colour; both then redraw.
 */
package com.pribeno.optimizer.app.ui.v.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top, from 0 to 100 percent, in the fill colour.
 */
public class CycleProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int fillColor = Color.parseColor("#4185f2");
    private int progress;

    public CycleProgressView(Context context) {
        this(context, null);
    }

    public CycleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setFillColor(int color) {
        fillColor = color;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so -5 becomes 0 and 150 becomes 100.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the smaller side; a 200 px view gets a 20 px ring.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        // The stroke is centred on the oval's edge, so insetting by half the stroke keeps the
        // whole ring inside the view.
        bounds.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(Color.parseColor("#33FFFFFF"));
        canvas.drawArc(bounds, 0, 360, false, paint);
        paint.setColor(fillColor);
        // -90° is the top. At 3.6° per percent, 25 sweeps 90° clockwise to the right side.
        canvas.drawArc(bounds, -90, progress * 3.6f, false, paint);
    }
}
