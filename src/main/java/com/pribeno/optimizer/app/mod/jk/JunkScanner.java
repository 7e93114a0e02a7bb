/*
 * Runs one blocking scan over the device's storage and groups what it finds into checkable junk
 * types. Cache folders are taken one per app, from the app's own cache and from each Android/data
 * entry's cache folder. Every other top-level storage entry is walked for files whose names end in
 * the APK, temporary or log extensions. Each match becomes a BaseJunkInfo subclass that measures
 * its own size, and only non-empty groups are returned.
 */
package com.pribeno.optimizer.app.mod.jk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.mod.jk.type.ApkJunkInfo;
import com.pribeno.optimizer.app.mod.jk.type.BaseJunkInfo;
import com.pribeno.optimizer.app.mod.jk.type.CacheJunkInfo;
import com.pribeno.optimizer.app.mod.jk.type.LogJunkInfo;
import com.pribeno.optimizer.app.mod.jk.type.TempJunkInfo;
import com.pribeno.optimizer.app.ui.adp.items.MultiCheckJunkTypeItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the junk the app may delete: app cache folders (its own, and those under Android/data that
 * it can read), and leftover APK, temporary and log files on the shared storage.
 */
public class JunkScanner {

    private static final int MAX_DEPTH = 8;

    /** The junk types that hold something, in the order cache, APK, temporary, log. */
    public static List<MultiCheckJunkTypeItem> scan(Context context) {
        PackageManager pm = context.getPackageManager();
        List<BaseJunkInfo> caches = new ArrayList<>();
        List<BaseJunkInfo> apks = new ArrayList<>();
        List<BaseJunkInfo> temps = new ArrayList<>();
        List<BaseJunkInfo> logs = new ArrayList<>();

        addCache(caches, context.getCacheDir(), context.getPackageName(), pm);
        File storage = Environment.getExternalStorageDirectory();
        File[] appDirs = new File(storage, "Android/data").listFiles();
        if (appDirs != null) {
            for (File appDir : appDirs) {
                // Each folder under Android/data is named for its package, so its name labels the
                // cache; entries without a cache folder are skipped by addCache.
                addCache(caches, new File(appDir, "cache"), appDir.getName(), pm);
            }
        }
        File[] top = storage.listFiles();
        if (top != null) {
            for (File file : top) {
                // Android is left out of the walk because its app caches are covered above, so
                // files inside them are not also reported as APK, temporary or log junk.
                if (!file.getName().equals("Android")) {
                    walk(file, 0, apks, temps, logs);
                }
            }
        }

        List<MultiCheckJunkTypeItem> groups = new ArrayList<>();
        addGroup(groups, context.getString(R.string.junk_type_cache), caches);
        addGroup(groups, context.getString(R.string.junk_type_apk), apks);
        addGroup(groups, context.getString(R.string.junk_type_temp), temps);
        addGroup(groups, context.getString(R.string.junk_type_log), logs);
        return groups;
    }

    private static void addCache(List<BaseJunkInfo> caches, File dir, String packageName, PackageManager pm) {
        if (dir != null && dir.isDirectory()) {
            CacheJunkInfo info = new CacheJunkInfo(dir, packageName, pm);
            // Empty caches are dropped, so an app with nothing to free does not appear.
            if (info.getSize() > 0) {
                caches.add(info);
            }
        }
    }

    private static void walk(File file, int depth, List<BaseJunkInfo> apks, List<BaseJunkInfo> temps, List<BaseJunkInfo> logs) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // Top-level entries start at depth 0, so files at depth 8 are still matched but
            // folders at depth 8 are not opened, which bounds the recursion; an unreadable folder
            // lists as null and is skipped.
            if (children != null && depth < MAX_DEPTH) {
                for (File child : children) {
                    walk(child, depth + 1, apks, temps, logs);
                }
            }
        } else if (ApkJunkInfo.matches(file)) {
            apks.add(new ApkJunkInfo(file));
        } else if (TempJunkInfo.matches(file)) {
            temps.add(new TempJunkInfo(file));
        } else if (LogJunkInfo.matches(file)) {
            logs.add(new LogJunkInfo(file));
        }
    }

    private static void addGroup(List<MultiCheckJunkTypeItem> groups, String title, List<BaseJunkInfo> items) {
        if (!items.isEmpty()) {
            groups.add(new MultiCheckJunkTypeItem(title, items));
        }
    }
}
