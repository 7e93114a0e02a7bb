// Stand-in for Umeng's MobclickAgent (com.umeng.analytics, not served by Maven Central): only what
// the app calls. Events and page sessions are kept in memory; nothing goes to a network.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    private static final List<Map<String, String>> events = new ArrayList<>();
    private static EScenarioType scenarioType;
    private static int resumedPages;

    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }

    public static synchronized void onResume(Context context) {
        resumedPages++;
    }

    public static synchronized void onPause(Context context) {
        resumedPages--;
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, new HashMap<String, String>());
    }

    /** Keeps the event as its attributes plus "id" = eventId. */
    public static synchronized void onEvent(Context context, String eventId, Map<String, String> attrs) {
        Map<String, String> event = new HashMap<>(attrs);
        event.put("id", eventId);
        events.add(event);
    }

    /**
     * This exists only in this stub; Umeng's agent has no way to read events back.
     */
    public static synchronized List<Map<String, String>> getEvents() {
        return new ArrayList<>(events);
    }
}
