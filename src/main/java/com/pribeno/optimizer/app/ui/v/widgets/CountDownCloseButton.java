/*
 * Text view that shows × and, after startCountDown, shows 5, 4, 3, 2, 1 one second apart by
 * reposting a single Runnable on the view. It then goes back to × and calls the listener once.
 * Detaching drops any pending tick.
 */
package com.pribeno.optimizer.app.ui.v.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A close button that counts down from 5 seconds, showing the seconds left, and then tells its
 * listener once.
 */
public class CountDownCloseButton extends AppCompatTextView {
	private static final int COUNT_DOWN_SECONDS = 5;

	private OnCountDownListener listener;
	private int secondsLeft;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// From 5, the ticks show 4, 3, 2 and 1; the fifth tick brings secondsLeft to 0, shows
			// × and stops reposting.
			secondsLeft--;
			if (secondsLeft > 0) {
				setText(String.valueOf(secondsLeft));
				postDelayed(this, 1000);
			} else {
				setText("\u00D7");
				if (listener != null) {
					listener.onCountDownFinished();
				}
			}
		}
	};

	public CountDownCloseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("\u00D7");
	}

	public void setOnCountDownListener(OnCountDownListener listener) {
		this.listener = listener;
	}

	public void startCountDown() {
		// Removing the pending tick first makes a repeated call restart the count from 5 instead
		// of running two chains of ticks.
		removeCallbacks(tick);
		secondsLeft = COUNT_DOWN_SECONDS;
		setText(String.valueOf(secondsLeft));
		postDelayed(tick, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removed before detaching so no tick fires, and no listener call happens, after the view
		// has left the window.
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}

	public interface OnCountDownListener {
		void onCountDownFinished();
	}
}
