/*
 * Gates the charge report on the user's switch and three values from ConfContainerHolderSingleton,
 * and formats the times the report shows. The gate only reads AppSettings.
 */
package com.pribeno.optimizer.util;

import android.content.Context;

import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The charge monitor's decision to show its report, and the report's time texts.
 */
public class ChargeMonitorUtil {

    /**
     * True when the user's switch and the remote config are on, the report was shown fewer times
     * than the remote maximum, and the charge lasted at least the remote interval.
     */
    public static boolean shouldChargeMonitor(Context context) {
        AppSettings settings = new AppSettings(context);
        if (!settings.isChargeMonitorEnabled() || !ConfContainerHolderSingleton.isChargeMonitorFunctionEnable()) {
            return false;
        }
        // Compared with >=, so a maximum of 3 allows shows at counts 0, 1 and 2.
        if (settings.getChargeMonitorShowCount() >= ConfContainerHolderSingleton.getChargeMonitorMaxCount()) {
            return false;
        }
        // Measured in milliseconds from the stored start time to now.
        return System.currentTimeMillis() - settings.getStartTime() >= ConfContainerHolderSingleton.getChargeMonitorInterval();
    }

    /** The clock time of a moment, e.g. "14:05". */
    public static String formatTime(long time) {
        // A new formatter on each call, with a 24-hour pattern in the device's locale.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** The length of a span, e.g. "1h 05min" or "25min". */
    public static String formatTimeInterval(long start, long end) {
        // A negative span counts as 0, and integer division drops the seconds, so 59,999 ms gives
        // "0min". 65 minutes gives "1h 05min" through the format below, which uses Locale.US for
        // plain digits.
        long minutes = Math.max(0, end - start) / 60000;
        if (minutes < 60) {
            return minutes + "min";
        }
        return String.format(Locale.US, "%dh %02dmin", minutes / 60, minutes % 60);
    }
}
