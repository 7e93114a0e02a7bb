package com.pribeno.optimizer.a.mod.mm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pribeno.optimizer.app.mod.mm.AppKiller;
import com.pribeno.optimizer.app.mod.mm.RunningAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the running apps for the auto boost and auto saver receivers and keeps them for the
 * screens those open.
 */
public class MemoryMonitorModule {

    /**
     * Sent to the requester once the list is loaded.
     */
    private static final int MSG_RUNNING_APPS_LOADED = 12;

    public static MemoryMonitorModule instance = new MemoryMonitorModule();

    private final List<RunningAppInfo> runningApps = new ArrayList<>();

    /**
     * Scans the running apps and sends 12 to the handler when the list is ready.
     */
    public void requestRunningApps(final Handler handler) {
        AppKiller.MemoryInfoProvider.startQuery(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // scan started
                    case 0:
                        runningApps.clear();
                        break;
                    // one app
                    case 1:
                        runningApps.add((RunningAppInfo) msg.obj);
                        break;
                    // scan finished
                    case 2:
                        handler.sendEmptyMessage(MSG_RUNNING_APPS_LOADED);
                        break;
                }
            }
        });
    }

    public List<RunningAppInfo> getRunningApps() {
        return runningApps;
    }
}
