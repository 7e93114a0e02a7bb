/*
 * Turns AppSettings' last-clean time, or the first-run time when no clean has been stored, into a
 * whole number of days kept in a static field; ModuleManager calls update right before reading it.
 */
package com.pribeno.optimizer.a.mod.clean;

import android.content.Context;
import android.text.format.DateUtils;

import com.pribeno.optimizer.settings.AppSettings;

/**
 * How long ago junk was last cleaned, for the junk prompt.
 */
public class JunkStats {

    /** Whole days since the last clean, or since the first run while there was none. */
    public static long daysSinceClean;

    /** Recomputes daysSinceClean from the stored times. */
    public static void update(Context context) {
        AppSettings settings = new AppSettings(context);
        long last = settings.getLastCleanTime();
        // A stored 0 means no clean has been recorded.
        if (last == 0) {
            last = settings.getFirstRunTime();
        }
        // Integer division rounds down; e.g. 71 hours gives 2 days, which is below JUNK_DAYS.
        daysSinceClean = (System.currentTimeMillis() - last) / DateUtils.DAY_IN_MILLIS;
    }
}
