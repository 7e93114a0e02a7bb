/*
 * Interpolator returning 2^(-decay·t) · sin((t − factor/4) · 2π / factor) + 1.
 */
package com.pribeno.optimizer.app.ui.v.widgets;

import android.animation.TimeInterpolator;

/**
 * Overshoots and settles like a spring: factor is the period of the swing, decay how fast it
 * dies down.
 */
public class SpringInterpolator implements TimeInterpolator {
	private final double factor;
	private final double decay;

	public SpringInterpolator(double factor, double decay) {
		this.factor = factor;
		this.decay = decay;
	}

	@Override
	public float getInterpolation(float input) {
		// At input 0 the sine is −1, so the output is 0. With factor 0.4 and decay 10, input 0.2
		// gives 0.25 · sin(π/2) + 1 = 1.25, an overshoot that later swings die down toward 1.
		return (float) (Math.pow(2, -decay * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
	}
}
