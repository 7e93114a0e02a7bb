/*
 * Gives one shared access point to the device memory info kept by AppKiller.MemoryInfoProvider,
 * and defines the event that its refresh posts on the EventBus each time it reads that info.
 */
package com.pribeno.optimizer.app.mod;

import android.app.ActivityManager;

import com.pribeno.optimizer.app.mod.mm.AppKiller;

/**
 * The memory state that the home screen and its colours follow.
 */
public class ModuleEvents {

    private static final ModuleEvents sInstance = new ModuleEvents();

    public static ModuleEvents getInstance() {
        return sInstance;
    }

    public ActivityManager.MemoryInfo getState() {
        // Reads the memory info on the first call, then returns the last refreshed one.
        return AppKiller.MemoryInfoProvider.getMemoryInfo();
    }

    /**
     * Posted each time the memory info is read again.
     */
    public static class ThemeChangedEvent {
        public final ActivityManager.MemoryInfo memoryInfo;

        public ThemeChangedEvent(ActivityManager.MemoryInfo memoryInfo) {
            this.memoryInfo = memoryInfo;
        }
    }
}
