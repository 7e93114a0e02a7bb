/*
 * Turns the floating-window JSON string from ConfContainerHolderSingleton into an immutable,
 * statically cached object. getCurrentConfigure re-parses only when the fetched string changes,
 * falling back to a disabled default. enableFloatingWindow combines the configured flag with the
 * device's Android version, so the remote switch alone does not decide the outcome. dump and
 * toString report the parsed values for logging.
 */
package com.pribeno.utils.remoteconf.config;

import android.os.Build;

import com.pribeno.utils.log.Logger;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatingWindowConfigure {
    private final static String TAG = "FloatingWindowConfigure";

    /**
     * Cached snapshot shared by getCurrentConfigure and enableFloatingWindow.
     */
    private static FloatingWindowConfigure sCurrentConfigure = null;
    /**
     * Last raw string handed to the parser. It drives the change check in getCurrentConfigure.
     */
    private static String sRawConfigure = null;

    public final boolean enable;
    public final int maxVersionCode;
    public final String[] attributeFilter;
    public final String[] mediaSourceFilter;
    @Override
    public String toString() {
        return "FloatingWindowConfigure{" +
                "enable=" + enable +
                ", maxVersionCode=" + maxVersionCode +
                ", attributeFilter=" + Arrays.toString(attributeFilter) +
                ", mediaSourceFilter=" + Arrays.toString(mediaSourceFilter) +
                '}';
    }

    private FloatingWindowConfigure(String conf) throws JSONException {
        JSONObject conjson = new JSONObject(conf);

        // floating window
        this.enable = conjson.optInt("e", 0) != 0;
        // A missing "mv" yields -1, matching the default constructor.
        this.maxVersionCode = conjson.optInt("mv", -1);

        // attribute filter
        JSONArray attrConf = conjson.optJSONArray("attr");
        Logger.log(TAG,"ATTR:" + attrConf);
        // Empty, absent or non-array "attr" leaves the field null instead of an empty array.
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
        // Same null-for-empty rule for "ms". Elements use a null fallback.
        if(mediaSrcConf != null && mediaSrcConf.length() > 0) {
            this.mediaSourceFilter = new String[mediaSrcConf.length()];
            for (int n = 0; n < mediaSrcConf.length(); n++) {
                this.mediaSourceFilter[n] = mediaSrcConf.optString(n, null);
            }
        } else {
            this.mediaSourceFilter = null;
        }
    }

    private FloatingWindowConfigure() {
        this.enable = false;
        this.maxVersionCode = -1;
        this.attributeFilter = null;
        this.mediaSourceFilter = null;
    }

    /**
     * Returns true only when the config enables the feature and the device runs below API 25
     * (N_MR1). For example, enable true on API 24 gives true, but on API 25 it gives false. The
     * method is synchronized on the class, like getCurrentConfigure, so the nested calls re-enter
     * the same lock.
     */
    public synchronized static boolean enableFloatingWindow() {
        FloatingWindowConfigure configure = getCurrentConfigure();
        if(configure != null){
            return getCurrentConfigure().enable && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1;
        }else {
            return false;

        }
    }

    public synchronized static FloatingWindowConfigure getCurrentConfigure() {
        String raw = ConfContainerHolderSingleton.getFloatingWindowConfig();
        // Parses on the first call and whenever a non-null fresh string differs from the stored
        // one.
        if(sRawConfigure == null || (raw != null && !sRawConfigure.equals(raw))) {
            // rebuild the configure object
            // only when raw-data [string] has been changed!
            sRawConfigure = raw;
            try {
                sCurrentConfigure = new FloatingWindowConfigure(sRawConfigure);
                Logger.log(TAG, "FloatingWindowConfigure ---" + sCurrentConfigure.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Ensures a non-null return, using a cached disabled default.
        if (sCurrentConfigure == null) {
            sCurrentConfigure = new FloatingWindowConfigure();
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
