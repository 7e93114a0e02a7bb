package com.google.android.gms.tagmanager;

import android.content.Context;

import com.pribeno.optimizer.R;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Test helper: a holder of the container the app ships (res/raw) with one key set otherwise.
 */
public final class ShippedContainer {

    public static ContainerHolder with(Context context, String key, Object value) throws Exception {
        try (InputStream in = context.getResources().openRawResource(R.raw.gtm_default_container)) {
            JSONObject values = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            values.put(key, value);
            return new ContainerHolder(TagManager.getInstance(context), R.raw.gtm_default_container,
                    new Container(values, System.currentTimeMillis()));
        }
    }
}
