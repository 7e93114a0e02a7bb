/*
 * Parses a JSON string into ad placement settings: a name, a mode, a list of per-SDK placement ids
 * with counters, a maximum count and a percent. parse fills the object field by field and logs
 * each value. It returns null rather than a partial object when the input is empty, has no pids or
 * fails to parse. hasSdk then reports whether any parsed placement belongs to a given SDK.
 */
package com.pribeno.utils.ads;

import android.text.TextUtils;

import com.pribeno.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeConfig {
    public String name;
    public String mode;
    /**
     * Starts empty and is filled only by parse, in the order the entries appear in the JSON array.
     */
    public List<NativePid> pids = new ArrayList<NativePid>();
    public int maxCount;
    public int percent;

    public static class NativePid{
        public String sdk;
        public String pid;
        public int counter;

        @Override
        public String toString() {
            return "NativePID{" +
                    "sdk='" + sdk + '\'' +
                    ", pid='" + pid + '\'' +
                    ", ctr=" + counter +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "NativeConfig{" +
                "name='" + name + '\'' +
                ", mode='" + mode + '\'' +
                ", pids=" + pids +
                ", maxCount=" + maxCount +
                ", percent=" + percent +
                '}';
    }

    /**
     * For example, {"name":"home","pids":[{"sdk":"admob","pid":"p1","ctr":2}],"maxcount":3} gives
     * name home, one pid with counter 2, maxCount 3 and percent 0. Mode becomes "" because
     * optString returns an empty string for a missing key.
     */
    public static NativeConfig parse(String config){
        if(config==null || config.equals("")){
            return null;
        }
        NativeConfig nativeConfig = new NativeConfig();
        try {
            JSONObject jo = new JSONObject(config);

            nativeConfig.name = jo.optString("name");
            Logger.log("NativeConfig","name = "+nativeConfig.name);

            nativeConfig.mode = jo.optString("mode");
            Logger.log("NativeConfig","mode = "+nativeConfig.mode);

            JSONArray ja = jo.optJSONArray("pids");
            // A config with no placements counts as unusable, so callers get null instead of an
            // object with an empty list.
            if (ja==null || ja.length()==0){
                return null;
            }

            for (int i=0;i<ja.length();i++){
                NativePid pid = new NativePid();
                // getJSONObject throws for an element that is not an object, so the catch below
                // makes the whole parse return null.
                pid.sdk  = ja.getJSONObject(i).optString("sdk");
                Logger.log("NativeConfig","pid.sdk = "+pid.sdk);

                pid.pid = ja.getJSONObject(i).optString("pid");
                Logger.log("NativeConfig","pid.pid = "+pid.pid);

                pid.counter = ja.getJSONObject(i).optInt("ctr");
                Logger.log("NativeConfig","pid.ctr = "+pid.counter);

                nativeConfig.pids.add(pid);

            }

            nativeConfig.maxCount = jo.optInt("maxcount");
            Logger.log("NativeConfig","maxCount = "+nativeConfig.maxCount);

            nativeConfig.percent = jo.optInt("percent");
            Logger.log("NativeConfig","percent = "+nativeConfig.percent);

            return nativeConfig;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Compares sdk exactly, case included, against each entry and skips null entries; a null or
     * empty sdk is always false.
     */
    public boolean hasSdk(String sdk){
        if (pids==null || TextUtils.isEmpty(sdk)){
            return false;
        }
        for (int i=0;i<pids.size();i++){
            NativePid pid = pids.get(i);
            if (pid!=null && sdk.equals(pid.sdk)){
                return true;
            }
        }
        return false;
    }
}
