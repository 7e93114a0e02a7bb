/*
 * setRunningApps collects the icons that are already loaded and starts an endless four-second
 * spin. startRotation replaces that spin with a one-second turn that shrinks the orbit to zero.
 * runAnimation shares angle and shrink with onDraw: each animator frame updates both and
 * invalidates the view, and onDraw places the icons evenly on a circle from them.
 */
package com.pribeno.optimizer.app.ui.v.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.pribeno.optimizer.app.mod.mm.RunningAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The icons of the apps being boosted, circling the centre of the view and drawn in towards it
 * as they go round.
 */
public class BoostRotateAnimationView extends View {
	private final List<Drawable> icons = new ArrayList<>();
	private ValueAnimator animator;
	private float angle;
	private float shrink = 1f;

	public BoostRotateAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRunningApps(List<RunningAppInfo> apps) {
		icons.clear();
		for (RunningAppInfo app : apps) {
			// Apps whose icon was never loaded are left out, so only loaded icons circle.
			if (app.icon != null) {
				icons.add(app.icon);
			}
		}
		runAnimation(4000, 1f, 1f);
	}

	/**
	 * Spins the icons faster and pulls them into the centre.
	 */
	public void startRotation() {
		runAnimation(1000, 1f, 0f);
	}

	private void runAnimation(long duration, float fromScale, final float toScale) {
		// Cancels any running animator first and starts from the current angle, so switching from
		// the idle spin to the shrink has no jump.
		if (animator != null) {
			animator.cancel();
		}
		final float startAngle = angle;
		final float startScale = fromScale;
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(duration);
		animator.setInterpolator(new LinearInterpolator());
		// Equal scales mean a steady spin, so it repeats forever; the shrink runs once and stays
		// at its final scale.
		if (toScale == fromScale) {
			animator.setRepeatCount(ValueAnimator.INFINITE);
		}
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = animation.getAnimatedFraction();
				// Each run adds one full turn; for example, starting at 90°, a fraction of 0.5
				// gives 270°.
				angle = startAngle + 360f * fraction;
				shrink = startScale + (toScale - startScale) * fraction;
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling stops the endless animator from invalidating a view that is no longer
		// attached.
		if (animator != null) {
			animator.cancel();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = icons.size();
		if (count == 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The orbit radius is 70% of half the smaller side, scaled by shrink; for example, a
		// 400×600 view gives 140 at full size and 0 when the shrink ends.
		float radius = Math.min(cx, cy) * 0.7f * shrink;
		// Half the icon size is a sixth of half the smaller side; for example, 200 / 6 rounds to
		// 33, giving 66 px square icons.
		int half = Math.round(Math.min(cx, cy) / 6f);
		for (int i = 0; i < count; i++) {
			// The icons are spaced evenly; with 4 icons they sit 90° apart, all shifted by the
			// current angle.
			double a = Math.toRadians(angle + 360.0 * i / count);
			int x = Math.round(cx + (float) (radius * Math.cos(a)));
			int y = Math.round(cy + (float) (radius * Math.sin(a)));
			Drawable icon = icons.get(i);
			icon.setBounds(x - half, y - half, x + half, y + half);
			icon.draw(canvas);
		}
	}
}
