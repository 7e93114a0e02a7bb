/*
 * Holds the auto-boost settings parsed from a JSON string supplied by
 * ConfContainerHolderSingleton, cached in static fields. Each call to getCurrentConfigure fetches
 * the string, re-parses it only when it differs from the cached raw copy, and otherwise returns
 * the existing instance. An all-defaults instance covers the case where no parse has succeeded
 * yet. dump writes every field to the log.
 */
package com.pribeno.utils.remoteconf.config;

import com.pribeno.utils.log.Logger;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoBoostConfigure {
    private final static String TAG = "AutoBoostConfigure";

    /**
     * Shared snapshot returned to all callers. Access goes through the synchronized
     * getCurrentConfigure.
     */
    private static AutoBoostConfigure sCurrentConfigure = null;
    /**
     * Last raw string passed to the parser. It decides whether the next call needs a rebuild.
     */
    private static String sRawConfigure = null;

    public final boolean enable;
    public final int maxCount;
    public final long interval;
    public final int ramShreshold;
    public final int maxVersionCode;
    public final String[] attributeFilter;
    public final String[] mediaSourceFilter;

    private AutoBoostConfigure(String conf) throws JSONException {
        JSONObject conjson = new JSONObject(conf);

        // auto boost
        this.enable = conjson.optInt("e", 0) != 0;
        // Missing numeric keys fall back to 0, except "rs", which falls back to 75 and "mv", which
        // falls back to -1. These match the no-arg constructor, so a sparse config and no config
        // agree. For example, {"e":1} gives enable true, maxCount 0, interval 0, ramShreshold 75.
        this.maxCount = conjson.optInt("mc", 0);
        this.interval = conjson.optLong("i", 0);
        this.ramShreshold = conjson.optInt("rs", 75);
        this.maxVersionCode = conjson.optInt("mv", -1);

        // attribute filter
        JSONArray attrConf = conjson.optJSONArray("attr");
        // Null, not an empty array, stands for "no filter" here, whether the key is absent, not an
        // array, or an empty array.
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

    private AutoBoostConfigure() {
        this.enable = false;
        this.maxCount = 0;
        this.interval = 0;
        // Keep these defaults equal to the optInt/optLong fallbacks in the parsing constructor.
        this.ramShreshold = 75;
        this.maxVersionCode = -1;
        this.attributeFilter = null;
        this.mediaSourceFilter = null;
    }

    public synchronized static AutoBoostConfigure getCurrentConfigure() {
        String raw = ConfContainerHolderSingleton.getAutoBoostConfigure();
        // The first call always parses, since sRawConfigure starts null. Later calls parse only
        // when a non-null fresh string differs from the cached one.
        if(sRawConfigure == null || (raw != null && !sRawConfigure.equals(raw))) {
            // rebuild the configure object
            // only when raw-data [string] has been changed!
            sRawConfigure = raw;
            try {
                sCurrentConfigure = new AutoBoostConfigure(sRawConfigure);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Ensures callers never get null, even when the very first parse throws.
        if(sCurrentConfigure == null) {
            sCurrentConfigure = new AutoBoostConfigure();
        }
        return sCurrentConfigure;
    }

    public void dump() {
        Logger.log(TAG, "dump enable:" + this.enable + ", maxCount:" + this.maxCount
            + ", interval:" + this.interval + ", ramShreshold:" + this.ramShreshold
            + ", maxVersionCode:" + this.maxVersionCode);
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
