/*
 * Collects the platform's storage statistics for one package on each storage volume, from Android
 * O on. The public method walks the volumes StorageManager lists and turns each UUID string into
 * the key StorageStatsManager expects. It then looks up the package's uid through the private
 * helper and queries stats for that uid. Sizes are logged, and the raw StorageStats objects are
 * gathered in volume order.
 */
package com.pribeno.optimizer.util;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.pribeno.utils.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StorageStatsUtils {
    private static final String TAG = "r";

    /**
     * 获取指定应用在每个存储卷上的占用空间（Android O 及以上），低版本返回 null
     */
    public static List<StorageStats> getAllAppStorageStats(Context context, String pkgName) throws Exception {

        Logger.log(TAG, "call getAllAppTotalsizeO: " + pkgName);
        // Stays null below Android O, so callers must handle null as well as an empty list when no
        // volume yields stats.
        List<StorageStats> storageStatsList = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageManager storageManager;
            StorageStatsManager storageStatsManager;
            storageStatsList = new ArrayList<>();
            storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
            for (StorageVolume storageVolume : storageVolumes) {
                String uuidString = storageVolume.getUuid();
                Logger.log(TAG, "uuid: " + uuidString);
                boolean isRemovable = storageVolume.isRemovable();
                Logger.log(TAG, "isRemovable: " + isRemovable);
                // A null UUID marks the primary internal volume, which is queried as UUID_DEFAULT. A
                // portable card's short FAT serial is no UUID and holds no app sizes, so it is skipped.
                UUID storageUuid;
                try {
                    storageUuid = uuidString == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidString);
                } catch (IllegalArgumentException e) {
                    continue;
                }
                // Looked up again for every volume; if the package is unknown, the query runs with
                // uid -1.
                int uid = getAppUid(context, pkgName);
                StorageStats storageStats;
                try {
                    storageStats = storageStatsManager.queryStatsForUid(storageUuid, uid);
                    long appBytes = storageStats.getAppBytes();
                    // Sizes are logged in decimal megabytes: 2,500,000 bytes prints as 2.5 MB.
                    Logger.log(TAG, "appBytes: " + appBytes / 1000.0 / 1000.0 + " MB");

                    long cacheBytes = storageStats.getCacheBytes();
                    Logger.log(TAG, "cacheBytes: " + cacheBytes / 1000.0 / 1000.0 + " MB");

                    long dataBytes = storageStats.getDataBytes();
                    Logger.log(TAG, "dataBytes: " + dataBytes / 1000.0 / 1000.0 + " MB");
                    // The total is only logged; the list holds the StorageStats themselves, not
                    // this sum.
                    long appSize = appBytes + cacheBytes + dataBytes;
                    Logger.log(TAG, "appSizeL: " + appSize / 1000.0 / 1000.0 + " MB");
                    storageStatsList.add(storageStats);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return storageStatsList;
    }

    /**
     * Returns -1 when the package is not installed, after printing the lookup failure.
     */
    private static int getAppUid(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;
        int uid = -1;
        try {
            appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            uid = appInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return uid;
    }
}
