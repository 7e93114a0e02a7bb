/*
 * When a broadcast arrives, auto boost is not due, the API level is 23 or lower and battery saver
 * is due, this receiver refreshes the memory monitor and asks the running-app module to load the
 * running apps. Once the main-thread callback hears that the apps are loaded, it matches
 * MemoryMonitor's scored items against the running apps. If any match, it stores them in
 * RunningAppsRepository and opens SDActivity. Both MemoryMonitor and MemoryMonitorModule are
 * singletons shared with the other receivers.
 */
package com.pribeno.optimizer.a.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pribeno.optimizer.util.AutoBoostUtil;
import com.pribeno.optimizer.util.BatterySaverUtil;
import com.pribeno.optimizer.app.mod.MemoryMonitor;
import com.pribeno.optimizer.app.mod.RunningAppsRepository;
import com.pribeno.optimizer.app.mod.ScoreItem;
import com.pribeno.optimizer.a.mod.mm.MemoryMonitorModule;
import com.pribeno.optimizer.app.mod.mm.RunningAppInfo;
import com.pribeno.optimizer.a.ui.act.SDActivity;
import com.pribeno.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoSaverReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final Context appContext = context.getApplicationContext();
        Logger.log("AutoSaverReceiver", "onReceive:" + action);

        // Auto boost takes precedence over the saver, and UsbConnectionReceiver uses the same
        // order when it picks a follow-up.
        if (AutoBoostUtil.shouldAutoBoost(appContext)) {
            Logger.log("AutoSaverReceiver", "auto boost enable do auto boost");
            return;
        }

        // Any level above M, i.e. API 24 and up, stops here, so the saver runs only on API 23 and
        // below.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            return;

        if (BatterySaverUtil.shouldBatterySaver(appContext)) {
            final Intent intent2 = new Intent(appContext, SDActivity.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            // The Handler is bound to the main looper, so handleMessage runs on the main thread,
            // and any message other than MSG_RUNNING_APPS_LOADED is ignored.
            final Handler saverHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Logger.log("AutoSaverReceiver", "msg.what = " + msg.what);
                    if (msg.what == MemoryMonitorModule.MSG_RUNNING_APPS_LOADED) {
                        // The activity starts only after killSaverApps has stored at least one
                        // match, so SDActivity opens only with saved data to show.
                        if(killSaverApps()) {
                            Logger.log("AutoSaverReceiver", "to show battery saver");
                            appContext.startActivity(intent2);
                        }
                    }
                }
            };

            // killSaverApps later reads score items from this same MemoryMonitor and the running
            // list from this module, once the loaded message arrives.
            MemoryMonitor.getInstance().refresh();
            MemoryMonitorModule.instance.requestRunningApps(saverHandler);
        }
    }

    /**
     * Joins score items to running apps by package name and keeps those not excluded. For example,
     * with scores for a, b (excluded) and c and with a and b running, it stores [a's info] and
     * [a's item] and returns true; with no match it stores nothing and returns false.
     */
    private boolean killSaverApps() {
        List<ScoreItem> result = MemoryMonitor.getInstance().getScoreItems();
        List<ScoreItem> saverApps = new ArrayList<ScoreItem>();
        List<RunningAppInfo> killList = new ArrayList<RunningAppInfo>();
        // Keyed by package name, so if a package name appears twice, the later info replaces the
        // earlier one.
        Map<String, RunningAppInfo> runningList = new HashMap<String, RunningAppInfo>();

        killList.addAll(MemoryMonitorModule.instance.getRunningApps());
        if (killList != null && killList.size() > 0) {
            for (final RunningAppInfo info : killList) {
                runningList.put(info.packageName, info);
            }
        }

        // killList held the running list only long enough to fill the map; it is now reused to
        // collect the matches.
        killList.clear();

        // Matches keep the order of the score list, not the order of the running list.
        for (ScoreItem item : result) {
            if (!item.excluded && runningList.containsKey(item.getPackageName())) {
                killList.add(runningList.get(item.getPackageName()));
                saverApps.add(item);
            }
        }

        Logger.log("AutoSaverReceiver", "saver apps:" + killList);
        if (killList != null && killList.size() > 0) {
            // The matched run infos and the saver info built from the same matched score items are
            // stored together, so the two stay in step.
            RunningAppsRepository.saveSelectedApps(killList);
            RunningAppsRepository.setSaverInfo(BatterySaverUtil.buildSaverInfo(saverApps));
            return true;
        }

        return false;
    }
}
