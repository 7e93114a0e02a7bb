/*
 * Formats byte counts for display with Android's Formatter, so the units and decimal style follow
 * the platform and the context's locale.
 */
package com.pribeno.optimizer.util;

import android.content.Context;
import android.text.format.Formatter;

public class FileSizeUtil {

    /** A byte count as the system writes sizes, e.g. "12.5 MB". */
    public static String formatSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }
}
