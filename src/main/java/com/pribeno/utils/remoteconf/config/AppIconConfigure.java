/*
 * Turns the app-icon JSON string held by ConfContainerHolderSingleton into an immutable snapshot
 * and caches it in static fields. getCurrentConfigure reads the raw string on every call and
 * rebuilds the snapshot only when that string differs from the one stored last. When nothing has
 * been parsed, it falls back to a default instance with the feature switched off. The parsing
 * constructor maps short JSON keys to fields; dump and toString only report the resulting values.
 */
package com.pribeno.utils.remoteconf.config;

import com.pribeno.utils.log.Logger;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppIconConfigure {
    private final static String TAG = "AppIconConfigure";

    /**
     * Cached snapshot that getCurrentConfigure sets. Once it is non-null it is only ever replaced,
     * never cleared.
     */
    private static AppIconConfigure sCurrentConfigure = null;
    /**
     * Raw string last handed to the parser, compared with the fresh string to decide whether to
     * rebuild. It is stored even when parsing then fails.
     */
    private static String sRawConfigure = null;

    public final boolean enable;
    public final int maxVersionCode;
    public final String[] attributeFilter;
    public final String[] mediaSourceFilter;
    @Override
    public String toString() {
        return "AppIconConfigure{" +
                "enable=" + enable +
                ", maxVersionCode=" + maxVersionCode +
                ", attributeFilter=" + Arrays.toString(attributeFilter) +
                ", mediaSourceFilter=" + Arrays.toString(mediaSourceFilter) +
                '}';
    }

    private AppIconConfigure(String conf) throws JSONException {
        JSONObject conjson = new JSONObject(conf);

        // app header icon
        this.enable = conjson.optInt("e", 0) != 0;
        // A missing "mv" gives -1, the same value the default constructor uses.
        this.maxVersionCode = conjson.optInt("mv", -1);

        // attribute filter
        JSONArray attrConf = conjson.optJSONArray("attr");
        Logger.log(TAG,"ATTR:" + attrConf);
        // An absent key, a non-array value and an empty array all give null rather than an empty
        // array, so readers must null-check. Entries use a null fallback, so a single element can
        // also be null.
        if(attrConf != null && attrConf.length() > 0) {
            this.attributeFilter = new String[attrConf.length()];
            for (int n = 0; n < attrConf.length(); n++) {
                this.attributeFilter[n] = attrConf.optString(n, null);
            }
        } else {
            this.attributeFilter = null;
        }

        // media source filter
        JSONArray mediaSrcConf = conjson.optJSONArray("ms");
        if(mediaSrcConf != null && mediaSrcConf.length() > 0) {
            this.mediaSourceFilter = new String[mediaSrcConf.length()];
            for (int n = 0; n < mediaSrcConf.length(); n++) {
                this.mediaSourceFilter[n] = mediaSrcConf.optString(n, null);
            }
        } else {
            this.mediaSourceFilter = null;
        }
    }

    private AppIconConfigure() {
        this.enable = false;
        this.maxVersionCode = -1;
        this.attributeFilter = null;
        this.mediaSourceFilter = null;
    }

    public synchronized static AppIconConfigure getCurrentConfigure() {
        String raw = ConfContainerHolderSingleton.getAppIconConfig();
        // Rebuilds when nothing is stored yet or the string has changed. A null fresh string after
        // a good one keeps the old snapshot. Example: stored {"e":1} and fresh {"e":0} yield a new
        // instance with enable false.
        if(sRawConfigure == null || (raw != null && !sRawConfigure.equals(raw))) {
            // rebuild the configure object
            // only when raw-data [string] has been changed!
            sRawConfigure = raw;
            try {
                sCurrentConfigure = new AppIconConfigure(sRawConfigure);
                Logger.log(TAG, "AppIconConfigure ---" + sCurrentConfigure.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Guarantees a non-null return. The default instance is cached, and the next successful
        // parse replaces it.
        if (sCurrentConfigure == null) {
            sCurrentConfigure = new AppIconConfigure();
        }
        return sCurrentConfigure;
    }

    public void dump() {
        Logger.log(TAG, "dump enable:" + this.enable + ", maxVersionCode:" + this.maxVersionCode);
        if(this.attributeFilter != null) {
            for (String attr : this.attributeFilter) {
                Logger.log(TAG, "attr:" + attr);
            }
        }
        if(this.mediaSourceFilter != null) {
            for (String ms : this.mediaSourceFilter) {
                Logger.log(TAG, "media source:" + ms);
            }
        }
    }
}
