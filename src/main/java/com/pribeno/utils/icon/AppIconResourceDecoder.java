/*
 * Glide decoder that turns an installed app's ApplicationInfo into its icon Drawable through the
 * PackageManager. Decoding happens on the thread Glide calls it on, and that thread is logged. The
 * returned resource reports a byte size for Glide's memory accounting and never recycles the
 * drawable.
 */
package com.pribeno.utils.icon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.drawable.DrawableResource;
import com.bumptech.glide.util.Util;

import java.io.IOException;

public class AppIconResourceDecoder implements ResourceDecoder<ApplicationInfo, Drawable> {

    private Context context;

    public AppIconResourceDecoder(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The width and height requests are ignored; the icon comes back at whatever size the
     * PackageManager supplies.
     */
    @Override
    public Resource<Drawable> decode(ApplicationInfo source, int width, int height) throws IOException {

        Log.d("VIVID","thread name:" + Thread.currentThread().getName()
                + ", id:" + Thread.currentThread().getId());

        // Uses the application context stored in the constructor, so the decoder holds no
        // activity.
        Drawable drawable = context.getPackageManager().getApplicationIcon(source);
        // For a BitmapDrawable icon, getSize() returns its bitmap's byte size; any other drawable
        // gives 1. recycle() does nothing.
        return new DrawableResource<Drawable>(drawable) {
            @Override
            public int getSize() {
                Log.d("VIVID","drawable instanceof BitmapDrawable:" + (drawable instanceof BitmapDrawable));
                if (drawable instanceof BitmapDrawable){
                    return Util.getBitmapByteSize(((BitmapDrawable) drawable).getBitmap());
                }
                return 1;
            }

            @Override
            public void recycle() {

            }
        };
    }

    /**
     * Glide uses this string as part of its cache key, so changing it invalidates cached decoded
     * icons.
     */
    @Override
    public String getId() {
        return "ApplicationInfoToDrawable";
    }
}
