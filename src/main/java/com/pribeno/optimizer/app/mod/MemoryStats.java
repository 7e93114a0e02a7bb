/*
 * Reports the data partition's total size and its used part in bytes, each from a fresh StatFs
 * read.
 */
package com.pribeno.optimizer.app.mod;

import android.os.Environment;
import android.os.StatFs;

/**
 * Used and total bytes of the internal storage.
 */
public enum MemoryStats {
    INSTANCE;

    public long getUsedMemory() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The long cast comes first, so a product such as 4096 × 1,000,000 blocks is not cut to
        // int range.
        return (long) stat.getBlockSize() * (stat.getBlockCount() - stat.getAvailableBlocks());
    }

    public long getTotalMemory() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return (long) stat.getBlockSize() * stat.getBlockCount();
    }
}
