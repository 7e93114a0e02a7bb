/*
 * Process-wide source of device readings. Battery level and charging state are read fresh from the
 * sticky battery broadcast on every call, and memory usage comes from AppKiller's memory info.
 * Per-app battery shares are computed by refresh from usage stats and cached in scoreItems until
 * the next refresh. refresh posts BatteryStatsUpdateEvent when done, so getScoreItems holds the
 * new shares once that event arrives.
 */
package com.pribeno.optimizer.app.mod;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;

import com.pribeno.optimizer.app.mod.mm.AppKiller;
import com.pribeno.optimizer.event.BatteryStatsUpdateEvent;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePalApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Battery level and charging state from the battery broadcast, memory usage, and each app's share
 * of the battery use, taken from its foreground time over the last day.
 */
public class MemoryMonitor {

    private static final long DAY = 24 * 60 * 60 * 1000;

    private static MemoryMonitor sInstance;

    private List<ScoreItem> scoreItems = new ArrayList<>();

    /**
     * Null until the application has started.
     */
    public static synchronized MemoryMonitor getInstance() {
        // The instance is created only once the LitePal context exists, then kept; every method
        // relies on that context.
        if (sInstance == null && LitePalApplication.getContext() != null) {
            sInstance = new MemoryMonitor();
        }
        return sInstance;
    }

    public boolean isCharging() {
        Intent battery = batteryStatus();
        if (battery == null) {
            return false;
        }
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging; a missing status, read as -1, does not.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * Battery level, 0 to 100.
     */
    public int getBatteryLevel() {
        Intent battery = batteryStatus();
        if (battery == null) {
            return 0;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer division truncates: level 150 of scale 200 gives 75, and 199 of 200 gives 99. A
        // scale of 0 gives 0 instead of dividing by zero.
        return scale > 0 ? level * 100 / scale : 0;
    }

    /**
     * Memory in use, in tenths of a percent (0 to 1000).
     */
    public int getUsage() {
        ActivityManager.MemoryInfo info = AppKiller.MemoryInfoProvider.getMemoryInfo();
        if (info.totalMem <= 0) {
            return 0;
        }
        // Worked: 4,000,000,000 total and 1,000,000,000 available give 3e9 * 1000 / 4e9 = 750. The
        // product is a long, so multiplying by 1000 does not overflow for real memory sizes.
        return (int) ((info.totalMem - info.availMem) * 1000 / info.totalMem);
    }

    /**
     * Rebuilds the apps' battery shares and posts BatteryStatsUpdateEvent.
     */
    public void refresh() {
        Context context = LitePalApplication.getContext();
        List<ScoreItem> items = new ArrayList<>();
        // Before Lollipop MR1 this branch is skipped, the list stays empty and the event is still
        // posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            // Daily buckets can repeat a package, so times are summed per package; LinkedHashMap
            // keeps first-seen order until the sort.
            List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - DAY, now);
            Map<String, Long> timeByPackage = new LinkedHashMap<>();
            long totalTime = 0;
            if (stats != null) {
                for (UsageStats stat : stats) {
                    long time = stat.getTotalTimeInForeground();
                    // Only positive foreground time is added, so totalTime is above 0 whenever the
                    // map has an entry, and the division below is never by zero.
                    if (time <= 0) {
                        continue;
                    }
                    Long sum = timeByPackage.get(stat.getPackageName());
                    timeByPackage.put(stat.getPackageName(), sum == null ? time : sum + time);
                    totalTime += time;
                }
            }
            PackageManager pm = context.getPackageManager();
            for (Map.Entry<String, Long> entry : timeByPackage.entrySet()) {
                ApplicationInfo appInfo;
                try {
                    appInfo = pm.getApplicationInfo(entry.getKey(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // An uninstalled package is skipped but its time stays in totalTime, so the
                    // shares can sum to less than 100.
                    continue;
                }
                // Share in percent: 30 minutes of a 120-minute total gives 25.0.
                ScoreItem item = new ScoreItem(entry.getKey(), pm.getApplicationLabel(appInfo),
                        appInfo.loadIcon(pm), entry.getValue() * 100d / totalTime);
                // This app is flagged, not removed, so it still appears and still counts in the
                // total.
                item.excluded = entry.getKey().equals(context.getPackageName());
                items.add(item);
            }
            Collections.sort(items);
        }
        // The list is swapped whole, so a list got earlier from getScoreItems is not changed by a
        // refresh.
        scoreItems = items;
        EventBus.getDefault().post(new BatteryStatsUpdateEvent());
    }

    public List<ScoreItem> getScoreItems() {
        return scoreItems;
    }

    private Intent batteryStatus() {
        // A null receiver returns the last sticky battery intent without registering, or null when
        // none exists.
        return LitePalApplication.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
