// Stand-in for Appnext's NativeAdListener (com.appnext.nativeads): loaded, clicked, error and
// impression callbacks of a native ad; each does nothing unless overridden.
package com.appnext.nativeads;

import com.appnext.core.AppnextError;

public class NativeAdListener {

    public void onAdLoaded(NativeAd nativeAd) {
    }

    public void onAdClicked(NativeAd nativeAd) {
    }

    public void onError(NativeAd nativeAd, AppnextError error) {
    }

    public void adImpression(NativeAd nativeAd) {
    }
}
