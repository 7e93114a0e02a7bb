// Stand-in for Google Tag Manager v4's TagManager (com.google.android.gms.tagmanager): only what the
// app calls. There is no server, so both loads give the default container: the JSON object
// (key -> value) in the raw resource the app hands in. A resource that can't be read or parsed
// gives a failed holder.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class TagManager {

    private final Context context;

    private TagManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns a new instance each call; the SDK's getInstance returns one shared TagManager.
     */
    public static TagManager getInstance(Context context) {
        return new TagManager(context);
    }

    /**
     * The container id is ignored and the load runs synchronously; the SDK loads asynchronously by
     * that id.
     */
    public PendingResult<ContainerHolder> loadContainerDefaultOnly(String containerId, int defaultContainerResourceId) {
        return new PendingResult<>(new ContainerHolder(this, defaultContainerResourceId, load(defaultContainerResourceId)));
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        return loadContainerDefaultOnly(containerId, defaultContainerResourceId);
    }

    Container load(int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new Container(new JSONObject(out.toString("UTF-8")), System.currentTimeMillis());
        } catch (Exception e) {
            return null;
        }
    }
}
