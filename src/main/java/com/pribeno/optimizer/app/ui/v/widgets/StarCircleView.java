/*
 * Draws twelve white dots evenly spaced on a circle whose radius is 85% of half the smaller side.
 * Over them goes a translucent full-width band from scanStart to scanEnd, both y values in pixels.
 * setScanRange stores the band and redraws; until it is called the band is 0..0 and nothing shows.
 */
package com.pribeno.optimizer.app.ui.v.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring of stars with a scan band that the caller moves down the view.
 */
public class StarCircleView extends View {
	private static final int STAR_COUNT = 12;

	private final Paint starPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint scanPaint = new Paint();
	private float scanStart;
	private float scanEnd;

	public StarCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		starPaint.setColor(Color.WHITE);
		scanPaint.setColor(0x40FFFFFF);
	}

	public void setScanRange(float start, float end) {
		scanStart = start;
		scanEnd = end;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) * 0.85f;
		// A dot's radius is a twentieth of the ring radius, at least 2 px; a ring radius of 100
		// gives dots of 5.
		float starRadius = Math.max(2f, radius / 20f);
		for (int i = 0; i < STAR_COUNT; i++) {
			// Dots sit 30° apart, starting at the right and going clockwise in screen coordinates.
			double angle = 2 * Math.PI * i / STAR_COUNT;
			canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), starRadius, starPaint);
		}
		// Drawn after the dots, so the band tints any dots it covers.
		canvas.drawRect(0, scanStart, getWidth(), scanEnd, scanPaint);
	}
}
