// Stand-in for Facebook Audience Network's NativeAd (com.facebook.ads). A load is answered later on
// the main looper: an empty placement id gets the no-fill error (1001), any other gives an ad made
// from the request (the placement id in its texts, plain placeholder images written to the cache
// folder). registerViewForInteraction makes the views report clicks; downloadAndDisplayImage shows
// an image. No network.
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

public class NativeAd implements Ad {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private final List<View> registeredViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * cacheFlags is ignored here, whereas the real SDK caches the listed media before onAdLoaded.
     */
    public void loadAd(EnumSet<MediaCacheFlag> cacheFlags) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(NativeAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                    return;
                }
                loaded = true;
                listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
        unregisterView();
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public Image getAdIcon() {
        return new Image(placeholder("fb_ad_icon.png", 0xFF3B5998));
    }

    public Image getAdCoverImage() {
        return new Image(placeholder("fb_ad_cover.png", 0xFF8B9DC3));
    }

    public String getAdTitle() {
        return "Ad " + placementId;
    }

    public String getAdSubtitle() {
        return "Sponsored";
    }

    public String getAdBody() {
        return "Suggested by " + placementId;
    }

    public String getAdCallToAction() {
        return "Learn More";
    }

    public String getAdSocialContext() {
        return "Sponsored by " + placementId;
    }

    public void registerViewForInteraction(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        registerViewForInteraction(view, views);
    }

    /**
     * adView is ignored and onLoggingImpression is never called here, whereas the real SDK logs an
     * impression once the ad view is on screen.
     */
    public void registerViewForInteraction(View adView, List<View> clickableViews) {
        unregisterView();
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeAd.this);
                    }
                }
            });
            registeredViews.add(view);
        }
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    /**
     * This only reads a local file path from the URL, while the real method downloads the image
     * from its web URL.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null && imageView != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(Uri.parse(image.getUrl()).getPath());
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

    /** An image of the ad; getUrl() is its URL. */
    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /** What is cached before the ad counts as loaded. */
    public enum MediaCacheFlag {
        IMAGE
    }
}
