package com.pribeno.optimizer.app.ui.v.widgets;

/**
 * Held by the boost animation page; while none is set, the page leaves the final rotation of the
 * app icons out.
 */
public class AnimationHelper {
}
