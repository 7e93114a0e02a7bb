/*
 * Holds the battery saver's remote-config gate and two small figures over the scored apps it
 * found. shouldBatterySaver only reads AppSettings for the run count and the last run time, and it
 * changes no state itself.
 */
package com.pribeno.optimizer.util;

import android.content.Context;

import com.pribeno.optimizer.app.mod.ScoreItem;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.remoteconf.config.BatterySaverConfigure;

import java.util.List;

/**
 * The auto saver decision, from the BatterySaverConfigure remote config, and the figures the
 * saver shows.
 */
public class BatterySaverUtil {

    /**
     * True when the config is on, this version is within its bound, the install's attribution
     * and media source pass its filters, fewer than maxCount saver runs have happened and the
     * interval has passed since the last one.
     */
    public static boolean shouldBatterySaver(Context context) {
        BatterySaverConfigure configure = BatterySaverConfigure.getCurrentConfigure();
        AppSettings settings = new AppSettings(context);
        if (!configure.enable) {
            return false;
        }
        // The same gates as auto boost: -1 leaves the version unbounded, and the filters go
        // through AutoBoostUtil.matches, so a null filter passes.
        if (configure.maxVersionCode != -1 && AutoBoostUtil.versionCode(context) > configure.maxVersionCode) {
            return false;
        }
        if (!AutoBoostUtil.matches(configure.attributeFilter, settings.getAttributionStatus())
                || !AutoBoostUtil.matches(configure.mediaSourceFilter, settings.getMediaSource())) {
            return false;
        }
        if (configure.maxCount > 0 && settings.getBatterySaveTimes() >= configure.maxCount) {
            return false;
        }
        // The last gate: true once the interval in milliseconds has elapsed, with no memory or
        // battery reading taken here.
        return System.currentTimeMillis() - settings.getLastBatterySaveTime() >= configure.interval;
    }

    /**
     * The number of apps found draining the battery.
     */
    public static int buildSaverInfo(List<ScoreItem> items) {
        return items.size();
    }

    /**
     * The items' battery shares as degrees of a circle, at least 1.
     */
    public static int calcAngleSum(List<ScoreItem> items) {
        // Each score times 3.6 maps 100 to 360 degrees; e.g. scores of 12.5 and 20 give 45 + 72 =
        // 117. The sum is truncated, and the floor of 1 keeps an empty list or tiny shares from
        // yielding 0.
        double sum = 0;
        for (ScoreItem item : items) {
            sum += item.getScore() * 3.6;
        }
        return Math.max(1, (int) sum);
    }
}
