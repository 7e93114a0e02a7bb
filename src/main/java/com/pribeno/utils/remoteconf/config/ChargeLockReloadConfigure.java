/*
 * Reads the charge-lock reload switch, count and interval from a JSON string obtained from
 * ConfContainerHolderSingleton, caching the parsed object statically. getCurrentConfigure rebuilds
 * only when the fetched string changes and returns a default, disabled instance if no parse has
 * succeeded. Unlike the other configs here, the keys are spelled out in full.
 */
package com.pribeno.utils.remoteconf.config;

import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeLockReloadConfigure {

    private final static String TAG = "ChargeLockReloadConfigure";

    private static ChargeLockReloadConfigure sCurrentConfigure = null;
    private static String sRawConfigure = null;

    private ChargeLockReloadConfigure(String conf) throws JSONException {
        JSONObject conjson = new JSONObject(conf);

        // Any non-zero "enable" turns the feature on. For example, {"enable":1,"maxcount":3} gives
        // enable true, maxCount 3 and interval 0.
        this.enable = conjson.optInt("enable", 0) != 0;
        this.maxCount = conjson.optInt("maxcount", 0);
        this.interval = conjson.optLong("interval", 0);
    }

    private ChargeLockReloadConfigure() {
        this.enable = false;
        this.maxCount = 0;
        this.interval = 0;
    }

    public final boolean enable;
    public final int maxCount;
    public final long interval;

    public synchronized static ChargeLockReloadConfigure getCurrentConfigure() {
        String raw = ConfContainerHolderSingleton.getChargeLockReloadConfig();
        // Re-parses only on the first call or when a non-null fresh string differs from the stored
        // one.
        if(sRawConfigure == null || (raw != null && !sRawConfigure.equals(raw))) {
            // rebuild the configure object
            // only when raw-data [string] has been changed!
            sRawConfigure = raw;
            try {
                sCurrentConfigure = new ChargeLockReloadConfigure(sRawConfigure);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Supplies a disabled default so callers never see null.
        if(sCurrentConfigure == null) {
            sCurrentConfigure = new ChargeLockReloadConfigure();
        }
        return sCurrentConfigure;
    }

}
