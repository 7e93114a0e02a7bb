/*
 * Singleton over the "lock_prefs" shared preferences, created lazily from LitePalApplication's
 * context, so that context must be available before the first getInstance. It keeps the password,
 * the first-lock flag that setPassword clears in the same edit, and the set of locked package
 * names.
 */
package com.pribeno.lock.app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.litepal.LitePalApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The app lock's preferences. "is_lock" stays true until a password is set: the lock icon then
 * opens the lock screen directly (to set one); afterwards the password is asked first.
 */
public class LockPrefs {

    private static final String KEY_FIRST_LOCK = "is_lock";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_LOCKED_APPS = "locked_apps";
    private static LockPrefs instance;

    private final SharedPreferences prefs;

    private LockPrefs(Context context) {
        prefs = context.getSharedPreferences("lock_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized LockPrefs getInstance() {
        if (instance == null) {
            instance = new LockPrefs(LitePalApplication.getContext());
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /** Whether the app lock is set up, that is a password is set. */
    public boolean isLockEnabled() {
        // The flag defaults to true, so a fresh install reads as not enabled until setPassword
        // runs.
        return !getBoolean(KEY_FIRST_LOCK, true);
    }

    public void setPassword(String password) {
        // Both values go in one edit, so the password and the cleared flag are saved together.
        prefs.edit().putString(KEY_PASSWORD, password).putBoolean(KEY_FIRST_LOCK, false).apply();
    }

    public boolean checkPassword(String password) {
        // The argument must not be null; with no stored password the comparison is against null
        // and fails.
        return password.equals(prefs.getString(KEY_PASSWORD, null));
    }

    public Set<String> getLockedApps() {
        // Returns a copy, so callers such as LockManager.setLocked can change it without touching
        // the set the preferences hold.
        return new HashSet<>(prefs.getStringSet(KEY_LOCKED_APPS, new HashSet<String>()));
    }

    public void setLockedApps(Set<String> packages) {
        prefs.edit().putStringSet(KEY_LOCKED_APPS, packages).apply();
    }
}
