/*
 * Returns the share of total RAM in use as a truncated percent: 8 GB total with 2 GB available
 * gives 75.
 */
package com.pribeno.optimizer.util;

import android.app.ActivityManager;

public class MemoryUsage {
    public static int usagePercent(ActivityManager.MemoryInfo memoryInfo){
        return (int)((memoryInfo.totalMem -memoryInfo.availMem)*100f/memoryInfo.totalMem);
    }
}
