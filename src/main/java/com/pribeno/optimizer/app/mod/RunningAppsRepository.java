/*
 * Keeps the battery saver's chosen apps and counts in static fields shared across the whole
 * process, so one screen or receiver writes them and another reads them later.
 */
package com.pribeno.optimizer.app.mod;

import com.pribeno.optimizer.app.mod.mm.RunningAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery saver's chosen apps, handed from the screen or receiver that picks them to the one
 * that shows or kills them.
 */
public class RunningAppsRepository {

    private static List<RunningAppInfo> runningApps = new ArrayList<>();
    private static int appCount;
    private static int optimizeStatus;

    public static void saveSelectedApps(List<RunningAppInfo> apps) {
        // Stores a copy, so later changes to the caller's list do not reach it; getRunningApps
        // hands out this stored copy itself.
        runningApps = new ArrayList<>(apps);
    }

    public static List<RunningAppInfo> getRunningApps() {
        return runningApps;
    }

    /**
     * The number of apps found draining the battery.
     */
    public static void setSaverInfo(int count) {
        appCount = count;
    }

    public static int getAppCount() {
        return appCount;
    }

    /**
     * The sweep angle of the chosen apps' battery share; 0 when nothing is left to optimize.
     */
    public static void setOptimizeStatus(int status) {
        optimizeStatus = status;
    }

    public static void resetOptimizeState() {
        // Clears only the chosen apps; the app count and status keep their values.
        runningApps = new ArrayList<>();
    }
}
