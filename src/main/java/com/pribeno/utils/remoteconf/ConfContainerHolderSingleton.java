/*
 * Holds one process-wide ContainerHolder and reads remote config values from its Container. Every
 * getter first checks that a holder is set, that its status is a success, and that it has a
 * container; if any check fails, it returns a fixed fallback. Percentage flags follow one rule: 0
 * means off, 100 means on, and any other value is decided by AdUtils.randomHit(percent). Enable
 * flags are on for any positive value, and string getters hand back the container's string for a
 * key. triggerRefresh asks the holder to reload once the configured interval has passed.
 */
package com.pribeno.utils.remoteconf;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.pribeno.utils.AdUtils;
import com.pribeno.utils.log.Logger;

public class ConfContainerHolderSingleton {

    private static final String TAG = "ConfContainerHolderSingleton";

    /**
     * Shared by every method below and null until setContainerHolder is first called. The field
     * has no synchronization, so readers see whichever holder was stored last.
     */
    private static ContainerHolder containerHolder;

    /**
     * All members are static, so the private constructor blocks instantiation; callers work only
     * through the static holder.
     */
    private ConfContainerHolderSingleton() {
    }

    public static ContainerHolder getContainerHolder() {
        return containerHolder;
    }

    /**
     * Replaces the holder unconditionally, even with a failed one; TagManagerInitializer decides
     * which load result gets stored. Storing null sends every getter back to its fallback.
     */
    public static void setContainerHolder(ContainerHolder containerHolder) {
        ConfContainerHolderSingleton.containerHolder = containerHolder;
    }

    /**
     * Refreshes only when a successful container exists and the elapsed time since its last
     * refresh has reached container_refresh_duration_ms. Otherwise it returns without doing
     * anything.
     */
    public static void triggerRefresh() {
        if (containerHolder == null) {
            return;
        }

        // A failed holder can be stored (TagManagerInitializer stores it before checking status),
        // so the status must be tested before the container is touched.
        if (!containerHolder.getStatus().isSuccess()) {
            return;
        }

        final Container container = containerHolder.getContainer();
        if (container == null) {
            return;
        }

        long lastRefreshTime = container.getLastRefreshTime();
        long refreshDuration = container.getLong("container_refresh_duration_ms");

        Logger.log(TAG, "do we need refresh:" +
                (System.currentTimeMillis() - lastRefreshTime) + ", interval:" + refreshDuration);

        // For example, last refresh at 1,000,000 ms, now 1,600,000, duration 600,000: elapsed is
        // 600,000 ≥ 600,000, so it refreshes. A duration of 0 or below makes every call refresh,
        // as long as the clock has not moved backwards.
        if (System.currentTimeMillis() - lastRefreshTime >= refreshDuration) {
            Logger.log(TAG, "refresh indeed!");
            containerHolder.refresh();
        }
    }

    /**
     * Reads notification_manager_enable_rate as a percentage. Returns false when the container is
     * unusable, false for 0, true for 100, and otherwise the result of AdUtils.randomHit. For
     * example, 30 goes to randomHit(30). Values outside 0..100 also reach randomHit.
     */
    public static boolean isNotificationEnabled() {
        if (containerHolder == null) {
            return false;
        }
        if (!containerHolder.getStatus().isSuccess()) {
            return false;
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return false;
        }
        // The narrowing cast keeps only the low 32 bits of the long, so a value outside the int
        // range changes before the 0/100 checks.
        int percent = (int) container.getLong("notification_manager_enable_rate");
        Logger.log(TAG, "isNotificationEnabled" + percent);
        if (percent == 0)
            return false;
        else if (percent == 100)
            return true;
        else {
            boolean result = AdUtils.randomHit(percent);
            Logger.log(TAG, "isNotificationEnabled" + percent + ", randomResult:" + result);
            return result;
        }
    }

    /**
     * Reads the same key as isNotificationEnabled but returns the raw number with no random draw.
     * Returns 0 on each fallback path, which callers cannot tell apart from a configured 0.
     */
    public static int getNotificationEnablePercent() {
        if (containerHolder == null) {
            return 0;
        }
        if (!containerHolder.getStatus().isSuccess()) {
            return 0;
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return 0;
        }
        int percent = (int) container.getLong("notification_manager_enable_rate");
        Logger.log(TAG, "isNotificationEnabled" + percent);
        return percent;
    }

    /**
     * Same 0/100/randomHit rule, applied to lock_native_high_ctr_percent. Returns false whenever
     * the container is unusable.
     */
    public static boolean largeInteractionForLockNative() {
        if (containerHolder == null) {
            return false;
        }
        if (!containerHolder.getStatus().isSuccess()) {
            return false;
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return false;
        }
        int percent = (int) container.getLong("lock_native_high_ctr_percent");
        if (percent == 0)
            return false;
        else if (percent == 100)
            return true;
        else {
            boolean result = AdUtils.randomHit(percent);
            Logger.log(TAG, "lock percent:" + percent + ", randomResult:" + result);
            return result;
        }
    }

    /**
     * Same rule, applied to fast_boost_native_high_ctr_percent. The percent is logged before the
     * decision, so 0 and 100 also appear in the log.
     */
    public static boolean largeInteractionForFastBoostNative() {
        if (containerHolder == null) {
            return false;
        }
        if (!containerHolder.getStatus().isSuccess()) {
            return false;
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return false;
        }
        int percent = (int) container.getLong("fast_boost_native_high_ctr_percent");
        Logger.log(TAG, "fastboost percent:" + percent);
        if (percent == 0)
            return false;
        else if (percent == 100)
            return true;
        else {
            boolean result = AdUtils.randomHit(percent);
            Logger.log(TAG, " fastboost percent:" + percent + ", randomResult:" + result);
            return result;
        }
    }

    /**
     * Same rule, applied to cooler_native_high_ctr_percent. Returns false when there is no
     * successful container.
     */
    public static boolean largeInteractionForCoolerNative() {
        if (containerHolder == null) {
            return false;
        }
        if (!containerHolder.getStatus().isSuccess()) {
            return false;
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return false;
        }
        int percent = (int) container.getLong("cooler_native_high_ctr_percent");
        Logger.log(TAG, "cooler percent:" + percent);
        if (percent == 0)
            return false;
        else if (percent == 100)
            return true;
        else {
            boolean result = AdUtils.randomHit(percent);
            Logger.log(TAG, " cooler percent:" + percent + ", randomResult:" + result);
            return result;
        }
    }

    /**
     * Same rule, applied to clean_native_high_ctr_percent. Only the random case is logged.
     */
    public static boolean largeInteractionForCleanNative() {
        if (containerHolder == null) {
            return false;
        }
        if (!containerHolder.getStatus().isSuccess()) {
            return false;
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return false;
        }


        int percent = (int) container.getLong("clean_native_high_ctr_percent");
        if (percent == 0)
            return false;
        else if (percent == 100)
            return true;
        else {
            boolean result = AdUtils.randomHit(percent);
            Logger.log(TAG, " clean percent:" + percent + ", randomResult:" + result);
            return result;
        }
    }

    /**
     * Same rule, applied to main_native_high_ctr_percent. Returns false on each fallback path.
     */
    public static boolean largeInteractionForMainNative() {
        if (containerHolder == null) {
            return false;
        }
        if (!containerHolder.getStatus().isSuccess()) {
            return false;
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return false;
        }


        int percent = (int) container.getLong("main_native_high_ctr_percent");
        if (percent == 0)
            return false;
        else if (percent == 100)
            return true;
        else {
            boolean result = AdUtils.randomHit(percent);
            Logger.log(TAG, "main percent:" + percent + ", randomResult:" + result);
            return result;
        }
    }

    /**
     * Same rule, applied to boost_native_high_ctr_percent. Returns false when the holder is
     * missing or failed.
     */
    public static boolean largeInteractionForBoostNative() {
        if (containerHolder == null) {
            return false;
        }
        if (!containerHolder.getStatus().isSuccess()) {
            return false;
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return false;
        }

        int percent = (int) container.getLong("boost_native_high_ctr_percent");
        Logger.log(TAG, "boost percent:" + percent);
        if (percent == 0)
            return false;
        else if (percent == 100)
            return true;
        else {
            boolean result = AdUtils.randomHit(percent);
            Logger.log(TAG, "boost percent:" + percent + ", randomResult:" + result);
            return result;
        }
    }

    /**
     * Any positive charge_lock_enable turns this on. For example, 1 gives true, while 0 or -1
     * gives false. Returns false when there is no usable container.
     */
    public static boolean isChargeLockEnabled() {
        Logger.log(TAG, "enable charge lock");
        if (containerHolder == null) {
            return false;
        }
        Logger.log(TAG, "enable charge lock");
        if (!containerHolder.getStatus().isSuccess()) {
            return false;
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return false;
        }

        int enable = (int) container.getLong("charge_lock_enable");
        Logger.log(TAG, "enable charge lock:" + enable);
        return enable > 0;
    }

    /**
     * Any positive hide_all_enable gives true. Returns false on each fallback path and for values
     * ≤ 0.
     */
    public static boolean isHideAllEnable() {
        Logger.log(TAG, "enable hide all icons");
        if (containerHolder == null) {
            return false;
        }
        Logger.log(TAG, "enable hide all icons");
        if (!containerHolder.getStatus().isSuccess()) {
            return false;
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return false;
        }

        int enable = (int) container.getLong("hide_all_enable");
        Logger.log(TAG, "enable hide all icon:" + enable);
        return enable > 0;
    }

    /**
     * Uses enable_notification_percent, a different key from isNotificationEnabled's
     * notification_manager_enable_rate, so the two methods can disagree. The 0/100/randomHit rule
     * applies.
     */
    public static boolean enableNotification() {
        if (containerHolder == null) {
            return false;
        }
        if (!containerHolder.getStatus().isSuccess()) {
            return false;
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return false;
        }
        int percent = (int) container.getLong("enable_notification_percent");
        if (percent == 0)
            return false;
        else if (percent == 100)
            return true;
        else {
            boolean result = AdUtils.randomHit(percent);
            Logger.log(TAG, "enable notification percent:" + percent +
                    ", randomResult:" + result);
            return result;
        }
    }

    /**
     * Decides from app_next_native_show_rate using the same 0/100/randomHit rule. Returns false
     * when the container is unusable.
     */
    public static boolean usingAppNext() {
        if (containerHolder == null) {
            return false;
        }
        if (!containerHolder.getStatus().isSuccess()) {
            return false;
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return false;
        }
        int percent = (int) container.getLong("app_next_native_show_rate");
        if (percent == 0)
            return false;
        else if (percent == 100)
            return true;
        else {
            boolean result = AdUtils.randomHit(percent);
            Logger.log(TAG, "app next percent:" + percent +
                    ", randomResult:" + result);
            return result;
        }
    }

    /**
     * The caller's position is used directly as the container key. Unlike the JSON getters below,
     * every fallback path returns null, so callers must handle null.
     */
    public static String getNativeConfig(String position) {
        Logger.log(TAG, "getNativeConfig  position = " + position);
        if (containerHolder == null) {
            return null;
        }
        Logger.log(TAG, "getNativeConfig ... 2");
        if (!containerHolder.getStatus().isSuccess()) {
            return null;
        }
        Logger.log(TAG, "getNativeConfig ... 3");
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return null;
        }
        Logger.log(TAG, "getNativeConfig ... 6");
        String config = container.getString(position);
        Logger.log(TAG, "getNativeConfig = " + config);
        return config;
    }

    /**
     * The same fixed JSON fallback is written out three times, so a change to it must be made in
     * all three places. With a usable container, the container's string is returned as is, not
     * merged with the fallback.
     */
    public static String getAutoBoostConfigure() {
        if (containerHolder == null) {
            return "{\"e\":0, \"i\":1800000, \"rs\":70, \"mc\":10, \"mv\": -1, \"attr\":[\"non-organic\"], \"ms\":[]}";
        }
        if (!containerHolder.getStatus().isSuccess()) {
            return "{\"e\":0, \"i\":1800000, \"rs\":70, \"mc\":10, \"mv\": -1, \"attr\":[\"non-organic\"], \"ms\":[]}";
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return "{\"e\":0, \"i\":1800000, \"rs\":70, \"mc\":10, \"mv\": -1, \"attr\":[\"non-organic\"], \"ms\":[]}";
        }
        String config = container.getString("auto_boost_configure");
        Logger.log(TAG, "getAutoBoostConfigure:" + config);
        return config;
    }

    /**
     * Returns battery_saver_config from the container, or the fixed JSON below on any of the three
     * fallback paths. Keep all three copies identical.
     */
    public static String getBatterySaverConfig() {
        if (containerHolder == null) {
            return "{\"e\":0, \"i\":1200000,\"mc\":50,\"mv\": -1,\"attr\":[\"non-organic\"],\"ms\":[]}";
        }
        if (!containerHolder.getStatus().isSuccess()) {
            return "{\"e\":0, \"i\":1200000,\"mc\":50,\"mv\": -1,\"attr\":[\"non-organic\"],\"ms\":[]}";
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return "{\"e\":0, \"i\":1200000,\"mc\":50,\"mv\": -1,\"attr\":[\"non-organic\"],\"ms\":[]}";
        }
        String config = container.getString("battery_saver_config");
        Logger.log(TAG, "getBatterySaverConfig:" + config);
        return config;
    }

    /**
     * Returns charge_lock_reload_config, or a fixed JSON fallback when the holder is missing,
     * failed, or has no container.
     */
    public static String getChargeLockReloadConfig() {
        if (containerHolder == null) {
            return "{\"enable\":0,\"interval\":300000,\"maxcount\":100}";
        }
        if (!containerHolder.getStatus().isSuccess()) {
            return "{\"enable\":0,\"interval\":300000,\"maxcount\":100}";
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return "{\"enable\":0,\"interval\":300000,\"maxcount\":100}";
        }
        String config = container.getString("charge_lock_reload_config");
        Logger.log(TAG, "getChargeLockReloadConfig:" + config);
        return config;
    }

    /**
     * Returns hide_app_icon_config. Its fallback text is identical to getFloatingWindowConfig's.
     */
    public static String getAppIconConfig() {
        if (containerHolder == null) {
            return "{\"e\":0, \"mv\": -1, \"attr\":[\"non-organic\"], \"ms\":[]}";
        }
        if (!containerHolder.getStatus().isSuccess()) {
            return "{\"e\":0, \"mv\": -1, \"attr\":[\"non-organic\"], \"ms\":[]}";
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return "{\"e\":0, \"mv\": -1, \"attr\":[\"non-organic\"], \"ms\":[]}";
        }
        String config = container.getString("hide_app_icon_config");
        Logger.log(TAG, "getAppIconConfig----------->" + config);
        return config;
    }

    /**
     * Returns floating_window_config, or the same fallback JSON that getAppIconConfig uses.
     */
    public static String getFloatingWindowConfig() {
        if (containerHolder == null) {
            return "{\"e\":0, \"mv\": -1, \"attr\":[\"non-organic\"], \"ms\":[]}";
        }
        if (!containerHolder.getStatus().isSuccess()) {
            return "{\"e\":0, \"mv\": -1, \"attr\":[\"non-organic\"], \"ms\":[]}";
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return "{\"e\":0, \"mv\": -1, \"attr\":[\"non-organic\"], \"ms\":[]}";
        }
        String config = container.getString("floating_window_config");
        Logger.log(TAG, "getFloatingWindowConfig----------->" + config);
        return config;
    }

    /**
     * Returns force_update_config, or a fixed JSON fallback on each of the three failure paths.
     */
    public static String getForceUpdateConfig() {
        if (containerHolder == null) {
            return "{\"enable\":0, \"packageName\": \"\", \"utm\":\"SC\"}";
        }
        if (!containerHolder.getStatus().isSuccess()) {
            return "{\"enable\":0, \"packageName\": \"\", \"utm\":\"SC\"}";
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return "{\"enable\":0, \"packageName\": \"\", \"utm\":\"SC\"}";
        }
        String config = container.getString("force_update_config");
        Logger.log(TAG, "getForceUpdateConfig----------->" + config);
        return config;
    }

    /**
     * Any positive charge_monitor_enable gives true. Returns false on each fallback path.
     */
    public static boolean isChargeMonitorFunctionEnable() {
        Logger.log(TAG, "enable charge monitor function");
        if (containerHolder == null) {
            return false;
        }
        Logger.log(TAG, "enable charge monitor function");
        if (!containerHolder.getStatus().isSuccess()) {
            return false;
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return false;
        }

        int enable = (int) container.getLong("charge_monitor_enable");
        Logger.log(TAG, "enable charge monitor function:" + enable);
        return enable > 0;
    }

    /**
     * Returns the container's long without an int cast, so no truncation happens here. Returns
     * 300000 on every fallback path.
     */
    public static long getChargeMonitorInterval() {
        Logger.log(TAG, "get charge monitor interval");
        if (containerHolder == null) {
            return 300000;
        }
        Logger.log(TAG, "get charge monitor interval");
        if (!containerHolder.getStatus().isSuccess()) {
            return 300000;
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return 300000;
        }

        long interval = container.getLong("charge_monitor_interval");
        Logger.log(TAG, "get charge monitor interval:" + interval);
        return interval;
    }

    /**
     * Returns charge_monitor_maxcount as a long, with no cast. Returns 5 when the container is
     * unusable.
     */
    public static long getChargeMonitorMaxCount() {
        Logger.log(TAG, "get charge monitor max count");
        if (containerHolder == null) {
            return 5L;
        }
        Logger.log(TAG, "get charge monitor max count");
        if (!containerHolder.getStatus().isSuccess()) {
            return 5L;
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return 5L;
        }

        long count = container.getLong("charge_monitor_maxcount");
        Logger.log(TAG, "get charge monitor max count:" + count);
        return count;
    }

    /**
     * True only when call_protection_configed is positive. Returns false when there is no
     * successful container.
     */
    public static boolean isCallProtectionConfiged() {
        Logger.log(TAG, "check call-protection whether configed");
        if (containerHolder == null) {
            return false;
        }
        Logger.log(TAG, "call-protection configed");
        if (!containerHolder.getStatus().isSuccess()) {
            return false;
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return false;
        }

        int configured = (int) container.getLong("call_protection_configed");
        return configured > 0;
    }

    /**
     * Returns fb_blacklist_config, or a fixed JSON fallback, repeated three times, that must be
     * edited in step.
     */
    public static String getFbBlackListConfig() {
        if (containerHolder == null) {
            return "{\"e\":0,\"countryCode\":[],\"ms\":[]}";
        }
        if (!containerHolder.getStatus().isSuccess()) {
            return "{\"e\":0,\"countryCode\":[],\"ms\":[]}";
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return "{\"e\":0,\"countryCode\":[],\"ms\":[]}";
        }
        String config = container.getString("fb_blacklist_config");
        Logger.log(TAG, "getFbBlackListConfig----------->" + config);
        return config;
    }

    /**
     * Returns ghost_config, or a fixed JSON fallback on each of the three failure paths.
     */
    public static String getGtNativeConfig() {
        if (containerHolder == null) {
            return "{\"e\":0,\"d\":1800000,\"i\":300000,\"mc\":20,\"mv\": -1, \"attr\":[\"non-organic\"],\"ec\":[],\"ms\":[]}";
        }
        if (!containerHolder.getStatus().isSuccess()) {
            return "{\"e\":0,\"d\":1800000,\"i\":300000,\"mc\":20,\"mv\": -1, \"attr\":[\"non-organic\"],\"ec\":[],\"ms\":[]}";
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return "{\"e\":0,\"d\":1800000,\"i\":300000,\"mc\":20,\"mv\": -1, \"attr\":[\"non-organic\"],\"ec\":[],\"ms\":[]}";
        }
        String config = container.getString("ghost_config");
        Logger.log(TAG, "getGtNativeConfig----------->" + config);
        return config;
    }

    /**
     * Returns outer_ghost_config. Its fallback differs from getGtNativeConfig's fallback only in
     * its numbers.
     */
    public static String getOuterGtConfig() {
        Logger.log(TAG, "getOuterGtConfig");
        if (containerHolder == null) {
            return "{\"e\":0,\"d\":3600000,\"i\":3600000,\"mc\":5,\"mv\": -1, \"attr\":[\"non-organic\"],\"ec\":[],\"ms\":[]}";
        }
        if (!containerHolder.getStatus().isSuccess()) {
            return "{\"e\":0,\"d\":3600000,\"i\":3600000,\"mc\":5,\"mv\": -1, \"attr\":[\"non-organic\"],\"ec\":[],\"ms\":[]}";
        }
        final Container container = containerHolder.getContainer();
        if (container == null) {
            return "{\"e\":0,\"d\":3600000,\"i\":3600000,\"mc\":5,\"mv\": -1, \"attr\":[\"non-organic\"],\"ec\":[],\"ms\":[]}";
        }
        String config = container.getString("outer_ghost_config");
        Logger.log(TAG, "getOuterGtConfig----------->" + config);
        return config;
    }
}
