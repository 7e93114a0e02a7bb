// Stand-in for Facebook Audience Network's NativeAd (com.facebook.ads; shrunk member names, and
// com.facebook.ads.j is the same class under its shrunk name). a(d) sets the listener,
// a(EnumSet) loads, c() destroys, d() is isAdLoaded, e()/f() are the icon and cover images,
// g() title, h() subtitle, i() body, j() call to action, k() social context, a(View) and
// a(View, List) register the views that take clicks, u() unregisters; the static a(image, view)
// shows an image. A load is answered later on the main looper: an empty placement id gets the
// no-fill error (1001), any other gives an ad made from the request (the placement id in its
// texts, plain placeholder images written to the cache folder). No network.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class NativeAd implements com.facebook.ads.a_2 {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String placementId;
    private d listener;
    private boolean loaded;
    private boolean destroyed;
    private final List<View> registeredViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    @Override
    public String a() {
        return placementId;
    }

    public void a(d listener) {
        this.listener = listener;
    }

    public void a(EnumSet<b_2> cacheFlags) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.a(NativeAd.this, new c(c.NO_FILL, "No fill"));
                    return;
                }
                loaded = true;
                listener.a(NativeAd.this);
            }
        });
    }

    public void c() {
        destroyed = true;
        loaded = false;
        listener = null;
        u();
    }

    public boolean d() {
        return loaded;
    }

    public a_2 e() {
        return new a_2(placeholder("fb_ad_icon.png", 0xFF3B5998));
    }

    public a_2 f() {
        return new a_2(placeholder("fb_ad_cover.png", 0xFF8B9DC3));
    }

    public String g() {
        return "Ad " + placementId;
    }

    public String h() {
        return "Sponsored";
    }

    public String i() {
        return "Suggested by " + placementId;
    }

    public String j() {
        return "Learn More";
    }

    public String k() {
        return "Sponsored by " + placementId;
    }

    public void a(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        a(view, views);
    }

    public void a(View adView, List<View> clickableViews) {
        u();
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.b(NativeAd.this);
                    }
                }
            });
            registeredViews.add(view);
        }
    }

    public void u() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    public static void a(a_2 image, ImageView imageView) {
        if (image != null && imageView != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(Uri.parse(image.a()).getPath());
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /** One solid square written once to the cache folder; its file Uri stands for the image URL. */
    private String placeholder(String name, int color) {
        File file = new File(context.getCacheDir(), name);
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException ignored) {
            }
        }
        return Uri.fromFile(file).toString();
    }

    /** NativeAd.Image: an image of the ad; a() is its URL. */
    public static class a_2 {
        private final String url;

        a_2(String url) {
            this.url = url;
        }

        public String a() {
            return url;
        }
    }

    /** NativeAd.MediaCacheFlag. */
    public enum b_2 {
        IMAGE
    }
}
