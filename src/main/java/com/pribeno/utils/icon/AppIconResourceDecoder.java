package com.pribeno.utils.icon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.i.h;
import com.bumptech.glide.load.b.k;
import com.bumptech.glide.load.e;

import java.io.IOException;

/**
 * Turns an ApplicationInfo into that app's icon through the PackageManager. Only the application
 * context is kept.
 */
public class AppIconResourceDecoder implements e<ApplicationInfo, Drawable> {

    private Context context;

    public AppIconResourceDecoder(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public k<Drawable> a(ApplicationInfo source, int width, int height) throws IOException {

        Log.d("VIVID","thread name:" + Thread.currentThread().getName()
                + ", id:" + Thread.currentThread().getId());

        Drawable drawable = context.getPackageManager().getApplicationIcon(source);
        // For a BitmapDrawable icon, c() returns h.a applied to its bitmap; any other drawable
        // gives 1. d() does nothing.
        return new com.bumptech.glide.load.resource.a.a_2<Drawable>(drawable) {
            @Override
            public int c() {
                Log.d("VIVID","drawable instanceof BitmapDrawable:" + (a instanceof BitmapDrawable));
                if (a instanceof BitmapDrawable){
                    return h.a(((BitmapDrawable) a).getBitmap());
                }
                return 1;
            }

            @Override
            public void d() {

            }
        };
    }

    @Override
    public String a() {
        return "ApplicationInfoToDrawable";
    }
}
