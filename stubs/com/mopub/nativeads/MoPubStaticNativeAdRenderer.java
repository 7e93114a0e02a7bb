// Stand-in for MoPub's MoPubStaticNativeAdRenderer (com.mopub.nativeads): draws a native ad into the
// layout its ViewBinder names.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {

    private final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
