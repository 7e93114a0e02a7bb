/*
 * Singleton holding the application context and a list of lockable package names. loadLockableApps
 * queries launcher activities and replaces that list. isLocked and setLocked read LockPrefs'
 * stored set on every call, and setLocked writes it back, with nothing cached here. Locked state
 * therefore survives restarts, while the app list has to be loaded again in each process.
 */
package com.pribeno.lock.data.apps.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.pribeno.lock.app.prefs.LockPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The apps that the app lock can lock (every launchable app but this one) and whether each is
 * locked. The list is empty until loadLockableApps has run once.
 */
public class LockManager {

    private static LockManager instance;

    private final Context context;
    private List<String> lockableApps = new ArrayList<>();

    private LockManager(Context context) {
        // Keeps the application context, so the long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized LockManager getInstance(Context context) {
        if (instance == null) {
            instance = new LockManager(context);
        }
        return instance;
    }

    public List<String> getLockableApps() {
        // Returns the field itself; loading assigns a new list rather than changing this one, so a
        // list already handed out stays as it was.
        return lockableApps;
    }

    public void loadLockableApps() {
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String pkg = info.activityInfo.packageName;
            // Skips this app itself, and adds a package with several launcher activities only
            // once.
            if (!pkg.equals(context.getPackageName()) && !apps.contains(pkg)) {
                apps.add(pkg);
            }
        }
        // The new list replaces the old one only after the query is complete.
        lockableApps = apps;
    }

    public boolean isLocked(String packageName) {
        return LockPrefs.getInstance().getLockedApps().contains(packageName);
    }

    public void setLocked(String packageName, boolean locked) {
        // Read, change and write back a fresh copy; e.g. stored {a}, locking b saves {a, b}.
        // Adding a package already there or removing an absent one leaves the set as it was.
        Set<String> lockedApps = LockPrefs.getInstance().getLockedApps();
        if (locked) {
            lockedApps.add(packageName);
        } else {
            lockedApps.remove(packageName);
        }
        LockPrefs.getInstance().setLockedApps(lockedApps);
    }
}
