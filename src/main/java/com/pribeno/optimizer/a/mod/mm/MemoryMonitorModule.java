/*
 * Bridge to AppKiller.MemoryInfoProvider. requestRunningApps starts a scan with a main-looper
 * handler that turns MSG_SCAN_FINISHED into MSG_RUNNING_APPS_LOADED on the caller's handler.
 * getRunningApps reads whatever the provider's last scan left, so callers should read it only
 * after that message.
 */
package com.pribeno.optimizer.a.mod.mm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pribeno.optimizer.app.mod.mm.AppKiller;
import com.pribeno.optimizer.app.mod.mm.RunningAppInfo;

import java.util.List;

/**
 * Loads the running apps for the auto boost and auto saver receivers; the screens those open
 * read the list the scan left.
 */
public class MemoryMonitorModule {

    /**
     * Sent to the requester once the list is loaded.
     */
    public static final int MSG_RUNNING_APPS_LOADED = 12;

    /**
     * Created eagerly and public, so every receiver shares this one instance.
     */
    public static MemoryMonitorModule instance = new MemoryMonitorModule();

    /**
     * Scans the running apps and sends MSG_RUNNING_APPS_LOADED when the list is ready.
     */
    public void requestRunningApps(final Handler handler) {
        // A new relay handler is made for each request; any other message the scan sends is
        // dropped here.
        AppKiller.MemoryInfoProvider.startQuery(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == AppKiller.MemoryInfoProvider.MSG_SCAN_FINISHED) {
                    // Empty message with no payload; the receiver fetches the list through
                    // getRunningApps.
                    handler.sendEmptyMessage(MSG_RUNNING_APPS_LOADED);
                }
            }
        });
    }

    /**
     * The apps found by the last scan.
     */
    public List<RunningAppInfo> getRunningApps() {
        return AppKiller.MemoryInfoProvider.getRunningApps();
    }
}
