/*
 * Parses the force-update JSON string from ConfContainerHolderSingleton into an object holding an
 * on/off flag, a package name and a utm string, cached in static fields. getCurrentConfigure
 * fetches the string each call, rebuilds only when it changes, and falls back to a default
 * instance if no parse has succeeded. Unlike the other configs, the fields are public and not
 * final.
 */
package com.pribeno.utils.remoteconf.config;

import com.pribeno.utils.log.Logger;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class ForceUpdateConfigure {
    private final static String TAG = "ForceUpdateConfigure";

    private static ForceUpdateConfigure sCurrentConfigure = null;
    private static String sRawConfigure = null;

    /**
     * The initial values repeat the no-arg constructor's defaults and the optString fallbacks in
     * the parsing constructor. Keep all three in sync.
     */
    public boolean enable = false;
    public String packageName = "";
    public String utm = "SC";

    private ForceUpdateConfigure(String conf) throws JSONException {
        JSONObject conjson = new JSONObject(conf);

        // force update
        this.enable = conjson.optInt("enable", 0) != 0;
        // Missing keys fall back to the same defaults as the field initializers. For example,
        // {"enable":1} gives enable true, packageName "" and utm "SC".
        this.packageName = conjson.optString("packageName", "");
        this.utm = conjson.optString("utm", "SC");
        Logger.log(TAG, "packageName:" + this.packageName + " utm:" + this.utm);
    }

    private ForceUpdateConfigure() {
        this.enable = false;
        this.packageName = "";
        this.utm = "SC";
    }

    public synchronized static ForceUpdateConfigure getCurrentConfigure() {
        String raw = ConfContainerHolderSingleton.getForceUpdateConfig();
        // Parses on the first call and whenever a non-null fresh string differs from the one
        // stored.
        if(sRawConfigure == null || (raw != null && !sRawConfigure.equals(raw))) {
            // rebuild the configure object
            // only when raw-data [string] has been changed!
            sRawConfigure = raw;
            try {
                sCurrentConfigure = new ForceUpdateConfigure(sRawConfigure);
                Logger.log(TAG, "ForceUpdateConfigure ---" + sCurrentConfigure.toString());
            } catch (Exception e) {
                // The earlier snapshot is kept. The failing string is already stored, so it is not
                // retried until the source changes.
                Logger.log(TAG, "ForceUpdateConfigure ---" + e.toString());
            }
        }

        // Guarantees callers a non-null instance.
        if(sCurrentConfigure == null) {
            sCurrentConfigure = new ForceUpdateConfigure();
        }
        return sCurrentConfigure;
    }
}
