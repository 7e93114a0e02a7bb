/*
 * Records, per placement id in the "fb_helper" preferences, when a no-fill last happened, and
 * reports whether that was under 30 seconds ago.
 */
package com.pribeno.utils.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribeno.utils.log.Logger;

public class FbNoFillTracker {

    private SharedPreferences prefs;
    private String placementId;

    private static final int NO_FILL_TIME_MILLIS = 30*1000;

    public FbNoFillTracker(Context context, String placementId) {
        this.prefs = context.getSharedPreferences("fb_helper", Context.MODE_PRIVATE);
        this.placementId = placementId;
    }

    public void recordNoFill() {
        Logger.debug("FbHelper", "updateLastNoFillTime");
        prefs.edit().putLong(placementId, System.currentTimeMillis()).apply();
    }

    public boolean hasRecentNoFill() {
        // A placement with no record reads 0, which gives an elapsed time far above the window, so
        // it counts as having no recent no-fill.
        long elapsed = System.currentTimeMillis() - prefs.getLong(placementId, 0);
        Logger.debug("FbNativeAdLoader", "hasNoFill = " + elapsed);
        return elapsed < NO_FILL_TIME_MILLIS;
    }

}
