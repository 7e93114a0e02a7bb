// Stand-in for Google Tag Manager v4's Container (com.google.android.gms.tagmanager): the values of
// a container as a JSON object, key -> value. A missing key reads as 0 or "", and a value that is a
// JSON object or array reads as its JSON text.
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

public class Container {

    private final JSONObject values;
    private final long lastRefreshTime;

    Container(JSONObject values, long lastRefreshTime) {
        this.values = values;
        this.lastRefreshTime = lastRefreshTime;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public long getLong(String key) {
        return values.optLong(key, 0L);
    }

    public String getString(String key) {
        return values.optString(key, "");
    }

    public double getDouble(String key) {
        return values.optDouble(key, 0d);
    }
}
