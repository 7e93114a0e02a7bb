/*
 * Samples the device's total sent and received bytes once a second on the main thread and turns
 * the change into a bytes-per-second speed. Each sample is posted on the EventBus, and the last
 * one is kept for getNetworkDetail. A start count shared by all callers keeps one sampling loop
 * running from the first unmatched start to the last stop. getNetworkName reads the active
 * connection on demand and does not depend on sampling.
 */
package com.pribeno.optimizer.app.mod;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.pribeno.optimizer.event.NetworkSpeedEvent;
import com.pribeno.optimizer.util.FormatUtils;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePalApplication;

/**
 * The current network and its traffic speed, posted as NetworkSpeedEvent every second while any
 * screen has it started.
 */
public class ModuleRegistry {

    private static final long SAMPLE_INTERVAL = 1000;

    private static final ModuleRegistry sInstance = new ModuleRegistry();

    private Handler handler;
    /**
     * Number of starts not yet matched by a stop; never below 0.
     */
    private int starts;
    private long lastBytes;
    private long lastTime;
    private long speed;

    private final Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            long bytes = totalBytes();
            long time = SystemClock.elapsedRealtime();
            // Bytes per second over the elapsed milliseconds: 12,800 bytes over 1,000 ms gives
            // 12,800. A counter that went backwards gives 0 rather than a negative speed, and no
            // elapsed time gives 0 instead of a division by zero.
            speed = time > lastTime ? Math.max(0, bytes - lastBytes) * 1000 / (time - lastTime) : 0;
            lastBytes = bytes;
            lastTime = time;
            NetworkSpeedEvent event = new NetworkSpeedEvent();
            event.speed = speed;
            EventBus.getDefault().post(event);
            // Reschedules only while started, so a sample already running when the last stop comes
            // does not restart the loop.
            if (starts > 0) {
                handler.postDelayed(this, SAMPLE_INTERVAL);
            }
        }
    };

    public static ModuleRegistry getInstance() {
        return sInstance;
    }

    /**
     * Each start is paired with a stop; sampling runs while any start is unmatched.
     */
    public void start() {
        // Only the first start takes a fresh baseline and schedules the loop; later ones just
        // count.
        if (starts++ == 0) {
            handler = new Handler(Looper.getMainLooper());
            lastBytes = totalBytes();
            lastTime = SystemClock.elapsedRealtime();
            handler.postDelayed(sampleTask, SAMPLE_INTERVAL);
        }
    }

    public void stop() {
        // A stop without a matching start is ignored, so the count cannot go negative.
        if (starts > 0 && --starts == 0) {
            handler.removeCallbacks(sampleTask);
        }
    }

    /**
     * The Wi-Fi name, or the mobile network's type; empty when offline.
     */
    public String getNetworkName() {
        Context context = LitePalApplication.getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
            if (ssid != null && !ssid.equals(WifiManager.UNKNOWN_SSID)) {
                // Android reports a known SSID inside double quotes; they are removed for display.
                return ssid.replace("\"", "");
            }
            return info.getTypeName();
        }
        String subtype = info.getSubtypeName();
        // Mobile connections show the type name followed by the subtype, or the type name alone
        // when no subtype is given.
        return subtype == null || subtype.isEmpty() ? info.getTypeName() : info.getTypeName() + " " + subtype;
    }

    /**
     * The traffic speed of the last second, e.g. "12.5KB/s".
     */
    public String getNetworkDetail() {
        // Shows 0 bytes until the first sample after a start.
        return FormatUtils.formatBytes(speed) + "/s";
    }

    private static long totalBytes() {
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();
        // TrafficStats reports a negative value when it cannot count, so each side is clamped to
        // 0.
        return Math.max(0, rx) + Math.max(0, tx);
    }
}
