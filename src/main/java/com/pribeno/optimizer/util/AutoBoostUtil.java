/*
 * Decides whether the app should boost memory on its own, and holds the filter and version helpers
 * that the other remote-config checks reuse. shouldAutoBoost runs its conditions cheapest first
 * and refreshes the memory reading only when all the settings checks pass. A yes records a pending
 * boost in AppSettings, so calling it is not a side-effect-free peek. matches and versionCode are
 * package-private and are also called from AppIconUtil and BatterySaverUtil.
 */
package com.pribeno.optimizer.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pribeno.optimizer.app.mod.mm.AppKiller;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.remoteconf.config.AutoBoostConfigure;

/**
 * The auto boost decisions, from the user's setting and the AutoBoostConfigure remote config.
 */
public class AutoBoostUtil {

    /**
     * True when the config and the setting are on, this version is within the config's bound,
     * fewer than maxCount auto boosts have run, the interval has passed since the last one and
     * memory use has reached the config's threshold. A true answer leaves the boost pending until
     * it runs.
     */
    public static boolean shouldAutoBoost(Context context) {
        AutoBoostConfigure configure = AutoBoostConfigure.getCurrentConfigure();
        AppSettings settings = new AppSettings(context);
        if (!configure.enable || !settings.isAutoBoostEnabled()) {
            return false;
        }
        if (configure.maxVersionCode != -1 && versionCode(context) > configure.maxVersionCode) {
            return false;
        }
        // A maxCount of 0 or less lifts the limit.
        if (configure.maxCount > 0 && settings.getAutoBoostCount() >= configure.maxCount) {
            return false;
        }
        // Both sides are milliseconds; e.g. with the last boost at time T and an interval of
        // 3,600,000, the answer stays false until one hour after T.
        if (System.currentTimeMillis() - settings.getLastAutoBoostTime() < configure.interval) {
            return false;
        }
        // Refreshed just before reading, so the percentage reflects memory now rather than an
        // earlier sample.
        AppKiller.MemoryInfoProvider.refresh();
        if (MemoryUsage.usagePercent(AppKiller.MemoryInfoProvider.getMemoryInfo()) < configure.ramShreshold) {
            return false;
        }
        settings.setAutoBoostPending(true);
        return true;
    }

    /**
     * True when the install's attribution and media source each match the config's filter; a
     * missing filter matches anything.
     */
    public static boolean isAttrAndMediaMatch(Context context) {
        AutoBoostConfigure configure = AutoBoostConfigure.getCurrentConfigure();
        AppSettings settings = new AppSettings(context);
        return matches(configure.attributeFilter, settings.getAttributionStatus())
                && matches(configure.mediaSourceFilter, settings.getMediaSource());
    }

    /**
     * Case-insensitive. A null filter matches everything, an empty one matches nothing, and a null
     * value never matches a non-null filter.
     */
    static boolean matches(String[] filter, String value) {
        if (filter == null) {
            return true;
        }
        for (String s : filter) {
            if (s != null && value != null && s.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    static int versionCode(Context context) {
        try {
            // If the package lookup fails, the version is taken as 0, which passes every ceiling
            // check.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
