/*
 * Parses the battery-saver JSON string from ConfContainerHolderSingleton into a read-only object
 * and keeps it in a static cache. getCurrentConfigure compares the freshly fetched string with the
 * last one it saw and constructs a new object only on a change. A default instance with everything
 * off is substituted when no parse has succeeded. dump logs the values, including each filter
 * entry.
 */
package com.pribeno.utils.remoteconf.config;

import com.pribeno.utils.log.Logger;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatterySaverConfigure {
    private final static String TAG = "BatterySaverConfigure";

    /**
     * Current snapshot shared across callers. It is replaced only inside getCurrentConfigure.
     */
    private static BatterySaverConfigure sCurrentConfigure = null;
    /**
     * Copy of the string last parsed, or tried. A change in it triggers a rebuild.
     */
    private static String sRawConfigure = null;

    public final boolean enable;
    public final int maxCount;
    public final long interval;
    public final int maxVersionCode;
    public final String[] attributeFilter;
    public final String[] mediaSourceFilter;

    private BatterySaverConfigure(String conf) throws JSONException {
        JSONObject conjson = new JSONObject(conf);

        // battery saver
        this.enable = conjson.optInt("e", 0) != 0;
        // The keys "mc" and "i" default to 0 and "mv" defaults to -1. These are the same values as
        // the no-arg constructor. interval is read as a long, so values beyond int range survive.
        this.maxCount = conjson.optInt("mc", 0);
        this.interval = conjson.optLong("i", 0);
        this.maxVersionCode = conjson.optInt("mv", -1);

        // attribute filter
        JSONArray attrConf = conjson.optJSONArray("attr");
        // Missing, non-array or empty "attr" leaves the field null. Otherwise each slot takes the
        // element as a string, or null for a missing entry.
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

    private BatterySaverConfigure() {
        this.enable = false;
        this.maxCount = 0;
        this.interval = 0;
        this.maxVersionCode = -1;
        this.attributeFilter = null;
        this.mediaSourceFilter = null;
    }

    public synchronized static BatterySaverConfigure getCurrentConfigure() {
        String raw = ConfContainerHolderSingleton.getBatterySaverConfig();
        // Parses on the first call and whenever a non-null fresh string differs from the stored
        // one. A fresh null keeps whatever was parsed before.
        if(sRawConfigure == null || (raw != null && !sRawConfigure.equals(raw))) {
            // revise and refresh feature-battery-saver configure object
            // only when raw-data [string] has been changed!
            sRawConfigure = raw;
            try {
                sCurrentConfigure = new BatterySaverConfigure(sRawConfigure);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The fallback object is created once and cached until a later successful parse replaces
        // it.
        if(sCurrentConfigure == null) {
            sCurrentConfigure = new BatterySaverConfigure();
        }
        return sCurrentConfigure;
    }

    public void dump() {
        Logger.log(TAG, "dump enable:" + this.enable + ", maxCount:" + this.maxCount
            + ", interval:" + this.interval + ", maxVersionCode:" + this.maxVersionCode);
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
