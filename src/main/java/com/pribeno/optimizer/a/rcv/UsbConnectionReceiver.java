/*
 * Tracks power connect, disconnect and unlock. On a connect not already seen, it starts a charging
 * session in AppSettings if none is active; if charge lock is enabled, it loads the lock-screen ad
 * and shows CLActivity. On disconnect, it ends the session and records the end level. On
 * disconnect or unlock, it posts ChargingStateEvent, clears the connected flag, then picks one
 * follow-up in order: an auto boost broadcast, a saver broadcast on API 23 and below, or the
 * charge monitor screen. BatteryInfoReceiver also starts sessions, so the started flag guards
 * against starting twice.
 */
package com.pribeno.optimizer.a.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pribeno.optimizer.util.AutoBoostUtil;
import com.pribeno.optimizer.util.BatterySaverUtil;
import com.pribeno.optimizer.util.ChargeMonitorUtil;
import com.pribeno.optimizer.app.mod.MemoryMonitor;
import com.pribeno.optimizer.a.ui.act.CLActivity;
import com.pribeno.optimizer.a.ui.act.CMActivity;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.optimizer.event.ChargingStateEvent;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;

public class UsbConnectionReceiver extends BroadcastReceiver {

    /**
     * A static field lives for the whole process and starts over as false in a new process, so the
     * first connect after a restart is always handled.
     */
    private static boolean powerConnected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("UsbConnectionReceiver", "onReceiver:" + intent.getAction());

        String action = intent.getAction();
        AppSettings settings = new AppSettings(context);
        MemoryMonitor memoryMonitor = MemoryMonitor.getInstance();
        if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            // A second connect with no disconnect or unlock in between is ignored.
            if (powerConnected) {
                Logger.log("UsbConnectionReceiver", "already connected");
                return;
            }
            powerConnected = true;
            Logger.log("UsbConnectionReceiver", "connected");
            Logger.log("UsbConnectionReceiver", "onReceive is screen Lock enabled:" + settings.isChargeLockEnabled()+"  charging:" + MemoryMonitor.getInstance().isCharging());

            // The session and the lock screen both need MemoryMonitor to report charging; when it
            // does not, a connect only sets the flag.
            if(memoryMonitor != null && memoryMonitor.isCharging()) {
                if(!settings.isChargingStarted()) {
                    Logger.log("UsbConnectionReceiver", "set charging start");
                    settings.setChargingStarted(true);
                    settings.markChargingStart();
                    settings.setChargingStartLevel(memoryMonitor.getBatteryLevel());
                    // Same rule as BatteryInfoReceiver: a session that starts at level 100 is
                    // marked ok at once.
                    if(memoryMonitor.getBatteryLevel() == 100) {
                        Logger.log("UsbConnectionReceiver", "set charging ok");
                        settings.markChargingOk();
                    }
                }

                if (settings.isChargeLockEnabled()) {
                    // The ad is asked to load before CLActivity is shown.
                    NativeModel.getInstance(context, NativeModel.lockScreenNative).loadAdWithFlag(context.getApplicationContext(),true);
                    //提前检验广告数据
                    CLActivity.show(context);
                }
            }

        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED) || action.equals(Intent.ACTION_USER_PRESENT)) {
            // mayShowMonitor is true on disconnect, or on unlock while still charging; only then
            // may the charge monitor screen show.
            boolean mayShowMonitor = false;

            // Only a disconnect ends the session and records its end time and level; an unlock
            // leaves the session running.
            if(action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                if(settings.isChargingStarted()) {
                    Logger.log("UsbConnectionReceiver", "set charging start");
                    settings.setChargingStarted(false);
                }
                settings.markChargingEnd();
                if(memoryMonitor != null)
                    settings.setChargingEndLevel(memoryMonitor.getBatteryLevel());
                mayShowMonitor = true;
            } else if(memoryMonitor != null && memoryMonitor.isCharging()) {
                mayShowMonitor = true;
            }

            EventBus.getDefault().post(new ChargingStateEvent());
            // Unlock also clears the flag, so a later connect broadcast while still plugged is
            // handled again.
            powerConnected = false;
            Logger.log("UsbConnectionReceiver", "disconnected");

            // At most one follow-up runs: while auto boost is due, neither the saver broadcast nor
            // the monitor screen can happen, and the saver is tried only on API 23 and below.
            if (AutoBoostUtil.shouldAutoBoost(context)) {
                Logger.log("UsbConnectionReceiver", "auto boost enable do auto boost");
                context.sendBroadcast(new Intent("mobi.we.super.boost.cleaner.optimizer.free.a.action.autoBoost"));
            } else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && BatterySaverUtil.shouldBatterySaver(context)) {
                Logger.log("UsbConnectionReceiver", "auto saver enable do auto saver");
                context.sendBroadcast(new Intent("mobi.we.super.boost.cleaner.optimizer.free.a.action.autoSaver"));
            } else {
                if(mayShowMonitor && ChargeMonitorUtil.shouldChargeMonitor(context)) {
                    // The show count goes up before the launch, so ChargeMonitorUtil's next check
                    // sees it.
                    settings.setChargeMonitorShowCount(settings.getChargeMonitorShowCount() + 1);
                    Intent intent2 = new Intent(context, CMActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                    context.startActivity(intent2);
                }
            }
        }
    }
}
