/*
 * Singleton that holds the ticked package names in tick order, plus the listeners of the lists
 * that show them. select and unselect notify listeners only when the set really changes. Install
 * and removal events come in through notifyPackageAdded and notifyPackageRemoved from outside, and
 * a removal also unticks the app.
 */
package com.pribeno.optimizer.clean.mod.apps;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The apps ticked in the app manager, in the order they were ticked, and the lists that show
 * them: each listener hears of a tick change (updated) and of an app installed or removed.
 */
public class AppSelectionManager {
    private static AppSelectionManager instance;

    /**
     * Duplicates are ignored and the order of first ticking is kept, which getSelectedPackages
     * returns.
     */
    private final LinkedHashSet<String> selected = new LinkedHashSet<>();
    /**
     * Copy-on-write lets a listener add or remove listeners during a notification; each loop works
     * on a snapshot.
     */
    private final CopyOnWriteArraySet<OnPackageChangedListener> listeners = new CopyOnWriteArraySet<>();

    public static synchronized AppSelectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppSelectionManager();
        }
        return instance;
    }

    public boolean isSelected(String packageName) {
        return selected.contains(packageName);
    }

    public void select(String packageName) {
        // add returns false for a package already ticked, so ticking it again sends no event.
        if (selected.add(packageName)) {
            for (OnPackageChangedListener listener : listeners) {
                listener.onPackageUpdated(packageName);
            }
        }
    }

    public void unselect(String packageName) {
        if (selected.remove(packageName)) {
            for (OnPackageChangedListener listener : listeners) {
                listener.onPackageUpdated(packageName);
            }
        }
    }

    public ArrayList<String> getSelectedPackages() {
        // A new list, so callers cannot change the selection through it.
        return new ArrayList<>(selected);
    }

    public void notifyPackageAdded(String packageName) {
        for (OnPackageChangedListener listener : listeners) {
            listener.onPackageAdded(packageName);
        }
    }

    /** A removed app is no longer ticked. */
    public void notifyPackageRemoved(String packageName) {
        // Removed before the listeners run, so they already see the app unticked; this sends no
        // onPackageUpdated.
        selected.remove(packageName);
        for (OnPackageChangedListener listener : listeners) {
            listener.onPackageRemoved(packageName);
        }
    }

    public void addListener(OnPackageChangedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnPackageChangedListener listener) {
        listeners.remove(listener);
    }

    public interface OnPackageChangedListener {
        void onPackageUpdated(String packageName);

        void onPackageAdded(String packageName);

        void onPackageRemoved(String packageName);
    }
}
