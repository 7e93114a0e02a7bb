/*
 * Keeps one in-memory boost state for the process. usage, set by updateUsage or recordBoost, picks
 * the colour band. lastBoostTime, set by startBoost or onFastBoost, suppresses needsBoost for 30
 * minutes. Only updateUsage posts a ColorChangeEvent; recordBoost changes the same value silently.
 * Both values start at 0, so after a restart usage reads as safe and the first check depends only
 * on the percent.
 */
package com.pribeno.optimizer.app.mod;

import android.graphics.Color;

import com.pribeno.optimizer.app.mod.mm.AppKiller;
import com.pribeno.optimizer.event.ColorChangeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The boost state: the memory usage shown on the gauge, the colours that follow it, and the time
 * of the last boost.
 */
public class BoostManager {

    /**
     * Usage bands, the same as the floating bubble's: 80 and above is danger, 60 to 79 is warning.
     */
    private static final int WARN_PERCENT = 60;
    private static final int DANGER_PERCENT = 80;
    /**
     * After a boost, no boost is asked for during this time.
     */
    private static final long BOOSTED_PERIOD = 30 * 60 * 1000;

    private static final int COLOR_SAFE = Color.parseColor("#4185f2");
    private static final int COLOR_SAFE_DARK = Color.parseColor("#2a62c4");
    private static final int COLOR_WARN = Color.parseColor("#ff9736");
    private static final int COLOR_WARN_DARK = Color.parseColor("#d9721a");
    private static final int COLOR_DANGER = Color.parseColor("#ea1a62");
    private static final int COLOR_DANGER_DARK = Color.parseColor("#b3104a");

    private static final BoostManager sInstance = new BoostManager();

    private int usage;
    private long lastBoostTime;

    public static BoostManager getInstance() {
        return sInstance;
    }

    /**
     * Reads the memory again; its ThemeChangedEvent brings the usage back through updateUsage.
     */
    public void boost() {
        AppKiller.MemoryInfoProvider.refresh();
    }

    /**
     * Takes the memory usage percent and posts the colours for it.
     */
    public void updateUsage(int percent) {
        usage = percent;
        ColorChangeEvent event = new ColorChangeEvent();
        event.color = getStartColor();
        event.darkColor = getEndColor();
        event.usage = percent;
        // max is always 100, so usage is a plain percent.
        event.max = getMax();
        EventBus.getDefault().post(event);
    }

    public boolean needsBoost(int percent) {
        // Both must hold: 65 percent with the last boost 10 minutes ago gives false, 65 percent 40
        // minutes after gives true, and 59 percent always gives false.
        return percent >= WARN_PERCENT && System.currentTimeMillis() - lastBoostTime > BOOSTED_PERIOD;
    }

    public int getProgress() {
        return usage;
    }

    public int getMax() {
        return 100;
    }

    /**
     * Keeps the usage percent the gauge first showed.
     */
    public void recordBoost(int percent) {
        usage = percent;
    }

    public void startBoost() {
        lastBoostTime = System.currentTimeMillis();
    }

    /**
     * Does the same as startBoost; either one restarts the 30-minute quiet period.
     */
    public void onFastBoost() {
        lastBoostTime = System.currentTimeMillis();
    }

    public int getStartColor() {
        // Usage 85 gives danger, 70 warning and 59 safe; getEndColor uses the same bands for the
        // darker shade.
        if (usage >= DANGER_PERCENT) {
            return COLOR_DANGER;
        }
        return usage >= WARN_PERCENT ? COLOR_WARN : COLOR_SAFE;
    }

    public int getEndColor() {
        if (usage >= DANGER_PERCENT) {
            return COLOR_DANGER_DARK;
        }
        return usage >= WARN_PERCENT ? COLOR_WARN_DARK : COLOR_SAFE_DARK;
    }
}
