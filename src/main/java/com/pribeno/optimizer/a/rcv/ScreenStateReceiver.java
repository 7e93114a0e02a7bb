/*
 * When the screen turns on while charge lock is enabled and MemoryMonitor reports charging, this
 * receiver shows CLActivity. When the screen turns off under the same conditions, it loads the
 * lock-screen native ad instead. After either branch, or any other action, it triggers a remote
 * config refresh.
 */
package com.pribeno.optimizer.a.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pribeno.optimizer.app.mod.MemoryMonitor;
import com.pribeno.optimizer.a.ui.act.CLActivity;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.log.Logger;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A new AppSettings is built on each broadcast, so the charge lock setting is read fresh
        // every time.
        AppSettings settings = new AppSettings(context);

        Logger.log("ScreenStateReceiver", "onReceive ScreenStateReceiver:" + action + ",is screen Lock enabled:" + settings.isChargeLockEnabled());

        if (action.equals(Intent.ACTION_SCREEN_ON)) {

            //检查是否开启屏幕锁
            if (settings.isChargeLockEnabled()) {
                //屏幕亮时，即打开锁屏
                if (MemoryMonitor.getInstance().isCharging()) {
                    CLActivity.show(context);
                }
            }
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {

            //检查是否开启屏幕锁
            if (settings.isChargeLockEnabled()) {
                if (MemoryMonitor.getInstance().isCharging()) {
                    NativeModel.getInstance(context, NativeModel.lockScreenNative).loadAdWithFlag(context.getApplicationContext(),true);
                }
            }
        }
        // This sits outside both branches, so it runs for every action received, even ones that
        // match neither branch.
        ConfContainerHolderSingleton.triggerRefresh();
    }
}
