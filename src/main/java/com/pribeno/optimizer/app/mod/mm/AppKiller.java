/*
 * Scans the device for non-system apps that are running or were used in the last hour, measures
 * their memory, and kills the chosen ones in a single pass or one at a time. Scan results, kill
 * progress and memory readings reach screens as Handler messages and EventBus events. The last
 * scan's list and the last memory info are kept in static fields. Scans run on one background
 * thread, kills and refreshes on the caller's thread, and periodic refreshes on the main thread.
 * One-at-a-time killing needs prepareKillApps, then killNextApp calls, then finishKilling.
 */
package com.pribeno.optimizer.app.mod.mm;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import com.pribeno.optimizer.app.mod.ModuleEvents;
import com.pribeno.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePalApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Finds the running apps and kills the chosen ones.
 */
public class AppKiller {

    /**
     * Scans and boosts through ActivityManager, and keeps the device's memory info.
     * <p>
     * A scan posts 0 when it starts, 1 for each app found (obj = RunningAppInfo) and 2 when it ends.
     * A boost posts 3 when it starts, 4 for each app killed (obj = app, arg1 = index, arg2 = count)
     * and 5 when it ends. Killing one app at a time posts 7 before and 8 after each kill, with the
     * same obj, arg1 and arg2.
     */
    public static class MemoryInfoProvider {
        private static final String TAG = "AppKiller";

        public static final int MSG_SCAN_STARTED = 0;
        public static final int MSG_SCAN_APP = 1;
        public static final int MSG_SCAN_FINISHED = 2;
        public static final int MSG_BOOST_STARTED = 3;
        public static final int MSG_BOOST_PROGRESS = 4;
        public static final int MSG_BOOST_FINISHED = 5;
        public static final int MSG_APP_KILLING = 7;
        public static final int MSG_APP_KILLED = 8;

        /**
         * 5,000 ms between memory refreshes while startUpdates is active.
         */
        private static final long UPDATE_INTERVAL = 5000;
        /**
         * Apps last used within this time count as running when the system lists no process of
         * theirs (from API 22 it lists only this app's own).
         */
        private static final long RECENT_USE = 60 * 60 * 1000;

        /**
         * One thread, so scans run one after another in the order they were started and never
         * overlap when replacing runningApps.
         */
        private static final ExecutorService scanExecutor = Executors.newSingleThreadExecutor();
        /**
         * Weak references, so registering does not keep a handler alive; handlers that are gone
         * are skipped when a scan gathers its targets.
         */
        private static final List<WeakReference<Handler>> listeners = new ArrayList<>();

        /**
         * volatile, so a refresh on one thread is seen by getMemoryInfo on another.
         */
        private static volatile ActivityManager.MemoryInfo memoryInfo;
        /**
         * Replaced as a whole by each scan and trimmed by kills, always under the class lock.
         */
        private static List<RunningAppInfo> runningApps = new ArrayList<>();

        /**
         * State of one-at-a-time killing, set by prepareKillApps and cleared by finishKilling;
         * killIndex is both the next app to kill and the number killed so far.
         */
        private static List<RunningAppInfo> killList;
        private static Handler killHandler;
        private static long killDelay;
        private static int killIndex;

        /**
         * Non-null only while periodic refreshes run; the task stops rescheduling itself once
         * stopUpdates clears it.
         */
        private static Handler updateHandler;
        private static final Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                refresh();
                if (updateHandler != null) {
                    updateHandler.postDelayed(this, UPDATE_INTERVAL);
                }
            }
        };

        /**
         * The handler gets the messages of this scan and of every later one.
         */
        public static void register(Handler handler) {
            synchronized (listeners) {
                listeners.add(new WeakReference<>(handler));
            }
            // Starts a scan right away, so the new handler gets a full list without waiting.
            startQuery(null);
        }

        /**
         * Scans the running apps off the main thread, reporting to the handler and to the
         * registered ones.
         */
        public static void startQuery(Handler handler) {
            // The targets are fixed now; a handler registered while this scan runs gets only later
            // scans.
            final List<Handler> targets = new ArrayList<>();
            if (handler != null) {
                targets.add(handler);
            }
            synchronized (listeners) {
                for (WeakReference<Handler> ref : listeners) {
                    Handler h = ref.get();
                    // A handler passed in directly and also registered is kept once, so it gets
                    // each message only once.
                    if (h != null && h != handler) {
                        targets.add(h);
                    }
                }
            }
            final Context context = LitePalApplication.getContext();
            // Sent from the calling thread before the scan is queued, so it arrives ahead of every
            // app message.
            send(targets, MSG_SCAN_STARTED, null);
            scanExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    List<RunningAppInfo> apps = loadApps(context);
                    // The list is published before any MSG_SCAN_APP is sent, so a receiver that
                    // calls getRunningApps sees this scan's result.
                    synchronized (MemoryInfoProvider.class) {
                        runningApps = apps;
                    }
                    for (RunningAppInfo app : apps) {
                        send(targets, MSG_SCAN_APP, app);
                    }
                    Logger.log(TAG, "scan finished: " + apps);
                    send(targets, MSG_SCAN_FINISHED, null);
                }
            });
        }

        /**
         * The apps found by the last scan.
         */
        public static synchronized List<RunningAppInfo> getRunningApps() {
            // A copy, so callers can sort or edit it without touching the shared list or racing a
            // scan.
            return new ArrayList<>(runningApps);
        }

        /**
         * Kills the selected apps among the given ones, then reads the memory info again.
         */
        public static void killSelectedApps(List<RunningAppInfo> apps, Handler handler) {
            // Kills run one after another on the calling thread, so this blocks until every chosen
            // app is handled.
            ActivityManager am = activityManager();
            List<RunningAppInfo> chosen = new ArrayList<>();
            for (RunningAppInfo app : apps) {
                if (app.selected) {
                    chosen.add(app);
                }
            }
            handler.sendEmptyMessage(MSG_BOOST_STARTED);
            // arg1 is the 0-based index among the chosen apps and arg2 their count: with 3 chosen,
            // the progress messages carry 0/3, 1/3 and 2/3.
            for (int i = 0; i < chosen.size(); i++) {
                RunningAppInfo app = chosen.get(i);
                am.killBackgroundProcesses(app.packageName);
                handler.sendMessage(handler.obtainMessage(MSG_BOOST_PROGRESS, i, chosen.size(), app));
            }
            // Drops the killed apps from the last scan's list and reads memory again, so the
            // finish message follows a fresh ThemeChangedEvent.
            removeKilled(chosen);
            refresh();
            handler.sendEmptyMessage(MSG_BOOST_FINISHED);
        }

        /**
         * Readies the apps to be killed one at a time by killNextApp; each kill is reported after
         * the delay.
         */
        public static void prepareKillApps(List<RunningAppInfo> apps, Handler handler, long delay) {
            // Copied, so changes by the caller during the kills do not shift which app is next.
            killList = new ArrayList<>(apps);
            killHandler = handler;
            killDelay = delay;
            killIndex = 0;
        }

        public static void killNextApp() {
            // Returns quietly when nothing was prepared or every app was already killed, so extra
            // calls are harmless.
            if (killList == null || killIndex >= killList.size()) {
                return;
            }
            RunningAppInfo app = killList.get(killIndex);
            int total = killList.size();
            killHandler.sendMessage(killHandler.obtainMessage(MSG_APP_KILLING, killIndex, total, app));
            activityManager().killBackgroundProcesses(app.packageName);
            // The killed message is delayed by killDelay, so the receiver can show the app being
            // killed before it is marked done.
            killHandler.sendMessageDelayed(killHandler.obtainMessage(MSG_APP_KILLED, killIndex, total, app), killDelay);
            // Advanced after the kill, so finishKilling counts this app as killed.
            killIndex++;
        }

        public static void finishKilling() {
            if (killList != null) {
                // Only the apps actually killed are dropped: with 5 prepared and 3 killNextApp
                // calls, the first 3 leave the list and 2 stay.
                removeKilled(killList.subList(0, killIndex));
            }
            // Clearing the state makes later killNextApp calls do nothing until the next
            // prepareKillApps.
            killList = null;
            killHandler = null;
            refresh();
        }

        /**
         * Reads the memory info and posts it as a ModuleEvents.ThemeChangedEvent.
         */
        public static void refresh() {
            // A new object each time, so the info carried by earlier events stays as it was.
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager().getMemoryInfo(info);
            memoryInfo = info;
            EventBus.getDefault().post(new ModuleEvents.ThemeChangedEvent(info));
        }

        /**
         * The memory info of the last refresh, read now if there was none.
         */
        public static ActivityManager.MemoryInfo getMemoryInfo() {
            // Read on first use, so callers never get null.
            if (memoryInfo == null) {
                refresh();
            }
            return memoryInfo;
        }

        /**
         * Refreshes the memory info now and every 5 seconds until stopUpdates.
         */
        public static void startUpdates() {
            // Stops any earlier loop first, so only one refresh loop runs at a time.
            stopUpdates();
            updateHandler = new Handler(Looper.getMainLooper());
            // Posted with no delay, so the first refresh comes right away on the main thread and
            // then every UPDATE_INTERVAL.
            updateHandler.post(updateTask);
        }

        public static void stopUpdates() {
            if (updateHandler != null) {
                updateHandler.removeCallbacks(updateTask);
                // Clearing the field also keeps a task that is running now from posting itself
                // again.
                updateHandler = null;
            }
        }

        private static ActivityManager activityManager() {
            return (ActivityManager) LitePalApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        }

        private static synchronized void removeKilled(List<RunningAppInfo> killed) {
            runningApps.removeAll(killed);
        }

        private static void send(List<Handler> targets, int what, Object obj) {
            for (Handler h : targets) {
                // obtainMessage(what, obj) leaves arg1 and arg2 at 0 for scan messages.
                h.sendMessage(h.obtainMessage(what, obj));
            }
        }

        /**
         * Installed apps, other than system apps and this one, with a running process or a
         * recent use, each with the memory of its processes.
         */
        private static List<RunningAppInfo> loadApps(Context context) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager pm = context.getPackageManager();
            // LinkedHashMap keeps packages in the order first seen (processes, then services, then
            // recent use), which becomes the order of the returned list and of the scan messages.
            Map<String, List<Integer>> pidsByPackage = new LinkedHashMap<>();

            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pkgList == null) {
                        continue;
                    }
                    for (String pkg : process.pkgList) {
                        addPid(pidsByPackage, pkg, process.pid);
                    }
                }
            }
            // At most 100 running services are read.
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(100);
            if (services != null) {
                for (ActivityManager.RunningServiceInfo service : services) {
                    addPid(pidsByPackage, service.service.getPackageName(), service.pid);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long now = System.currentTimeMillis();
                // Daily buckets can start before the window, so the entries are filtered by their
                // last use below.
                List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - RECENT_USE, now);
                if (stats != null) {
                    for (UsageStats stat : stats) {
                        if (stat.getLastTimeUsed() >= now - RECENT_USE) {
                            // Pid 0 records the package without a process, so an app known only
                            // from recent use gets a memory size of 0.
                            addPid(pidsByPackage, stat.getPackageName(), 0);
                        }
                    }
                }
            }

            List<RunningAppInfo> apps = new ArrayList<>();
            for (Map.Entry<String, List<Integer>> entry : pidsByPackage.entrySet()) {
                String pkg = entry.getKey();
                // This app itself is never offered for killing.
                if (pkg.equals(context.getPackageName())) {
                    continue;
                }
                ApplicationInfo appInfo;
                try {
                    appInfo = pm.getApplicationInfo(pkg, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // Packages that are no longer installed are skipped.
                    continue;
                }
                // System apps are skipped, so they are never offered for killing.
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                RunningAppInfo app = new RunningAppInfo(appInfo);
                app.appName = pm.getApplicationLabel(appInfo).toString();
                app.icon = appInfo.loadIcon(pm);
                // In kilobytes, as summed by totalPss.
                app.memorySize = totalPss(am, entry.getValue());
                apps.add(app);
            }
            return apps;
        }

        private static void addPid(Map<String, List<Integer>> pidsByPackage, String pkg, int pid) {
            List<Integer> pids = pidsByPackage.get(pkg);
            if (pids == null) {
                pids = new ArrayList<>();
                pidsByPackage.put(pkg, pids);
            }
            // Skips the 0 placeholder and any pid already listed: a package whose process 1234
            // also hosts its service gets [1234], so its memory is counted once.
            if (pid > 0 && !pids.contains(pid)) {
                pids.add(pid);
            }
        }

        /**
         * Sum of the processes' PSS in kilobytes; 0 when none is known.
         */
        private static int totalPss(ActivityManager am, List<Integer> pids) {
            // An empty list returns 0 without asking the system.
            if (pids.isEmpty()) {
                return 0;
            }
            int[] pidArray = new int[pids.size()];
            for (int i = 0; i < pidArray.length; i++) {
                pidArray[i] = pids.get(i);
            }
            Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(pidArray);
            int total = 0;
            if (infos != null) {
                for (Debug.MemoryInfo info : infos) {
                    // Two processes of 20,000 kB and 5,000 kB give 25,000.
                    total += info.getTotalPss();
                }
            }
            return total;
        }
    }
}
