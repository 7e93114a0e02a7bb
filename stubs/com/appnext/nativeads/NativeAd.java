// Stand-in for Appnext's NativeAd (com.appnext.nativeads). loadAd is answered later on the main
// looper: an empty placement id gets the error "No Ads", any other gives an ad made from the request
// (the placement id as banner id and in its texts). Its image URLs name plain placeholder images
// that downloadAndDisplayImage draws (other URLs are not fetched). setNativeAdView and
// registerClickableViews register the card and its views: a click on them reaches the listener,
// and the impression is reported. No network.
package com.appnext.nativeads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.appnext.core.AppnextError;

import java.util.List;

public class NativeAd {

    private static final String ICON_URL = "appnext-placeholder://icon";
    private static final String WIDE_IMAGE_URL = "appnext-placeholder://wide";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private NativeAdListener listener;
    private int privacyPolicyColor;
    private int privacyPolicyPosition;
    private boolean loaded;
    private boolean destroyed;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setPrivacyPolicyColor(int color) {
        privacyPolicyColor = color;
    }

    public void setPrivacyPolicyPosition(int position) {
        privacyPolicyPosition = position;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored here, while the real SDK uses its settings, such as categories and
     * creative type, to pick the ad.
     */
    public void loadAd(NativeAdRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(NativeAd.this, new AppnextError("No Ads"));
                    return;
                }
                loaded = true;
                listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }

    public String getBannerID() {
        return loaded ? placementId : null;
    }

    public String getAdTitle() {
        return "Ad " + placementId;
    }

    public String getAdDescription() {
        return "Recommended by " + placementId;
    }

    /**
     * This always returns an empty string here, whereas the real ad gives the store rating of the
     * advertised app.
     */
    public String getStoreRating() {
        return "";
    }

    public String getIconURL() {
        return ICON_URL;
    }

    public String getWideImageURL() {
        return WIDE_IMAGE_URL;
    }

    public void downloadAndDisplayImage(ImageView imageView, String url) {
        if (ICON_URL.equals(url)) {
            imageView.setImageDrawable(new ColorDrawable(0xFFFF7043));
        } else if (WIDE_IMAGE_URL.equals(url)) {
            imageView.setImageDrawable(new ColorDrawable(0xFFFFCCBC));
        }
    }

    public void setMediaView(MediaView mediaView) {
        ImageView wideImage = new ImageView(mediaView.getContext());
        downloadAndDisplayImage(wideImage, WIDE_IMAGE_URL);
        mediaView.removeAllViews();
        mediaView.addView(wideImage);
    }

    public void registerClickableViews(List<View> views) {
        for (View view : views) {
            view.setOnClickListener(clickListener);
        }
    }

    public void setNativeAdView(NativeAdView nativeAdView) {
        nativeAdView.setOnClickListener(clickListener);
        if (listener != null) {
            listener.adImpression(this);
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAdClicked(NativeAd.this);
            }
        }
    };
}
