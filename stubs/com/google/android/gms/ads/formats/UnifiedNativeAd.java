// Stand-in for the Google Mobile Ads SDK's UnifiedNativeAd (com.google.android.gms.ads.formats):
// an ad made from the request, its ad unit id in the texts and a plain placeholder icon. Shrunk
// member names: a() headline, c() body, e() call to action, d() icon, g() star rating (none for
// the stand-in ad), k() destroy.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class UnifiedNativeAd {

    private final String adUnitId;
    private boolean destroyed;

    protected UnifiedNativeAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String a() {
        return "Ad " + adUnitId;
    }

    public String c() {
        return "Sponsored by " + adUnitId;
    }

    public String e() {
        return "Open";
    }

    public Image d() {
        return destroyed ? null : new Image(new ColorDrawable(0xFF4CAF50));
    }

    public Double g() {
        return null;
    }

    public void k() {
        destroyed = true;
    }

    /** An image asset of the ad. a() is its drawable. */
    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable a() {
            return drawable;
        }
    }
}
