// Stand-in for AppsFlyer's AppsFlyerLib (com.appsflyer, not served by Maven Central): only what the
// app calls. Tracking starts with the dev key; in-app events are kept in memory, no network.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    private final List<Map<String, Object>> events = new ArrayList<>();
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void startTracking(Application application, String devKey) {
        this.devKey = devKey;
    }

    /** Keeps the event as its values plus "af_event" = eventName. */
    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> event = new HashMap<>(eventValues);
        event.put("af_event", eventName);
        events.add(event);
    }

    public synchronized List<Map<String, Object>> getEvents() {
        return new ArrayList<>(events);
    }
}
