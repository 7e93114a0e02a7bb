// Stand-in for Google Analytics (com.google.android.gms.analytics, not served by Maven Central):
// only what the app calls. Hits sent by its trackers are kept in memory; nothing goes to a network.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    final List<Map<String, String>> hits = new ArrayList<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /** Every hit sent so far, oldest first. */
    public List<Map<String, String>> getHits() {
        return hits;
    }
}
