/*
 * Wraps one SharedPreferences file and gives each stored setting a typed getter and setter with
 * its default. Every write goes through apply, so the in-memory value changes at once and the disk
 * write happens in the background. Keys are private constants, except last_clean_time, which is
 * written as a literal in two methods; anything else reading the same file must use the same
 * strings. The constructor also stamps the first-run time, and isNotificationCleanerAvailable
 * caches a one-time draw against a remote percentage.
 */
package com.pribeno.optimizer.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.pribeno.utils.AdUtils;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

/**
 * The app's settings, kept in the SharedPreferences file "settings". SettingsFragment binds its
 * switches to the same file, so the "enable_*" and "temp_unit" keys below are the values the user
 * sets there (the defaults match app_preferences.xml).
 */
public class AppSettings {

    /**
     * This is public so other code can open the same file by name; changing it moves every stored
     * value to a new, empty file.
     */
    public static final String PREFS_NAME = "settings";

    // Keys shared with SettingsFragment (app_preferences.xml)
    private static final String KEY_FLOATING_WINDOW = "enable_floating_window";
    private static final String KEY_FLOATING_ONLY_HOME = "enable_floating_only_home";
    private static final String KEY_NOTIFICATION = "enable_notification";
    private static final String KEY_CHARGE_LOCK = "enable_screen_lock";
    private static final String KEY_CHARGE_MONITOR = "enable_charge_monitor";
    private static final String KEY_AUTO_BOOST = "enable_auto_boost";
    private static final String KEY_BOOST_CHARGE = "enable_boost_charge";
    private static final String KEY_CALL_PROTECTION = "enable_call_protection";
    private static final String KEY_TEMP_UNIT = "temp_unit";

    // Install attribution (read by NativeModel under the same keys)
    private static final String KEY_AF_STATUS = "af_status";
    private static final String KEY_AF_MEDIA_SOURCE = "af_media_source";

    /**
     * Written once by the constructor when the key is absent; later constructions leave it alone.
     */
    private static final String KEY_FIRST_RUN_TIME = "first_run_time";
    private static final String KEY_SHOW_COUNT = "show_count";
    private static final String KEY_GUIDE_SHOWN = "guide_shown";
    private static final String KEY_AUTO_BOOST_GUIDED = "auto_boost_guided";
    private static final String KEY_FAST_BOOST_SHOWN = "fast_boost_shown";
    private static final String KEY_CHARGE_GUIDE_SHOWN = "charge_guide_shown";
    private static final String KEY_NOTIFICATION_CLEANER = "notification_cleaner_enabled";
    private static final String KEY_NOTIFICATION_CLEANER_AVAILABLE = "notification_cleaner_available";
    private static final String KEY_NOTIFICATION_CLEAN_SHOWN = "notification_clean_shown";
    private static final String KEY_NOTIFICATION_CLEAN_GUIDED = "notification_clean_guided";
    private static final String KEY_EXTRA_CARD_ENABLED = "extra_card_enabled";
    private static final String KEY_EXTRA_CARD_DISMISSED = "extra_card_dismissed";
    private static final String KEY_PERMISSION_STATUS = "permission_status";
    private static final String KEY_AM_PERMISSION_REQUESTED = "am_permission_requested";
    private static final String KEY_BM_PERMISSION_REQUESTED = "bm_permission_requested";
    private static final String KEY_SHORTCUT_CREATED = "shortcut_created";
    private static final String KEY_SCROLLED = "scrolled";
    private static final String KEY_SERVICE_STOPPED = "service_stopped";
    private static final String KEY_FLOATING_TAG_INITIALIZED = "floating_tag_initialized";
    /**
     * A value of -1 in either key means no position is saved, and getSavedPosition returns it as
     * is.
     */
    private static final String KEY_FLOATING_X = "floating_x";
    private static final String KEY_FLOATING_Y = "floating_y";
    private static final String KEY_LAST_COOL_TIME = "last_cool_time";
    private static final String KEY_SWITCH_TIME = "switch_time";
    private static final String KEY_LAST_BOOST_TIME = "last_boost_time";
    private static final String KEY_TOTAL_CLEANED = "total_cleaned";
    private static final String KEY_LAST_BATTERY_SAVE_TIME = "last_battery_save_time";
    private static final String KEY_BATTERY_SAVE_TIMES = "battery_save_times";
    private static final String KEY_AUTO_BOOST_COUNT = "auto_boost_count";
    private static final String KEY_AUTO_BOOST_PENDING = "auto_boost_pending";
    private static final String KEY_LAST_AUTO_BOOST_TIME = "last_auto_boost_time";
    private static final String KEY_CHARGE_MONITOR_SHOW_COUNT = "charge_monitor_show_count";

    // The charging session: the receivers write it, CMActivity reads it back.
    private static final String KEY_CHARGING_STARTED = "charging_started";
    private static final String KEY_CHARGING_START_TIME = "charging_start_time";
    private static final String KEY_CHARGING_START_LEVEL = "charging_start_level";
    private static final String KEY_CHARGING_END_TIME = "charging_end_time";
    private static final String KEY_CHARGING_END_LEVEL = "charging_end_level";
    private static final String KEY_CHARGING_OK_TIME = "charging_ok_time";

    /**
     * Shared by all methods. Android hands out the same preferences object for a given name within
     * one process, so separate AppSettings instances see each other's writes at once.
     */
    private final SharedPreferences prefs;

    /**
     * Any Context works, because getSharedPreferences resolves the file by name.
     */
    public AppSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The first-run time is stored once, by the first settings object of the install.
        if (!prefs.contains(KEY_FIRST_RUN_TIME)) {
            // apply updates the in-memory map immediately, so getFirstRunTime called right after
            // construction already sees this value.
            prefs.edit().putLong(KEY_FIRST_RUN_TIME, System.currentTimeMillis()).apply();
        }
    }

    /**
     * Each helper opens its own editor, so two setters in a row make two separate apply calls;
     * savePosition and setAttribution put their keys into one edit instead.
     */
    private boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    // ---- Switches of the settings screen

    public boolean isFloatingWindowEnabled() {
        // Defaults to false, so the floating window stays off until a setter or the settings
        // screen writes true.
        return getBoolean(KEY_FLOATING_WINDOW, false);
    }

    public void setFloatingWindowEnabled(boolean enabled) {
        putBoolean(KEY_FLOATING_WINDOW, enabled);
    }

    /** True once the floating window switch has been written, by the user or the app. */
    public boolean hasFloatingWindowSetting() {
        return prefs.contains(KEY_FLOATING_WINDOW);
    }

    public boolean isFloatingOnlyHomeEnabled() {
        return getBoolean(KEY_FLOATING_ONLY_HOME, false);
    }

    public void setFloatingOnlyHomeEnabled(boolean enabled) {
        putBoolean(KEY_FLOATING_ONLY_HOME, enabled);
    }

    /** The persistent notification bar. */
    public boolean isNotificationBarEnabled() {
        // Defaults to true, so it counts as on until it is turned off.
        return getBoolean(KEY_NOTIFICATION, true);
    }

    /** The charging lock screen (the "smart lock" switch). */
    public boolean isChargeLockEnabled() {
        // Off by default; setChargeLockEnabled writes the same key.
        return getBoolean(KEY_CHARGE_LOCK, false);
    }

    public void setChargeLockEnabled(boolean enabled) {
        putBoolean(KEY_CHARGE_LOCK, enabled);
    }

    public boolean isChargeMonitorEnabled() {
        return getBoolean(KEY_CHARGE_MONITOR, false);
    }

    public void setChargeMonitorEnabled(boolean enabled) {
        putBoolean(KEY_CHARGE_MONITOR, enabled);
    }

    public boolean isAutoBoostEnabled() {
        return getBoolean(KEY_AUTO_BOOST, false);
    }

    public void setAutoBoostEnabled(boolean enabled) {
        putBoolean(KEY_AUTO_BOOST, enabled);
    }

    /** The quick boost shortcut on the launcher. */
    public boolean isBoostChargeEnabled() {
        // Also defaults to true until the key is written.
        return getBoolean(KEY_BOOST_CHARGE, true);
    }

    public boolean isCallProtectionAvailable() {
        // Comes from the remote configuration, not from the preferences file.
        return ConfContainerHolderSingleton.isCallProtectionConfiged();
    }

    public boolean isCallProtectionEnabled() {
        // Off by default, and it does not consult isCallProtectionAvailable.
        return getBoolean(KEY_CALL_PROTECTION, false);
    }

    public void setCallProtectionEnabled(boolean enabled) {
        putBoolean(KEY_CALL_PROTECTION, enabled);
    }

    /** "℃" for Celsius; any other value means Fahrenheit. */
    public String getTemperatureUnit() {
        // Returns the stored string as is; callers compare it with "℃" using equals.
        return prefs.getString(KEY_TEMP_UNIT, "℃");
    }

    // ---- Notification cleaner

    /**
     * Needs the notification listener (API 18+) and the remote rate. The draw over the rate is
     * made once, when the rate is first known, and kept.
     */
    public boolean isNotificationCleanerAvailable() {
        // Below API 18 this returns false without reading or writing the cached draw.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }
        if (!prefs.contains(KEY_NOTIFICATION_CLEANER_AVAILABLE)) {
            int percent = ConfContainerHolderSingleton.getNotificationEnablePercent();
            // A zero or negative rate returns false without storing anything, so a later positive
            // rate still gets a draw.
            if (percent <= 0) {
                return false;
            }
            // The result is stored once and returned from then on, even if the remote percent
            // changes, so a stored false stays false when the rate later rises to 100.
            putBoolean(KEY_NOTIFICATION_CLEANER_AVAILABLE, AdUtils.randomHit(percent));
        }
        return getBoolean(KEY_NOTIFICATION_CLEANER_AVAILABLE, false);
    }

    /** True once the notification listener access has been granted. */
    public boolean isNotificationCleanerEnabled() {
        return getBoolean(KEY_NOTIFICATION_CLEANER, false);
    }

    public void setNotificationCleanerEnabled(boolean enabled) {
        // Stored apart from the availability draw, which this setter does not affect.
        putBoolean(KEY_NOTIFICATION_CLEANER, enabled);
    }

    public boolean isNotificationCleanShown() {
        return getBoolean(KEY_NOTIFICATION_CLEAN_SHOWN, false);
    }

    public void setNotificationCleanShown(boolean shown) {
        putBoolean(KEY_NOTIFICATION_CLEAN_SHOWN, shown);
    }

    public boolean isNotificationCleanGuided() {
        return getBoolean(KEY_NOTIFICATION_CLEAN_GUIDED, false);
    }

    public void markNotificationCleanGuided() {
        // Only ever writes true; nothing in this class sets the flag back to false.
        putBoolean(KEY_NOTIFICATION_CLEAN_GUIDED, true);
    }

    // ---- Result cards

    /** The result card 107, which no screen binds yet. */
    public boolean isExtraCardEnabled() {
        return getBoolean(KEY_EXTRA_CARD_ENABLED, false);
    }

    public boolean isExtraCardDismissed() {
        return getBoolean(KEY_EXTRA_CARD_DISMISSED, false);
    }

    // ---- Splash, guides and home

    public long getFirstRunTime() {
        // The constructor always writes this key, so the fallback to now is reached only if the
        // key was removed after construction.
        return prefs.getLong(KEY_FIRST_RUN_TIME, System.currentTimeMillis());
    }

    public int getShowCount() {
        return prefs.getInt(KEY_SHOW_COUNT, 0);
    }

    public void setShowCount(int count) {
        putInt(KEY_SHOW_COUNT, count);
    }

    public boolean isAutoBoostGuided() {
        return getBoolean(KEY_AUTO_BOOST_GUIDED, false);
    }

    public void markAutoBoostGuided() {
        putBoolean(KEY_AUTO_BOOST_GUIDED, true);
    }

    /** True once the fast boost screen has been shown. */
    public boolean isFastBoostShown() {
        return getBoolean(KEY_FAST_BOOST_SHOWN, false);
    }

    /**
     * Only writes true, so isFastBoostShown stays true for the rest of the install.
     */
    public void recordFastBoostLaunch() {
        putBoolean(KEY_FAST_BOOST_SHOWN, true);
    }

    public boolean isChargeGuideShown() {
        return getBoolean(KEY_CHARGE_GUIDE_SHOWN, false);
    }

    public void markChargeGuideShown() {
        putBoolean(KEY_CHARGE_GUIDE_SHOWN, true);
    }

    /** The Clean tab's guide dot. */
    public boolean isGuideShown() {
        return getBoolean(KEY_GUIDE_SHOWN, false);
    }

    public void setGuideShown(boolean shown) {
        putBoolean(KEY_GUIDE_SHOWN, shown);
    }

    /** 2 asks home for usage access. */
    public int getPermissionStatus() {
        return prefs.getInt(KEY_PERMISSION_STATUS, 0);
    }

    /**
     * The Am and Bm request flags are separate keys, each false until its own setter writes true.
     */
    public boolean isAmPermissionRequested() {
        return getBoolean(KEY_AM_PERMISSION_REQUESTED, false);
    }

    public void setAmPermissionRequested(boolean requested) {
        putBoolean(KEY_AM_PERMISSION_REQUESTED, requested);
    }

    public boolean isBmPermissionRequested() {
        return getBoolean(KEY_BM_PERMISSION_REQUESTED, false);
    }

    public void setBmPermissionRequested(boolean requested) {
        putBoolean(KEY_BM_PERMISSION_REQUESTED, requested);
    }

    public boolean isShortcutCreated() {
        return getBoolean(KEY_SHORTCUT_CREATED, false);
    }

    public void setShortcutCreated(boolean created) {
        putBoolean(KEY_SHORTCUT_CREATED, created);
    }

    public boolean hasScrolled() {
        return getBoolean(KEY_SCROLLED, false);
    }

    // ---- Service and floating window

    public void setServiceStopped(boolean stopped) {
        putBoolean(KEY_SERVICE_STOPPED, stopped);
    }

    public boolean isFloatingTagInitialized() {
        // Only a stored flag; writing it has no effect on the window itself.
        return getBoolean(KEY_FLOATING_TAG_INITIALIZED, false);
    }

    public void setFloatingTagInitialized(boolean initialized) {
        putBoolean(KEY_FLOATING_TAG_INITIALIZED, initialized);
    }

    /** {x, y} of the floating window; -1 when unset. */
    public int[] getSavedPosition() {
        // Each coordinate is read on its own and can be -1 independently, and a new array is built
        // on every call.
        return new int[]{prefs.getInt(KEY_FLOATING_X, -1), prefs.getInt(KEY_FLOATING_Y, -1)};
    }

    public void savePosition(int x, int y) {
        // Both coordinates go into one edit, so a reader never sees a new x paired with an old y.
        prefs.edit().putInt(KEY_FLOATING_X, x).putInt(KEY_FLOATING_Y, y).apply();
    }

    /** The install's attribution status, e.g. "Non-organic"; null until known. */
    public String getAttributionStatus() {
        return prefs.getString(KEY_AF_STATUS, null);
    }

    public void setAttribution(String status, String mediaSource) {
        // One edit holds both keys; a null argument stores null, which SharedPreferences treats as
        // removing that key.
        prefs.edit().putString(KEY_AF_STATUS, status).putString(KEY_AF_MEDIA_SOURCE, mediaSource).apply();
    }

    /** The install's media source; null until known. */
    public String getMediaSource() {
        return prefs.getString(KEY_AF_MEDIA_SOURCE, null);
    }

    // ---- Boost, clean, cooler and battery saver

    public long getLastCoolTime() {
        // 0 when the cooler has never run; recordCool writes this key.
        return prefs.getLong(KEY_LAST_COOL_TIME, 0);
    }

    public long getSwitchTime() {
        return prefs.getLong(KEY_SWITCH_TIME, 0);
    }

    public long getLastBoostTime() {
        // 0 until recordBoost runs, so on a fresh install a caller measuring time since the last
        // boost gets now minus 0, a very large gap.
        return prefs.getLong(KEY_LAST_BOOST_TIME, 0);
    }

    /** Stores now as the last boost time. */
    public void recordBoost() {
        // Stores wall-clock milliseconds, the same unit that getLastBoostTime returns.
        putLong(KEY_LAST_BOOST_TIME, System.currentTimeMillis());
    }

    /** Bytes cleaned since install. */
    public long getTotalCleanedSize() {
        return prefs.getLong(KEY_TOTAL_CLEANED, 0);
    }

    public void saveTotalCleaned(long bytes) {
        // Overwrites the stored total, so to accumulate, the caller passes the old total plus the
        // new bytes: 500 MB stored and 20 MB cleaned is saved as 520 MB.
        putLong(KEY_TOTAL_CLEANED, bytes);
    }

    /** 0 when the battery was never saved. */
    public long getLastBatterySaveTime() {
        return prefs.getLong(KEY_LAST_BATTERY_SAVE_TIME, 0);
    }

    /** Stores now as the last battery save time. */
    public void saveBatterySaveTime() {
        putLong(KEY_LAST_BATTERY_SAVE_TIME, System.currentTimeMillis());
    }

    public int getBatterySaveTimes() {
        // A plain count that setBatterySaveTimes overwrites, so the caller must increment it: read
        // 3, then write 4.
        return prefs.getInt(KEY_BATTERY_SAVE_TIMES, 0);
    }

    public void setBatterySaveTimes(int times) {
        putInt(KEY_BATTERY_SAVE_TIMES, times);
    }

    // ---- Auto boost

    public int getAutoBoostCount() {
        // Overwritten by setAutoBoostCount; callers read the count, change it and write it back.
        return prefs.getInt(KEY_AUTO_BOOST_COUNT, 0);
    }

    public void setAutoBoostCount(int count) {
        putInt(KEY_AUTO_BOOST_COUNT, count);
    }

    public boolean isAutoBoostPending() {
        // False until setAutoBoostPending(true) runs, and it persists across restarts because it
        // lives in the file.
        return getBoolean(KEY_AUTO_BOOST_PENDING, false);
    }

    public void setAutoBoostPending(boolean pending) {
        putBoolean(KEY_AUTO_BOOST_PENDING, pending);
    }

    public long getLastAutoBoostTime() {
        // 0 means no auto boost is recorded; unlike recordBoost, the caller supplies the time.
        return prefs.getLong(KEY_LAST_AUTO_BOOST_TIME, 0);
    }

    public void setLastAutoBoostTime(long time) {
        putLong(KEY_LAST_AUTO_BOOST_TIME, time);
    }

    // ---- Charging session and charge monitor

    public boolean isChargingStarted() {
        // Set and cleared only by callers; markChargingStart and the level setters do not change
        // it.
        return getBoolean(KEY_CHARGING_STARTED, false);
    }

    public void setChargingStarted(boolean started) {
        putBoolean(KEY_CHARGING_STARTED, started);
    }

    /** Stores now as the start of charging. */
    public void markChargingStart() {
        // Stores only the time; the start level needs its own setChargingStartLevel call.
        putLong(KEY_CHARGING_START_TIME, System.currentTimeMillis());
    }

    public void setChargingStartLevel(int level) {
        putInt(KEY_CHARGING_START_LEVEL, level);
    }

    /** Stores now as the time the battery got full. */
    public void markChargingOk() {
        // Like the other mark methods, this records the current time, so calling it again
        // overwrites the earlier moment.
        putLong(KEY_CHARGING_OK_TIME, System.currentTimeMillis());
    }

    /** Stores now as the end of charging. */
    public void markChargingEnd() {
        putLong(KEY_CHARGING_END_TIME, System.currentTimeMillis());
    }

    public void setChargingEndLevel(int level) {
        putInt(KEY_CHARGING_END_LEVEL, level);
    }

    public int getStartPercent() {
        // Levels are stored as given, so a session from 20 to 80 reads back as 20 and 80, with 60
        // points charged.
        return prefs.getInt(KEY_CHARGING_START_LEVEL, 0);
    }

    public int getEndPercent() {
        return prefs.getInt(KEY_CHARGING_END_LEVEL, 0);
    }

    public long getStartTime() {
        // Returns 0 when no start was recorded. A caller subtracting start from end gets
        // milliseconds, where 3,600,000 is one hour.
        return prefs.getLong(KEY_CHARGING_START_TIME, 0);
    }

    public long getEndTime() {
        return prefs.getLong(KEY_CHARGING_END_TIME, 0);
    }

    /** The time the battery got full. */
    public long getChargingOkTime() {
        // Returns 0 until markChargingOk has run.
        return prefs.getLong(KEY_CHARGING_OK_TIME, 0);
    }

    public int getChargeMonitorShowCount() {
        // 0 on a fresh install; setChargeMonitorShowCount overwrites it.
        return prefs.getInt(KEY_CHARGE_MONITOR_SHOW_COUNT, 0);
    }

    public void setChargeMonitorShowCount(int count) {
        putInt(KEY_CHARGE_MONITOR_SHOW_COUNT, count);
    }

    // ---- Junk clean and cooler

    /** 0 when junk was never cleaned. */
    public long getLastCleanTime() {
        // The key is a literal here and in recordClean; both strings must stay identical or
        // recorded cleans will not be seen.
        return prefs.getLong("last_clean_time", 0);
    }

    /** Stores now as the last junk clean time. */
    public void recordClean() {
        putLong("last_clean_time", System.currentTimeMillis());
    }

    /** Stores now as the last CPU cooling time. */
    public void recordCool() {
        // Writes the same key that getLastCoolTime reads.
        putLong(KEY_LAST_COOL_TIME, System.currentTimeMillis());
    }
}
