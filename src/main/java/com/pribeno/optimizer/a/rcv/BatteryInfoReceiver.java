/*
 * Turns battery broadcasts into EventBus events and keeps a charging session in AppSettings, made
 * of a started flag, a start time and level, and a charging-ok time. A battery-changed broadcast
 * posts a BatteryInfoEvent filled from the intent extras with fallback values, then starts the
 * session or marks it ok. Battery low and battery okay post marker events, and okay also marks
 * charging ok. UsbConnectionReceiver writes the same session fields on power connect and
 * disconnect.
 */
package com.pribeno.optimizer.a.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.optimizer.event.BatteryInfoEvent;
import com.pribeno.optimizer.event.BatteryLowEvent;
import com.pribeno.optimizer.event.BatteryOkayEvent;
import com.pribeno.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;

public class BatteryInfoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppSettings settings = new AppSettings(context.getApplicationContext());

        if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            BatteryInfoEvent e = new BatteryInfoEvent();
            // When an extra is missing, level and scale fall back to 100. The level is compared
            // raw against 100 below and is not scaled by scale.
            e.level = intent.getIntExtra("level", 100);    //电池当前的电量
            e.scale = intent.getIntExtra("scale", 100);  //电池的总格数
            e.plugged = intent.getIntExtra("plugged", 0);     // 充电方式
            e.health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN);     // 电池健康度
            e.status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);     // 电池状态
            e.temperature = intent.getIntExtra("temperature", 0); // 温度
            e.voltage = intent.getIntExtra("voltage", 0);   // 电压
            e.present = intent.getBooleanExtra("present", true);     // 电池是否存在
            e.technology = intent.getStringExtra("technology");       //电池类型
            // The event's time is the wall-clock time when the broadcast arrived, not a value from
            // the intent.
            e.time = System.currentTimeMillis();
            Log.d("BatteryInfoReceiver", "level=" + e.level + ", scale=" + e.scale
                    + ", plugged=" + e.plugged + ", health=" + e.health
                    + ", status=" + e.status + ", temperature=" + e.temperature
                    + ", voltage=" + e.voltage + ", present=" + e.present
                    + ", technology=" + e.technology);
            // The event is posted before the session bookkeeping and whatever the plug state, so
            // subscribers also see broadcasts taken while unplugged.
            EventBus.getDefault().post(e);
            // A battery-changed broadcast while plugged in starts a session when none is active.
            // UsbConnectionReceiver clears the flag on power disconnect. A
            // session that starts at level 100 is marked charging ok at once; later, the first
            // broadcast at 100 in the session marks it.
            if(settings != null && e.plugged != 0 && !settings.isChargingStarted()) {
                Logger.log("BatteryInfoReceiver", "set charging start");
                settings.setChargingStarted(true);
                settings.markChargingStart();
                settings.setChargingStartLevel(e.level);
                if(e.level == 100) {
                    Logger.log("BatteryInfoReceiver", "set charging ok");
                    settings.markChargingOk();
                }
            } else if(settings != null && e.plugged != 0 && e.level == 100 && settings.getChargingOkTime() < settings.getStartTime()) {
                Logger.log("BatteryInfoReceiver", "set charging ok");
                settings.markChargingOk();
            }
        } else if (action.equals(Intent.ACTION_BATTERY_LOW)) {
            EventBus.getDefault().post(new BatteryLowEvent());
        } else if (action.equals(Intent.ACTION_BATTERY_OKAY)) {
            // Battery okay marks charging ok whatever the plug state or session.
            EventBus.getDefault().post(new BatteryOkayEvent());
            if(settings != null)
                settings.markChargingOk();
        }
    }
}
