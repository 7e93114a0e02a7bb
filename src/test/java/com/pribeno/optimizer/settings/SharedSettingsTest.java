/*
 * Checks that AppSettings and the settings screen share one preferences file named settings. A
 * switch written under the screen's key is read back through AppSettings and TemperatureUtils, and
 * a value written through AppSettings appears under the screen's key. It also covers the stored
 * first-run time, the charge-monitor report and whether the notification cleaner is available. The
 * last two depend on the remote config held by ConfContainerHolderSingleton, which tearDown clears
 * after each test.
 */
package com.pribeno.optimizer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tagmanager.ShippedContainer;
import com.pribeno.optimizer.util.ChargeMonitorUtil;
import com.pribeno.optimizer.util.TemperatureUtils;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One settings file for the settings screen and AppSettings: a value written under one name is
 * read under the name its user calls.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedSettingsTest {

    private Application app;
    /**
     * The screen's preferences file, used to write as the screen does and to read what AppSettings
     * wrote.
     */
    private SharedPreferences screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The file SettingsFragment binds its switches to.
        screen = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Drops any config container a test installed so the next test starts without it.
        ConfContainerHolderSingleton.setContainerHolder(null);
    }

    @Test
    public void settingsScreenSwitchesReachTheirReaders() {
        AppSettings settings = new AppSettings(app);
        // Defaults before any write: notification bar and boost charge on, and temperatures in
        // Celsius.
        assertTrue(settings.isNotificationBarEnabled());
        assertTrue(settings.isBoostChargeEnabled());
        assertEquals("20.0℃", TemperatureUtils.formatTemperature(app, 20f, false));

        // apply() updates the in-memory preferences at once, so the reads below see the new values
        // without waiting for the disk write.
        screen.edit().putBoolean("enable_screen_lock", true).putBoolean("enable_notification", false)
                .putBoolean("enable_floating_only_home", true).putString("temp_unit", "℉").apply();

        assertTrue(settings.isChargeLockEnabled());
        assertFalse(settings.isNotificationBarEnabled());
        assertTrue(settings.isFloatingOnlyHomeEnabled());
        // With ℉ chosen, 20 becomes 68.0 (20 × 9/5 + 32); with the last flag true, 10 becomes
        // 18.0, the 9/5 factor without the 32 offset.
        assertEquals("68.0℉", TemperatureUtils.formatTemperature(app, 20f, false));
        assertEquals("18.0℉", TemperatureUtils.formatTemperature(app, 10f, true));

        // The guide and the cards write through AppSettings; the switches read the same keys.
        settings.setAutoBoostEnabled(true);
        settings.setFloatingWindowEnabled(true);
        assertTrue(screen.getBoolean("enable_auto_boost", false));
        assertTrue(screen.getBoolean("enable_floating_window", false));
        assertTrue(settings.hasFloatingWindowSetting());
    }

    @Test
    public void firstRunTimeIsStoredOnce() throws Exception {
        long first = new AppSettings(app).getFirstRunTime();
        // The 5 ms pause makes a freshly taken time differ, so equal values show the first time
        // was stored and reused.
        Thread.sleep(5);
        assertEquals(first, new AppSettings(app).getFirstRunTime());
        assertTrue(first <= System.currentTimeMillis());
    }

    @Test
    public void chargeMonitorReportNeedsItsSwitchAndStaysUnderTheRemoteMaximum() {
        AppSettings settings = new AppSettings(app);
        // The report shows while the monitor is on and the remote maximum is not reached (5).
        assertFalse(ChargeMonitorUtil.shouldChargeMonitor(app));
        settings.setChargeMonitorEnabled(true);
        assertTrue(ChargeMonitorUtil.shouldChargeMonitor(app));
        // A show count of 5 reaches the maximum, so the report is refused even with the monitor
        // on.
        settings.setChargeMonitorShowCount(5);
        assertFalse(ChargeMonitorUtil.shouldChargeMonitor(app));
    }

    @Test
    public void notificationCleanerAvailabilityWaitsForTheRateAndIsDrawnOnce() throws Exception {
        AppSettings settings = new AppSettings(app);
        // Each container supplies notification_manager_enable_rate; at 0 the cleaner is
        // unavailable.
        ConfContainerHolderSingleton.setContainerHolder(ShippedContainer.with(app, "notification_manager_enable_rate", 0));
        assertFalse(settings.isNotificationCleanerAvailable());

        ConfContainerHolderSingleton.setContainerHolder(ShippedContainer.with(app, "notification_manager_enable_rate", 100));
        assertTrue(settings.isNotificationCleanerAvailable());

        // Having been made available at 100, it stays available at 1, so the first positive result
        // is kept rather than decided again.
        ConfContainerHolderSingleton.setContainerHolder(ShippedContainer.with(app, "notification_manager_enable_rate", 1));
        assertTrue(settings.isNotificationCleanerAvailable());
    }
}
