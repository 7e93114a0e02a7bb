/*
 * Keeps the width the parent measured and sets the height from that width, so the height spec has
 * no effect on the final height.
 */
package com.pribeno.optimizer.app.ui.v.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view whose height follows its width at the ad cover ratio of 1.91:1.
 */
public class AspectRatioImageView extends AppCompatImageView {
	private static final float RATIO = 1.91f;

	public AspectRatioImageView(Context context) {
		super(context);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// For example, a 382 px width gives 382 / 1.91 = 200 px of height, rounded to the nearest
		// whole pixel.
		setMeasuredDimension(width, Math.round(width / RATIO));
	}
}
