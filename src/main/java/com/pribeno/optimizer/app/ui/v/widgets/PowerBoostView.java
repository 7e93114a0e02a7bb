/*
 * FrameLayout whose only addition is isAdded, which is true exactly when getParent() is not null.
 */
package com.pribeno.optimizer.app.ui.v.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root of the power boost overlay.
 */
public class PowerBoostView extends FrameLayout {

    public PowerBoostView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True while the overlay sits in a window or a parent view.
     */
    public boolean isAdded() {
        return getParent() != null;
    }
}
