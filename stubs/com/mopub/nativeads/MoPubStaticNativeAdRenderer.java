// Stand-in for MoPub's MoPubStaticNativeAdRenderer (com.mopub.nativeads): keeps the ViewBinder whose
// layout a native ad goes into.
package com.mopub.nativeads;

/**
 * It has no createAdView or renderAdView, unlike MoPub's renderer.
 */
public class MoPubStaticNativeAdRenderer {

    private final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
