// Stand-in for Wemob's NativeAd (com.wemob.ads). A load is answered later on the main looper: an
// empty placement id gets onAdFailedToLoad, any other gives an ad made from the request (the
// placement id in its texts; cover and icon URLs name plain placeholder images written to the cache
// folder). registerViewForInteraction makes the views report clicks to the listener. No network.
package com.wemob.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class NativeAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String placementId;
    private AdListener listener;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onAdFailedToLoad(new AdError("empty placement id"));
                    return;
                }
                loaded = true;
                listener.onAdLoaded(1);
            }
        });
    }

    public String getAdTitle() {
        return loaded ? "Ad " + placementId : null;
    }

    public String getAdSubtitle() {
        return loaded ? "Sponsored" : null;
    }

    public String getAdBody() {
        return loaded ? "Recommended by " + placementId : null;
    }

    public String getCoverUrl() {
        return placeholder("wemob_ad_cover.png", 0xFF26A69A);
    }

    public String getIconUrl() {
        return placeholder("wemob_ad_icon.png", 0xFF00695C);
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View adView, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }
            });
        }
        if (listener != null) {
            listener.onAdShown();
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
}
