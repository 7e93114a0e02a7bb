/*
 * Runs the auto boost when AutoBoostUtil says it is due. It updates the boost bookkeeping in
 * AppSettings, reports the new count, then either opens FBActivity at once or waits for the
 * running-app list before opening BDActivity. Nothing is done, not even the bookkeeping, when auto
 * boost is not due.
 */
package com.pribeno.optimizer.a.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pribeno.optimizer.util.AutoBoostUtil;
import com.pribeno.optimizer.a.mod.mm.MemoryMonitorModule;
import com.pribeno.optimizer.a.ui.act.BDActivity;
import com.pribeno.optimizer.a.ui.act.FBActivity;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.log.Logger;
import com.pribeno.utils.analytics.StatisticManager;

public class FastBoostReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final Context appContext = context.getApplicationContext();
        Logger.log("FastBoostReceiver", "onReceive:" + action);

        if (!AutoBoostUtil.shouldAutoBoost(appContext)) {
            Logger.log("FastBoostReceiver", "auto boost disable");
            return;
        }

        // The bookkeeping runs before any screen opens: the pending flag is cleared, the time is
        // stamped and the count goes up by one. A stored count of 4, for example, is saved and
        // reported as 5.
        AppSettings settings = new AppSettings(appContext);
        int n = settings.getAutoBoostCount();
        settings.setAutoBoostPending(false);
        settings.setLastAutoBoostTime(System.currentTimeMillis());
        settings.setAutoBoostCount(n + 1);
        StatisticManager.reportAutoBoostList(appContext, n + 1);


        // Only the direct path adds an entry_point extra; the BDActivity path starts with no
        // extras.
        if (AutoBoostUtil.isAttrAndMediaMatch(appContext)) {
            Intent intent2 = new Intent(appContext, FBActivity.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent2.putExtra("entry_point", "DirectAutoBoost");
            // NEW_TASK is needed because a receiver context is not an activity context.
            context.startActivity(intent2);
        } else {
            final Intent bdIntent = new Intent(appContext, BDActivity.class);
            bdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            bdIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            // The callback runs on the main thread, and BDActivity starts only once the list is in.
            final Handler mFastBoostHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Logger.log("FastBoostReceiver", "msg.what = " + msg.what);
                    if (msg.what == MemoryMonitorModule.MSG_RUNNING_APPS_LOADED) {
                        appContext.startActivity(bdIntent);
                        Logger.log("FastBoostReceiver", "MSG_ON_GET_FINISHED");
                    }
                }
            };

            // BDActivity opens only when MSG_RUNNING_APPS_LOADED reaches this handler; no other
            // message or timeout starts it.
            MemoryMonitorModule.instance.requestRunningApps(mFastBoostHandler);
        }
    }
}
