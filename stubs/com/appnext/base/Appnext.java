// Stand-in for Appnext's Appnext settings (com.appnext.base): setParam keeps an SDK parameter such
// as "consent".
package com.appnext.base;

import java.util.HashMap;
import java.util.Map;

public final class Appnext {

    private static final Map<String, String> params = new HashMap<>();

    private Appnext() {
    }

    public static void setParam(String key, String value) {
        params.put(key, value);
    }
}
