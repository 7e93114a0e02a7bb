/*
 * Holds the boost list's chosen apps in one shared instance, so the boost animation can read what
 * the list screen stored.
 */
package com.pribeno.optimizer.app.mod;

import com.pribeno.optimizer.app.mod.mm.RunningAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps chosen on the boost list, handed to the boost animation.
 */
public class RunningAppCache {

    private static final RunningAppCache sInstance = new RunningAppCache();

    private List<RunningAppInfo> apps = new ArrayList<>();

    public static RunningAppCache getInstance() {
        return sInstance;
    }

    public List<RunningAppInfo> getApps() {
        return apps;
    }

    public void setApps(ArrayList<RunningAppInfo> apps) {
        // Keeps the caller's list itself, so later changes to it show through getApps.
        this.apps = apps;
    }
}
