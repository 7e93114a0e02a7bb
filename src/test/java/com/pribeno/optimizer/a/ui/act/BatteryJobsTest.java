/*
 * Exercises the battery features end to end under Robolectric. These are the saver's usage scan
 * and kill list, the auto saver sheet, the charge monitor report, the charge lock screen, and the
 * receivers that choose between them on plug and unplug. Running apps are faked by installing
 * packages with daily usage stats, and battery state by sticky ACTION_BATTERY_CHANGED broadcasts.
 * Kills are captured in order by the KillRecorder shadow. Every activity goes through open(), so
 * tearDown can take it through pause, stop and destroy. Static state that would outlive a test is
 * reset in setUp: the kill list, the repository's optimize state and
 * UsbConnectionReceiver.powerConnected.
 */
package com.pribeno.optimizer.a.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.a.rcv.AutoSaverReceiver;
import com.pribeno.optimizer.a.rcv.BatteryInfoReceiver;
import com.pribeno.optimizer.a.rcv.ScreenStateReceiver;
import com.pribeno.optimizer.a.rcv.UsbConnectionReceiver;
import com.pribeno.optimizer.app.mod.RunningAppsRepository;
import com.pribeno.optimizer.app.ui.fragment.BatterySaverFragment;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.optimizer.ui.adapter.ResultAdapter;
import com.pribeno.optimizer.clean.ui.v.card.holder.ListCardViewHolder;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;
import com.google.android.gms.tagmanager.ShippedContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Battery saver, auto saver, charge monitor and charge lock, through their own screens and
 * receivers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BatteryJobsTest.KillRecorder.class)
public class BatteryJobsTest {

    /** Records every kill (the default shadow keeps only the last). */
    @Implements(ActivityManager.class)
    public static class KillRecorder extends ShadowActivityManager {
        /**
         * Static, so the shadow installed by Robolectric and the test methods share one list;
         * setUp clears it, otherwise kills would carry over from earlier tests.
         */
        static final List<String> killed = new ArrayList<>();

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            // Appends in call order, and tests compare the list with Arrays.asList, so the order
            // in which the saver kills apps is part of what is checked.
            killed.add(packageName);
        }
    }

    /**
     * One minute in milliseconds, 60,000; for example, 16 * MINUTE is 960,000 ms.
     */
    private static final long MINUTE = 60 * 1000;
    /**
     * Both actions are compared with the action of the last broadcast sent, to tell which unplug
     * path was taken.
     */
    private static final String AUTO_SAVER = "mobi.we.super.boost.cleaner.optimizer.free.a.action.autoSaver";
    private static final String AUTO_BOOST = "mobi.we.super.boost.cleaner.optimizer.free.a.action.autoBoost";

    private Application app;
    private AppSettings settings;
    /**
     * Every controller created through open(), kept so tearDown can end each one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = new AppSettings(app);
        KillRecorder.killed.clear();
        // Resets the repository's optimize state so a scan left by an earlier test cannot change
        // what this test's scan finds.
        RunningAppsRepository.resetOptimizeState();
        // Sets the receiver's static powerConnected to false by reflection, so each test starts
        // out unplugged as far as that receiver is concerned.
        ReflectionHelpers.setStaticField(UsbConnectionReceiver.class, "powerConnected", false);
    }

    /** Ends the screens, so none of them still takes this process's events in a later test. */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // Steps through pause, stop and destroy in lifecycle order, because setup() left each
            // activity resumed.
            controller.pause().stop().destroy();
        }
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist for findViewById straight away.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** An installed app used in the last hour, so it runs and has a battery share. */
    private void useApp(String pkg, long foregroundMinutes) {
        // Installs the package with an ApplicationInfo so package manager lookups find it. It then
        // adds a daily usage stat spanning the last 60 minutes; for example, foregroundMinutes 30
        // gives 1,800,000 ms in the foreground.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        ShadowUsageStatsManager shadow = shadowOf(usm);
        shadow.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(now - 60 * MINUTE).setLastTimeStamp(now)
                .setLastTimeUsed(now).setTotalTimeInForeground(foregroundMinutes * MINUTE).build());
    }

    private Intent battery(int level, boolean plugged) {
        // With a scale of 100 the level is also the percentage. plugged maps to AC power and
        // charging status; unplugged maps to 0 and discharging.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0);
        battery.putExtra(BatteryManager.EXTRA_STATUS, plugged
                ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING);
        // Sent sticky, so code that reads the current battery state later gets this intent. It is
        // also returned, so a test can hand the same intent straight to a receiver.
        app.sendStickyBroadcast(battery);
        return battery;
    }

    /** Runs the clock (the scan works on its own thread) until the condition holds. */
    private void runUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Allows up to 300 rounds of 500 ms looper time plus a 10 ms real sleep: 150 s of
        // simulated time and about 3 s of real time for the scan thread to post its results. If
        // the condition never holds, the test fails with an AssertionError.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition never held");
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private BMActivity openBattery(String entryPoint) {
        return open(BMActivity.class, new Intent(app, BMActivity.class).putExtra("entry_point", entryPoint));
    }

    private static BatterySaverFragment saver(BMActivity activity) {
        return (BatterySaverFragment) activity.getSupportFragmentManager().findFragmentByTag("BOFragment");
    }

    @Test
    public void batterySaverKillsTheAppsLeftTickedThenShowsTheResultCards() throws Exception {
        useApp("com.example.video", 30);
        useApp("com.example.chat", 20);
        useApp("com.example.news", 10);
        final BMActivity activity = openBattery("HomeEntry");
        final RecyclerView list = activity.findViewById(R.id.mm_list);
        // Waits until the list shows three rows, one for each app added above.
        runUntil(() -> list.getAdapter() != null && list.getChildCount() == 3);

        list.getChildAt(0).performClick(); // the top drain, com.example.video, unticked
        // The note must show a whole number of ° for the share of the apps still ticked; the exact
        // figure is left open.
        assertTrue(text(activity, R.id.ps_note).matches("Selected apps take \\d+° of the battery use"));
        activity.findViewById(R.id.mm_clean).performClick();
        // Waits for the result fragment's view, then flushes the looper so posted work finishes
        // before the kills and the summary are read.
        runUntil(() -> saver(activity) != null && saver(activity).getView() != null);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the two apps left ticked are killed, and in list order; the unticked top row is
        // spared.
        assertEquals(Arrays.asList("com.example.chat", "com.example.news"), KillRecorder.killed);
        assertEquals("2 apps hibernated", text(activity, R.id.saver_summary));
        RecyclerView cards = activity.findViewById(R.id.saver_list);
        assertTrue(cards.getAdapter() instanceof ResultAdapter);
        assertTrue(cards.getAdapter().getItemCount() > 1);
    }

    @Test
    public void aSaverResultAdCardBoundAgainKeepsOneAdChoicesMark() throws Exception {
        // Installs a container with ads for saver_result_native_1 and releases any cached model
        // first, so loadAd starts from a fresh instance.
        ConfContainerHolderSingleton.setContainerHolder(ShippedContainer.withAds(app, "saver_result_native_1", "fb"));
        NativeModel.releaseInstance("saver_result_native_1");
        NativeModel.getInstanceById("saver_result_native_1").loadAd(app);
        shadowOf(Looper.getMainLooper()).idle();
        ResultAdapter adapter = new ResultAdapter(app, new View(app));
        int index = 0;
        // Walks positions until it reaches the first row whose view type is 4, the type of the ad
        // card holder created next.
        while (adapter.getItemViewType(index) != 4) {
            index++;
        }
        ListCardViewHolder holder = (ListCardViewHolder) adapter.onCreateViewHolder(new FrameLayout(app), 4);
        // The same holder is bound twice. adChoicesContainer must end with exactly one child, so a
        // rebind must replace the mark rather than add another.
        adapter.onBindViewHolder(holder, index);
        adapter.onBindViewHolder(holder, index);
        assertEquals(1, holder.adChoicesContainer.getChildCount());
        // Releases the adapter and clears the global container and model, so later tests see no ad
        // setup.
        adapter.release();
        ConfContainerHolderSingleton.setContainerHolder(null);
        NativeModel.releaseInstance("saver_result_native_1");
    }

    @Test
    public void withNothingRunningTheSaverSaysSoInsteadOfAList() throws Exception {
        // With no usage stats added, the scan finds nothing; the fragment must say so and nothing
        // is killed.
        final BMActivity activity = openBattery("HomeEntry");
        runUntil(() -> saver(activity) != null && saver(activity).getView() != null);

        assertEquals("Your phone looks great", text(activity, R.id.saver_summary));
        assertTrue(KillRecorder.killed.isEmpty());
    }

    @Test
    public void theUsageScanRunsOnlyWhenTheLastSaveIsOver15MinutesOld() throws Exception {
        useApp("com.example.video", 30);
        // A save recorded just now makes the saver skip the scan and show the summary directly.
        settings.saveBatterySaveTime();
        final BMActivity recent = openBattery("HomeEntry");
        runUntil(() -> saver(recent) != null && saver(recent).getView() != null);
        assertEquals("Your phone looks great", text(recent, R.id.saver_summary));
        assertTrue(KillRecorder.killed.isEmpty());

        SharedPreferences prefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Moving the last save 16 minutes back makes the scan due again, and the list then holds
        // the single app added.
        prefs.edit().putLong("last_battery_save_time", System.currentTimeMillis() - 16 * MINUTE).commit();
        final BMActivity due = openBattery("HomeEntry");
        final RecyclerView list = due.findViewById(R.id.mm_list);
        runUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void autoSaverMatchesRunningAppsThenItsSheetOpensTheSaver() throws Exception {
        useApp("com.example.video", 30);
        useApp("com.example.chat", 20);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 23 only around the receiver call and the wait for the sheet, since the
        // auto saver path is taken at that level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            new AutoSaverReceiver().onReceive(app, new Intent(AUTO_SAVER));
            // peek does not consume the start, so getNextStartedActivity below still returns the
            // sheet intent.
            runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent sheet = shadowOf(app).getNextStartedActivity();
        assertEquals(SDActivity.class.getName(), sheet.getComponent().getClassName());

        SDActivity sd = open(SDActivity.class, sheet);
        // SDActivity shows its sheet as a dialog, which is found here through ShadowDialog rather
        // than through the activity's views.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView apps = dialog.findViewById(R.id.recycler_view);
        assertEquals(2, apps.getAdapter().getItemCount());
        CharSequence summary = ((TextView) dialog.findViewById(R.id.summary_text)).getText();
        assertEquals("Found 2 apps draining the battery", summary.toString());
        // The start text keeps its style.
        assertEquals(1, ((android.text.Spanned) summary).getSpans(0, 1, android.text.style.TextAppearanceSpan.class).length);
        // The result button must lead to HMActivity with intent_goto BatterySaver and entry_point
        // auto_battery_saver. BMActivity is then opened directly with that entry point instead of
        // following HMActivity.
        dialog.findViewById(R.id.battery_result).performClick();
        Intent home = shadowOf(sd).getNextStartedActivity();
        assertEquals(HMActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("BatterySaver", home.getStringExtra("intent_goto"));
        assertEquals("auto_battery_saver", home.getStringExtra("entry_point"));

        final BMActivity activity = openBattery("auto_battery_saver");
        runUntil(() -> saver(activity) != null && saver(activity).getView() != null);
        shadowOf(Looper.getMainLooper()).idle();
        // With this entry point both apps are killed without any click, in the order of their
        // foreground time, and the save count becomes 1.
        assertEquals(Arrays.asList("com.example.video", "com.example.chat"), KillRecorder.killed);
        assertEquals("2 apps hibernated", text(activity, R.id.saver_summary));
        assertEquals(1, settings.getBatterySaveTimes());
    }

    @Test
    public void unpluggingAfterAChargeShowsTheChargeMonitorReport() {
        settings.setChargeMonitorEnabled(true);
        // The sticky state is set before ACTION_POWER_CONNECTED is sent, so the receiver starts
        // the session at 40% plugged.
        battery(40, true);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED)); // to the manifest's receiver
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isChargingStarted());
        // Moving the session start 30 minutes back makes the report show 30min, and unplugging at
        // 85 gives 85 - 40 = 45%.
        long start = System.currentTimeMillis() - 30 * MINUTE; // "after a while"
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putLong("charging_start_time", start).commit();

        battery(85, false);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isChargingStarted());
        // Unplugging must end the session and start CMActivity.
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(CMActivity.class.getName(), report.getComponent().getClassName());

        CMActivity cm = open(CMActivity.class, report);
        assertEquals("45%", text(cm, R.id.charge_diff));
        assertEquals("30min", text(cm, R.id.charge_time));
        assertTrue(text(cm, R.id.charge_date_range).contains("-"));
        assertEquals("Charging", text(cm, R.id.charge_percent_bottom));
        assertEquals(1, settings.getChargeMonitorShowCount());
    }

    @Test
    public void withScreenLockOnChargingShowsTheChargeLockScreenWithTheLevel() {
        settings.setChargeLockEnabled(true);
        // With charge lock on, a screen-on while charging must start CLActivity, which reads 40%
        // from the sticky broadcast.
        Intent level40 = battery(40, true);
        new ScreenStateReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(CLActivity.class.getName(), lock.getComponent().getClassName());

        CLActivity cl = open(CLActivity.class, lock);
        assertEquals("40%", text(cl, R.id.charge_level));
        // A BatteryInfoReceiver broadcast at 41 must update the level shown on the already open
        // lock screen.
        new BatteryInfoReceiver().onReceive(app, battery(41, true));
        assertEquals("41%", text(cl, R.id.charge_level));

        // Plugging in shows it too; not charging, or screen lock off, shows nothing.
        new UsbConnectionReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(CLActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Neither the unplugged screen-on nor the screen-on with lock off may start anything. One
        // assertNull at the end covers both, because either start would still be waiting in the
        // queue.
        battery(41, false);
        new ScreenStateReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        settings.setChargeLockEnabled(false);
        battery(41, true);
        new ScreenStateReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void onUnplugAutoBoostComesFirstThenTheSaverThenTheMonitor() {
        settings.setChargeMonitorEnabled(true);
        // The session start is set 30 minutes back so the monitor has a session to report. Each
        // later step then enables a higher-priority action and checks that it takes over.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putLong("charging_start_time", System.currentTimeMillis() - 30 * MINUTE).commit();
        // Monitor: neither auto boost nor (above API 23) the saver applies.
        new UsbConnectionReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(CMActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Saver: up to API 23 it takes the place of the monitor.
        int sdk = Build.VERSION.SDK_INT;
        // At SDK 23 the saver replaces the monitor: no activity starts and the AUTO_SAVER
        // broadcast is sent instead.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            new UsbConnectionReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_DISCONNECTED));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(AUTO_SAVER, lastBroadcast());

        // Auto boost: on, and the memory is over the 70% threshold.
        settings.setAutoBoostEnabled(true);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 100 available of 1000 total is 90% used, above the 70% threshold, so with auto boost on
        // the AUTO_BOOST broadcast replaces both the saver and the monitor.
        memory.totalMem = 1000;
        memory.availMem = 100;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        new UsbConnectionReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(AUTO_BOOST, lastBroadcast());
    }

    private String lastBroadcast() {
        // Returns the action of the last broadcast sent; each caller asserts right after an unplug
        // that is expected to broadcast.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void theChargeSessionStartsOnlyWhilePluggedAndAFullChargeReportsFromItsFullTime() {
        // BatteryInfoReceiver starts a session only for a plugged broadcast. At 60 unplugged
        // nothing starts; at 60 plugged the start percent is 60 and no full time is set yet (0).
        new BatteryInfoReceiver().onReceive(app, battery(60, false));
        assertFalse(settings.isChargingStarted());
        new BatteryInfoReceiver().onReceive(app, battery(60, true));
        assertTrue(settings.isChargingStarted());
        assertEquals(60, settings.getStartPercent());
        assertEquals(0, settings.getChargingOkTime());
        // A second broadcast during the session keeps its start.
        new BatteryInfoReceiver().onReceive(app, battery(70, true));
        assertEquals(60, settings.getStartPercent());
        // The first broadcast at 100 in the session marks the full time, once.
        new BatteryInfoReceiver().onReceive(app, battery(100, true));
        assertTrue(settings.getChargingOkTime() >= settings.getStartTime());
        // Overwrites charging_ok_time with start + 1 and sends 100 again; the value must stay
        // unchanged, showing that the full time is written only once per session.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putLong("charging_ok_time", settings.getStartTime() + 1).commit();
        new BatteryInfoReceiver().onReceive(app, battery(100, true));
        assertEquals(settings.getStartTime() + 1, settings.getChargingOkTime());

        // After the session flag is cleared, a broadcast at 100 must still leave a full time above
        // zero.
        settings.setChargingStarted(false);
        new BatteryInfoReceiver().onReceive(app, battery(100, true));
        assertTrue(settings.getChargingOkTime() > 0);

        // Still charging at 100: both texts say full, and the time counts from the full time.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putLong("charging_ok_time", System.currentTimeMillis() - 10 * MINUTE).commit();
        // With the full time 10 minutes back and no extras, CMActivity must show Fully charged in
        // both texts, 10min counted from the full time, and a 0% difference.
        CMActivity cm = open(CMActivity.class, new Intent(app, CMActivity.class));
        assertEquals("Fully charged", text(cm, R.id.charge_percent_top));
        assertEquals("Fully charged", text(cm, R.id.charge_percent_bottom));
        assertEquals("10min", text(cm, R.id.charge_time));
        assertEquals("0%", text(cm, R.id.charge_diff));
    }
}
