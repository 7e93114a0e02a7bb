/*
 * Builds Tag Manager container holders for tests from the default container in res/raw, with one
 * key changed. with parses that JSON, overrides the key and wraps the result in a fresh Container.
 * withAds composes an ad slot's config and passes it to with as a string.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.pribeno.optimizer.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Test helper: a holder of the container the app ships (res/raw) with one key set otherwise.
 */
public final class ShippedContainer {

    public static ContainerHolder with(Context context, String key, Object value) throws Exception {
        try (InputStream in = context.getResources().openRawResource(R.raw.gtm_default_container)) {
            // The \A delimiter makes Scanner return the whole stream as one token, so this reads
            // the entire file.
            JSONObject values = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            // put replaces an existing key, so the shipped value for that key is dropped.
            values.put(key, value);
            return new ContainerHolder(TagManager.getInstance(context), R.raw.gtm_default_container,
                    new Container(values, System.currentTimeMillis()));
        }
    }

    /** The shipped container with one native ad slot served by the given network. */
    public static ContainerHolder withAds(Context context, String slot, String sdk) throws Exception {
        // The pid is the network and the slot joined by a dash, e.g. "fb" and "home" give
        // "fb-home". A ctr of 0, used as the chance in AdUtils.isHighCtr, never hits.
        JSONObject pid = new JSONObject().put("sdk", sdk).put("pid", sdk + "-" + slot).put("ctr", 0);
        // The slot is stored as a JSON string, not a nested object: one network in seq mode, a
        // maxcount of 20 and a percent of 100.
        return with(context, slot, new JSONObject().put("name", slot).put("mode", "seq")
                .put("pids", new JSONArray().put(pid)).put("maxcount", 20).put("percent", 100).toString());
    }
}
