/*
 * Draws a filled disc with a usage arc and centred percent text, all sized from radius. The
 * setters only store a value and invalidate, so onDraw recomputes every size on each draw.
 */
package com.pribeno.optimizer.a.ui.v.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * RAM ring drawn for the notification: a disc of the given radius, the used share as an arc and
 * the percent in the middle.
 */
public class CircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * In pixels; the drawing occupies a square of side 2 * radius from the view's top-left corner.
     */
    private int radius;
    /**
     * Percent 0 to 100; at 80 and above the arc changes colour.
     */
    private int progress;

    public CircleView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With radius 60 the stroke is 10 and the arc bounds run from 10 to 110.
        float stroke = radius / 6f;
        float cx = radius;
        float cy = radius;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#2959FF"));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, 2 * radius - stroke, 2 * radius - stroke);
        paint.setColor(progress >= 80 ? Color.parseColor("#ea1a62") : Color.WHITE);
        // Starts at -90, the top, and sweeps 3.6 degrees per percent: 50 gives a clockwise half
        // circle.
        canvas.drawArc(bounds, -90, progress * 3.6f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius * 0.6f);
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the text is centred vertically on cy.
        canvas.drawText(progress + "%", cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
