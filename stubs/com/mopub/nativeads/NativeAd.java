// Stand-in for MoPub's NativeAd (com.mopub.nativeads): an ad made from the request, kept with its
// ad unit id and the renderer that would draw it.
package com.mopub.nativeads;

/**
 * It only holds its fields; MoPub's NativeAd also creates, renders and tracks its view.
 */
public class NativeAd {

    private final String adUnitId;
    private final MoPubStaticNativeAdRenderer renderer;

    NativeAd(String adUnitId, MoPubStaticNativeAdRenderer renderer) {
        this.adUnitId = adUnitId;
        this.renderer = renderer;
    }

    @Override
    public String toString() {
        return "NativeAd{" + adUnitId + "}";
    }
}
