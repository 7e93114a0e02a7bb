/*
 * Random draws and small layout sums for ad views; every call shares the one Random below.
 */
package com.pribeno.utils;

import android.content.Context;

import java.util.Random;

/**
 * Small helpers of the ad code: draws by percent and the ad card's click and layout choices.
 */
public class AdUtils {

    private static final Random random = new Random();

    /**
     * True with the given chance in percent: 0 or less never, 100 or more always.
     */
    public static boolean randomHit(int percent) {
        // nextInt(100) yields 0 to 99, so a percent of 30 hits on 30 of the 100 values.
        return random.nextInt(100) < percent;
    }

    /**
     * A random index in [0, size), or -1 for an empty list.
     */
    public static int randomIndex(int size) {
        return size > 0 ? random.nextInt(size) : -1;
    }

    /**
     * Whether the whole ad card opens the ad rather than only its button. The index is the
     * placement's "ctr" from the ad config, the chance in percent of that.
     */
    public static boolean isHighCtr(int index) {
        return randomHit(index);
    }

    /**
     * The corner (0 top left, 1 top right, 2 bottom left, 3 bottom right) of the ad's privacy
     * icon, picked by the placement's index.
     */
    public static int getAdPosition(int index) {
        // Math.abs folds negative indexes in, and the remainder cycles through the four corners;
        // index 6 gives 2, bottom left.
        return Math.abs(index) % 4;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel; 3 dp at density
        // 2.625 is 7.875, which gives 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
