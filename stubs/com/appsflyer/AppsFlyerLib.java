// Stand-in for AppsFlyer's AppsFlyerLib (com.appsflyer, not served by Maven Central): only what the
// app calls. Tracking starts with the dev key; in-app events are kept in memory, no network. With no
// install referrer to read, the attribution handed to the conversion listener is an organic install.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    private final List<Map<String, Object>> events = new ArrayList<>();
    private String devKey;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
    }

    public void startTracking(Application application, String devKey) {
        this.devKey = devKey;
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> data = new HashMap<>();
                    data.put("af_status", "Organic");
                    listener.onInstallConversionDataLoaded(data);
                }
            });
        }
    }

    /** Keeps the event as its values plus "af_event" = eventName. */
    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> event = new HashMap<>(eventValues);
        event.put("af_event", eventName);
        events.add(event);
    }

    /**
     * This method is not part of the real AppsFlyerLib; it returns a copy of the kept events,
     * oldest first.
     */
    public synchronized List<Map<String, Object>> getEvents() {
        return new ArrayList<>(events);
    }
}
