/*
 * Robolectric tests of the background engine: the running-app scan and kills in
 * AppKiller.MemoryInfoProvider, battery level and usage scores in MemoryMonitor, CPU temperature
 * in AppSession and network speed in ModuleRegistry. A custom ActivityManager shadow hands out a
 * PSS per pid and records every kill, and its static maps are cleared before each test. A Handler
 * on the main looper copies every message it gets into a list, so tests can check the message
 * codes in order, and EventRecorder collects the EventBus events these parts post. Scans run on
 * their own thread, so awaitMessage keeps idling the main looper until the closing message
 * arrives.
 */
package com.pribeno.optimizer.app.mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pribeno.optimizer.app.mod.mm.AppKiller;
import com.pribeno.optimizer.app.mod.mm.RunningAppInfo;
import com.pribeno.optimizer.event.BatteryStatsUpdateEvent;
import com.pribeno.optimizer.event.CpuTemperatureEvent;
import com.pribeno.optimizer.event.NetworkSpeedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineJobsTest.RecordingActivityManager.class)
public class EngineJobsTest {

    /**
     * Gives each process a PSS and records every kill, which the default shadow keeps only the
     * last of.
     */
    @Implements(ActivityManager.class)
    public static class RecordingActivityManager extends ShadowActivityManager {
        /**
         * Filled by process() and read by getProcessMemoryInfo; every pid asked for must be
         * present, since a null cannot unbox into otherPss.
         */
        public static final Map<Integer, Integer> pssByPid = new HashMap<>();
        /**
         * Every package passed to killBackgroundProcesses, in call order.
         */
        public static final List<String> killed = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // The value given in kilobytes is returned as the process's PSS.
                infos[i].otherPss = pssByPid.get(pids[i]);
            }
            return infos;
        }

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            // Appends rather than replacing, so tests can check each kill and its order.
            killed.add(packageName);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Message> messages = new ArrayList<>();
    private final Handler recorder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a message once handleMessage returns, clearing its fields, so a
            // copy is kept instead.
            Message copy = new Message();
            copy.copyFrom(msg);
            messages.add(copy);
        }
    };

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RecordingActivityManager.pssByPid.clear();
        RecordingActivityManager.killed.clear();
    }

    private void install(String pkg, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // FLAG_SYSTEM marks the package as a system app.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private ActivityManager.RunningAppProcessInfo process(String pkg, int pid, int pssKb) {
        RecordingActivityManager.pssByPid.put(pid, pssKb);
        // Records the PSS under the pid and returns a process whose only package is pkg.
        return new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[]{pkg});
    }

    /** Runs the main looper until message `what` arrives (the scan works on its own thread). */
    private void awaitMessage(int what) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, before failing.
        for (int i = 0; i < 500; i++) {
            // Delivers any messages the scan thread has posted so far.
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) {
                if (m.what == what) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message " + what);
    }

    private List<Integer> whats() {
        List<Integer> whats = new ArrayList<>();
        for (Message m : messages) {
            whats.add(m.what);
        }
        return whats;
    }

    @Test
    public void scanReportsTheRunningAppsWithTheirSizesThenEnds() throws Exception {
        install("com.example.game", false);
        install("com.example.chat", false);
        install("com.android.phone", true);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Two user apps, one system app and this app itself, each with a known PSS.
        shadowOf(am).setProcesses(Arrays.asList(
                process("com.example.game", 101, 20480),
                process("com.example.chat", 102, 4096),
                process("com.android.phone", 103, 9000),
                process(app.getPackageName(), 104, 9000)));

        AppKiller.MemoryInfoProvider.startQuery(recorder);
        // Message 2 ends the scan.
        awaitMessage(2);

        // A 0, then one 1 per reported app, then 2: only the two user apps are reported, so system
        // apps and this app are left out.
        assertEquals(Arrays.asList(0, 1, 1, 2), whats());
        RunningAppInfo game = (RunningAppInfo) messages.get(1).obj;
        assertEquals("com.example.game", game.packageName);
        // memorySize is the PSS given for the pid, 20480.
        assertEquals(20480, game.memorySize);
        // Apps come out of the scan already selected.
        assertTrue(game.selected);
        assertEquals(4096, ((RunningAppInfo) messages.get(2).obj).memorySize);
        assertEquals(2, AppKiller.MemoryInfoProvider.getRunningApps().size());
    }

    @Test
    public void boostKillsOnlyTheChosenAppsAndLeavesThemOutOfTheList() throws Exception {
        install("com.example.game", false);
        install("com.example.chat", false);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(
                process("com.example.game", 101, 20480), process("com.example.chat", 102, 4096)));
        AppKiller.MemoryInfoProvider.startQuery(recorder);
        awaitMessage(2);
        List<RunningAppInfo> apps = AppKiller.MemoryInfoProvider.getRunningApps();
        // Deselects the chat app, second in scan order, so only the game may be killed.
        apps.get(1).selected = false;
        // Clears the scan messages so only the kill messages remain.
        messages.clear();

        AppKiller.MemoryInfoProvider.killSelectedApps(apps, recorder);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("com.example.game"), RecordingActivityManager.killed);
        assertEquals(Arrays.asList(3, 4, 5), whats());
        // The list keeps only the app that was not killed.
        assertEquals(Arrays.asList(apps.get(1)), AppKiller.MemoryInfoProvider.getRunningApps());
    }

    @Test
    public void killingOneByOneReportsEachAppWithItsIndexAfterTheDelay() {
        RunningAppInfo first = new RunningAppInfo(new ApplicationInfo());
        first.packageName = "com.example.game";
        RunningAppInfo second = new RunningAppInfo(new ApplicationInfo());
        second.packageName = "com.example.chat";

        // The last argument is the delay between kill reports, here 100 ms.
        AppKiller.MemoryInfoProvider.prepareKillApps(Arrays.asList(first, second), recorder, 100);
        AppKiller.MemoryInfoProvider.killNextApp();
        shadowOf(Looper.getMainLooper()).idle();
        // Right away only message 7 has arrived.
        assertEquals(Arrays.asList(7), whats());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList(7, 8), whats());
        assertEquals(0, messages.get(1).arg1);
        // After the delay, message 8 reports index 0 in arg1 and the total of 2 apps in arg2.
        assertEquals(2, messages.get(1).arg2);
        AppKiller.MemoryInfoProvider.killNextApp();
        AppKiller.MemoryInfoProvider.killNextApp();
        AppKiller.MemoryInfoProvider.finishKilling();

        // Both packages are killed once each and in list order, though killNextApp ran three
        // times.
        assertEquals(Arrays.asList("com.example.game", "com.example.chat"), RecordingActivityManager.killed);
    }

    @Test
    public void batteryLevelAndChargingComeFromTheBatteryBroadcast() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 80);
        // Level 80 on a scale of 200 gives 80 * 100 / 200 = 40 percent.
        battery.putExtra(BatteryManager.EXTRA_SCALE, 200);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        app.sendStickyBroadcast(battery);

        assertEquals(40, MemoryMonitor.getInstance().getBatteryLevel());
        assertTrue(MemoryMonitor.getInstance().isCharging());

        // The same intent is sent again with only the status changed.
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        app.sendStickyBroadcast(battery);
        assertFalse(MemoryMonitor.getInstance().isCharging());
    }

    public static class EventRecorder {
        /**
         * Holds each temperature, each speed, and battery events themselves, in arrival order.
         */
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onEvent(CpuTemperatureEvent event) {
            events.add(event.temperature);
        }

        @Subscribe
        public void onEvent(NetworkSpeedEvent event) {
            events.add(event.speed);
        }

        @Subscribe
        public void onEvent(BatteryStatsUpdateEvent event) {
            events.add(event);
        }
    }

    private EventRecorder listen() {
        EventRecorder recorder = new EventRecorder();
        // Tests must unregister the recorder, since the default bus is shared.
        EventBus.getDefault().register(recorder);
        return recorder;
    }

    @Test
    public void cpuTemperatureIsReadFromTheThermalFileAndPosted() throws Exception {
        File thermal = folder.newFile("temp");
        try (FileWriter writer = new FileWriter(thermal)) {
            // 45000 in the file is read as 45 degrees (45000 / 1000).
            writer.write("45000\n");
        }
        String[] shipped = AppSession.sThermalFiles;
        // The first path does not exist, so the reader must go on to the next; the static list is
        // restored in finally.
        AppSession.sThermalFiles = new String[]{new File(folder.getRoot(), "missing").getPath(), thermal.getPath()};
        EventRecorder recorder = listen();
        try {
            AppSession.getInstance().init(app);
            AppSession.getInstance().start();
            shadowOf(Looper.getMainLooper()).idle();
            // Stopped after one looper pass, so exactly one temperature is posted.
            AppSession.getInstance().stop();
        } finally {
            AppSession.sThermalFiles = shipped;
            EventBus.getDefault().unregister(recorder);
        }

        assertEquals(Arrays.<Object>asList(45f), recorder.events);
        assertEquals(45f, AppSession.getInstance().getCpuTemperature(), 0f);
    }

    @Test
    public void batteryUseSharesComeFromForegroundTimeLargestFirst() {
        install("com.example.game", false);
        install("com.example.chat", false);
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        String[] pkgs = {"com.example.chat", "com.example.game", app.getPackageName()};
        // Foreground hours of 2, 3 and 1 make 6 in all: the game gets 3/6 = 50, the chat 2/6 ≈
        // 33.3, and this app is counted in the total but marked excluded.
        long[] hours = {2, 3, 1};
        for (int i = 0; i < pkgs.length; i++) {
            shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                    .setPackageName(pkgs[i]).setFirstTimeStamp(now - 3600000).setLastTimeStamp(now)
                    .setTotalTimeInForeground(hours[i] * 3600000).build());
        }
        EventRecorder recorder = listen();

        MemoryMonitor.getInstance().refresh();
        EventBus.getDefault().unregister(recorder);

        // One refresh posts exactly one battery stats event.
        assertEquals(1, recorder.events.size());
        List<ScoreItem> items = MemoryMonitor.getInstance().getScoreItems();
        assertEquals("com.example.game", items.get(0).getPackageName());
        assertEquals(50d, items.get(0).getScore(), 0.01);
        assertEquals(100d / 3, items.get(1).getScore(), 0.01);
        assertFalse(items.get(1).excluded);
        assertEquals(app.getPackageName(), items.get(2).getPackageName());
        assertTrue(items.get(2).excluded);
    }

    @Test
    public void networkSpeedIsPostedEverySecondWhileAnyScreenHasItStarted() {
        for (int i = 0; i < 10; i++) {
            ModuleRegistry.getInstance().stop(); // screens of earlier tests may have left it started
        }
        ShadowTrafficStats.setTotalRxBytes(1000);
        EventRecorder recorder = listen();
        ModuleRegistry.getInstance().start();
        ModuleRegistry.getInstance().start();
        // 3048 - 1000 = 2048 bytes in one second, posted as 2048 and shown as 2KB/s.
        ShadowTrafficStats.setTotalRxBytes(3048);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.<Object>asList(2048L), recorder.events);
        assertEquals("2KB/s", ModuleRegistry.getInstance().getNetworkDetail());

        // Two starts need two stops: after one stop a second event still arrives.
        ModuleRegistry.getInstance().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, recorder.events.size());
        // The second stop ends the updates, so three more seconds bring no event.
        ModuleRegistry.getInstance().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        EventBus.getDefault().unregister(recorder);
        assertEquals(2, recorder.events.size());
    }
}
