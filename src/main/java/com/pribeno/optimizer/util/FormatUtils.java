/*
 * Turns memory sizes into display text and used-memory percentages. Used memory is computed as
 * total minus available, and byte counts are scaled by powers of 1024 to a unit from B to TB.
 */
package com.pribeno.optimizer.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import java.text.DecimalFormat;

/**
 * Description : This class is for formatting the memory
 */
public class FormatUtils {
    /**
     * Format memory.
     *
     * @param memoryInfo
     * @param context
     * @return Used/Total memory
     */
    public static String formatMemoryUsage(Context context, ActivityManager.MemoryInfo memoryInfo) {
        return formatUsage(context, memoryInfo.availMem, memoryInfo.totalMem);
    }

    /**
     * Calculate used memory percent.
     *
     * @param memoryInfo
     * @return percent
     */
    public static int usagePercent(ActivityManager.MemoryInfo memoryInfo) {
        // Example: total 4,000 and available 1,000 give 3,000 × 100 / 4,000 = 75. The int cast
        // truncates, so 74.9 becomes 74.
        return (int) ((memoryInfo.totalMem - memoryInfo.availMem) * 100f / memoryInfo.totalMem);
    }

    /**
     * Format usage.
     *
     * @param available
     * @param total
     * @param context
     */
    public static String formatUsage(Context context, long available, long total) {
        return Formatter.formatFileSize(context, total - available) + "/" + Formatter.formatFileSize(context, total);
    }

    public static String formatBytes(long bytes) {
        if (bytes <= 0L) {
            return "0B";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the whole part of log base 1024 of bytes: 1,536 gives 1, so the result is
        // "1.5KB". Values of 1024^5 or more index past TB and throw
        // ArrayIndexOutOfBoundsException.
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, digitGroups)) + units[digitGroups];
    }

    public static String[] formatBytesParts(long bytes) {
        if (bytes <= 0L) {
            return new String[]{"0", "B"};
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
        // Rounds to a whole number with DecimalFormat's default half-even mode, so 1,536 gives
        // {"2", "KB"}.
        String value = new DecimalFormat("#,##0").format(bytes / Math.pow(1024, digitGroups));
        return new String[]{value, units[digitGroups]};
    }

    public static double toUnitValue(long bytes) {
        if (bytes <= 0L) {
            return 0d;
        }
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
        // Same scaling without the unit, so 1,536 returns 1.5.
        return bytes / Math.pow(1024, digitGroups);
    }

    public static int usagePercent(long available, long total) {
        return (int) ((total - available) * 100f / total);
    }
}
