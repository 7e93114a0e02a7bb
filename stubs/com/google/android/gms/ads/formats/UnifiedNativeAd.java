// Stand-in for the Google Mobile Ads SDK's UnifiedNativeAd (com.google.android.gms.ads.formats):
// an ad made from the request, its ad unit id in the texts and a plain placeholder icon; the
// stand-in ad has no star rating. An AdLoader hands it to its OnUnifiedNativeAdLoadedListener.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class UnifiedNativeAd {

    private final String adUnitId;
    private boolean destroyed;

    public UnifiedNativeAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getHeadline() {
        return "Ad " + adUnitId;
    }

    public String getBody() {
        return "Sponsored by " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return destroyed ? null : new Image(new ColorDrawable(0xFF4CAF50));
    }

    public Double getStarRating() {
        return null;
    }

    public void destroy() {
        destroyed = true;
    }

    /** An image asset of the ad. */
    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
