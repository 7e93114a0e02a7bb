/*
 * Wraps one AppSelectionManager for the whole process. getInstance builds it once from the first
 * context passed in. Every method passes straight to that manager, so the pending list is always
 * whatever the manager reports as selected.
 */
package com.pribeno.optimizer.app.mod.uninstall;

import android.content.Context;

import com.pribeno.optimizer.clean.mod.apps.AppSelectionManager;

import java.util.ArrayList;

/**
 * The app manager's pending uninstalls: the ticked apps, first ticked first. Each uninstall
 * result takes its app off the list.
 */
public class UninstallHelper {
    /**
     * Created lazily inside the synchronized getInstance, so two threads cannot build two helpers;
     * any context passed after the first is ignored.
     */
    private static UninstallHelper instance;

    private final AppSelectionManager selection;

    private UninstallHelper(Context context) {
        selection = AppSelectionManager.getInstance(context);
    }

    public static synchronized UninstallHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UninstallHelper(context);
        }
        return instance;
    }

    public ArrayList<String> getPendingPackages() {
        return selection.getSelectedPackages();
    }

    /** The app is gone: its rows leave the lists. */
    public void markUninstalled(String packageName) {
        selection.notifyPackageRemoved(packageName);
    }

    /** The app stays installed and is no longer ticked. */
    public void markNotUninstalled(String packageName) {
        selection.unselect(packageName);
    }

    /** Unticks whatever is still pending. */
    public void release() {
        // Each pending package is unticked in turn; if the list is empty, nothing happens.
        for (String packageName : getPendingPackages()) {
            selection.unselect(packageName);
        }
    }
}
