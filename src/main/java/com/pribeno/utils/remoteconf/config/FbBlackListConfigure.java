/*
 * Parses the Facebook block-list JSON string from ConfContainerHolderSingleton into an immutable
 * object holding an on/off flag and two string filters, and caches it. getCurrentConfigure
 * rebuilds the object only when the fetched string changes and otherwise hands back the cached
 * one. It falls back to an all-off default instance when nothing has been parsed. Parse failures
 * are written to the log rather than printed.
 */
package com.pribeno.utils.remoteconf.config;

import com.pribeno.utils.log.Logger;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbBlackListConfigure {
    private final static String TAG = "FbBlackListConfigure";

    /**
     * Snapshot served to every caller. It is only ever replaced, never reset to null.
     */
    private static FbBlackListConfigure sCurrentConfigure = null;
    /**
     * Last raw string parsed or attempted. Comparing it with the fresh string decides whether a
     * rebuild is needed.
     */
    private static String sRawConfigure = null;

    public final boolean enable;
    public final String[] countryCodeFilter;
    public final String[] mediaSourceFilter;
    @Override
    public String toString() {
        return "FbBlackListConfigure{" +
                "enable=" + enable +
                ", countryCodeFilter=" + Arrays.toString(countryCodeFilter) +
                ", mediaSourceFilter=" + Arrays.toString(mediaSourceFilter) +
                '}';
    }

    private FbBlackListConfigure(String conf) throws JSONException {
        JSONObject conjson = new JSONObject(conf);

        // fb black list
        this.enable = conjson.optInt("e", 0) != 0;


        // countryCode filter
        JSONArray countryCodeConf = conjson.optJSONArray("countryCode");
        Logger.log(TAG,"countryCode:" + countryCodeConf);
        // No "countryCode" key, a non-array value, or an empty array all produce null. Consumers
        // must treat null as "no filter" and null-check before iterating.
        if(countryCodeConf != null && countryCodeConf.length() > 0) {
            this.countryCodeFilter = new String[countryCodeConf.length()];
            for (int n = 0; n < countryCodeConf.length(); n++) {
                this.countryCodeFilter[n] = countryCodeConf.optString(n, null);
            }
        } else {
            this.countryCodeFilter = null;
        }

        // media source filter
        JSONArray mediaSrcConf = conjson.optJSONArray("ms");
        // The same null-for-empty rule applies to "ms". Individual entries may also be null.
        if(mediaSrcConf != null && mediaSrcConf.length() > 0) {
            this.mediaSourceFilter = new String[mediaSrcConf.length()];
            for (int n = 0; n < mediaSrcConf.length(); n++) {
                this.mediaSourceFilter[n] = mediaSrcConf.optString(n, null);
            }
        } else {
            this.mediaSourceFilter = null;
        }
    }

    private FbBlackListConfigure() {
        this.enable = false;
        this.countryCodeFilter = null;
        this.mediaSourceFilter = null;
    }

    public synchronized static FbBlackListConfigure getCurrentConfigure() {
        String raw = ConfContainerHolderSingleton.getFbBlackListConfig();
        // Parses on the first call and on any change to a non-null fresh string. A fresh null
        // keeps the previous snapshot.
        if(sRawConfigure == null || (raw != null && !sRawConfigure.equals(raw))) {
            // rebuild the configure object
            // only when raw-data [string] has been changed!
            sRawConfigure = raw;
            try {
                sCurrentConfigure = new FbBlackListConfigure(sRawConfigure);
                Logger.log(TAG, "FbBlackListConfigure ---" + sCurrentConfigure.toString());
            } catch (Exception e) {
                // The previous snapshot survives a bad string, and that string is not retried
                // until it changes.
                Logger.log(TAG, "Exception " + e.toString());
            }
        }

        // Guarantees a non-null result.
        if (sCurrentConfigure == null) {
            sCurrentConfigure = new FbBlackListConfigure();
        }
        return sCurrentConfigure;
    }

}
