/*
 * Keeps one process-wide reader of the CPU temperature. sample tries the thermal files, falls back
 * to the battery broadcast, and stores the result in cpuTemperature. start posts sampleTask on the
 * main looper; each run samples, posts a CpuTemperatureEvent and schedules itself again until stop
 * clears the handler. init has to run first for the battery fallback, since sample uses context
 * only for that.
 */
package com.pribeno.optimizer.app.mod;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

import com.pribeno.optimizer.event.CpuTemperatureEvent;
import com.pribeno.optimizer.util.DoubleFileReader;

import org.greenrobot.eventbus.EventBus;

import java.io.FileNotFoundException;

/**
 * The CPU temperature, read from the kernel's thermal files and posted as CpuTemperatureEvent
 * while started.
 */
public class AppSession {

    /**
     * Milliseconds between readings while started.
     */
    private static final long SAMPLE_INTERVAL = 5000;

    /**
     * Tried in order; the first that holds a plausible reading wins.
     */
    static String[] sThermalFiles = {
            "/sys/class/thermal/thermal_zone0/temp",
            "/sys/devices/virtual/thermal/thermal_zone0/temp",
            "/sys/class/hwmon/hwmon0/device/temp1_input",
            "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp",
            "/sys/devices/platform/omap/omap_temp_sensor.0/temperature",
    };

    private static final AppSession sInstance = new AppSession();

    /**
     * Application context from init; null until then, which disables the battery fallback.
     */
    private Context context;
    private Handler handler;
    /**
     * Stays false until a file or the battery gave a value, so getCpuTemperature keeps retrying a
     * read until one succeeds.
     */
    private boolean sampled;
    /**
     * Keeps its last good value when a later sample finds nothing; 0 before any reading.
     */
    private float cpuTemperature;

    private final Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            sample();
            CpuTemperatureEvent event = new CpuTemperatureEvent();
            event.temperature = cpuTemperature;
            EventBus.getDefault().post(event);
            // stop nulls handler, so a run during which stop is called, for example from an event
            // subscriber, does not reschedule itself.
            if (handler != null) {
                handler.postDelayed(this, SAMPLE_INTERVAL);
            }
        }
    };

    public static AppSession getInstance() {
        return sInstance;
    }

    public boolean isInitialized() {
        return context != null;
    }

    public void init(Context context) {
        // The application context outlives any activity passed in, so the singleton never keeps an
        // activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Reads the temperature now and every 5 seconds until stop.
     */
    public void start() {
        // Stopping first means a second start does not leave two sampleTask chains running.
        stop();
        handler = new Handler(Looper.getMainLooper());
        handler.post(sampleTask);
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(sampleTask);
            handler = null;
        }
    }

    /**
     * Degrees Celsius; read now if it never was.
     */
    public float getCpuTemperature() {
        if (!sampled) {
            sample();
        }
        return cpuTemperature;
    }

    /**
     * A thermal file may hold degrees, tenths or thousandths of a degree. Without a readable one
     * the battery's temperature stands in.
     */
    private void sample() {
        for (String path : sThermalFiles) {
            Double value;
            try {
                value = DoubleFileReader.readDoubleFromFile(path);
            } catch (FileNotFoundException e) {
                continue;
            }
            if (value == null) {
                continue;
            }
            // Worked: 45000 gives 45.0, 452 gives 45.2, and 45 stays 45.
            double celsius = value >= 1000 ? value / 1000 : value >= 200 ? value / 10 : value;
            // Readings outside the open range 0 to 150, such as a negative value, fall through to
            // the next file.
            if (celsius > 0 && celsius < 150) {
                cpuTemperature = (float) celsius;
                sampled = true;
                return;
            }
        }
        if (context != null) {
            // A null receiver returns the sticky battery intent without registering anything.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null && battery.hasExtra(BatteryManager.EXTRA_TEMPERATURE)) {
                // EXTRA_TEMPERATURE is in tenths of a degree: 310 gives 31.0.
                cpuTemperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
                sampled = true;
            }
        }
    }
}
