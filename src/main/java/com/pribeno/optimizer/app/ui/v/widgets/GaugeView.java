/*
 * Horizontal ProgressBar; setGauge applies the max before the value.
 */
package com.pribeno.optimizer.app.ui.v.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The home dashboard's memory gauge.
 */
public class GaugeView extends ProgressBar {

	public GaugeView(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public void setGauge(int value, int max) {
		// ProgressBar clamps progress to the current max, so setting the max first keeps a value
		// above the old max from being cut.
		setMax(max);
		setProgress(value);
	}
}
