/*
 * Checks the auto-boost, attribution and auto-saver decisions against the thresholds in the
 * shipped remote config. Memory use is driven through the shadow ActivityManager, while switches,
 * counts and last run times are driven through AppSettings. Each decision is a single call that
 * reads these stored values, so every test sets them first and then asks.
 */
package com.pribeno.optimizer.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shipped remote config allows an auto boost every 30 minutes, up to 10, at 70% memory use,
 * and an auto saver every 20 minutes, up to 50.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoDecisionsTest {

    private Application app;
    private AppSettings settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = new AppSettings(app);
    }

    private void memoryUsed(int percent) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 1000;
        // With 1000 total, free memory is 1000 − 10 × percent: memoryUsed(80) leaves 200 free (80%
        // used), and memoryUsed(69) leaves 310, under the 70% threshold.
        info.availMem = 1000 - percent * 10;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    @Test
    public void autoBoostRunsWhenSwitchedOnAndMemoryIsFullAndStaysPending() {
        settings.setAutoBoostEnabled(true);
        memoryUsed(80);

        assertTrue(AutoBoostUtil.shouldAutoBoost(app));
        // A positive decision also marks the boost as pending in settings.
        assertTrue(settings.isAutoBoostPending());
    }

    @Test
    public void autoBoostWaitsForItsSwitchTheMemoryThresholdTheIntervalAndTheCount() {
        memoryUsed(80);
        // Memory is full but the switch is off, so the boost is refused.
        assertFalse(AutoBoostUtil.shouldAutoBoost(app));

        settings.setAutoBoostEnabled(true);
        memoryUsed(69);
        assertFalse(AutoBoostUtil.shouldAutoBoost(app));

        memoryUsed(80);
        // Ten minutes since the last boost is inside the 30-minute interval.
        settings.setLastAutoBoostTime(System.currentTimeMillis() - 10 * 60 * 1000);
        assertFalse(AutoBoostUtil.shouldAutoBoost(app));

        settings.setLastAutoBoostTime(System.currentTimeMillis() - 31 * 60 * 1000);
        // 31 minutes clears the interval, but a count of 10 reaches the cap, so the boost is
        // refused and nothing is marked pending.
        settings.setAutoBoostCount(10);
        assertFalse(AutoBoostUtil.shouldAutoBoost(app));
        assertFalse(settings.isAutoBoostPending());

        // At 9 every condition holds.
        settings.setAutoBoostCount(9);
        assertTrue(AutoBoostUtil.shouldAutoBoost(app));
    }

    @Test
    public void attributionFilterPicksTheFullBoostScreen() {
        assertTrue(AutoBoostUtil.isAttrAndMediaMatch(app)); // the shipped config has no filter

        ConfContainerHolderSingleton.setContainerHolder(null); // fallback: non-organic installs only
        assertFalse(AutoBoostUtil.isAttrAndMediaMatch(app));
        // commit() writes at once, and the af_status value Non-organic meets the fallback filter.
        app.getSharedPreferences(AppSettings.PREFS_NAME, 0).edit().putString("af_status", "Non-organic").commit();
        assertTrue(AutoBoostUtil.isAttrAndMediaMatch(app));
    }

    @Test
    public void autoSaverRunsOncePerIntervalUpToItsCount() {
        // 50 saves reach the cap, while 49 leaves room for one more.
        settings.setBatterySaveTimes(50);
        assertFalse(BatterySaverUtil.shouldBatterySaver(app));

        settings.setBatterySaveTimes(49);
        assertTrue(BatterySaverUtil.shouldBatterySaver(app));

        // Recording a save time of now puts the next request inside the 20-minute interval.
        settings.saveBatterySaveTime();
        assertFalse(BatterySaverUtil.shouldBatterySaver(app));
    }
}
