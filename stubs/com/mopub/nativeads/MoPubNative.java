// Stand-in for MoPub's MoPubNative (com.mopub.nativeads). makeRequest is answered later on the main
// looper: without an ad unit id the listener hears onNativeFail, otherwise it gets a NativeAd made
// from the request for the registered renderer. No network.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MoPubNative {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    /**
     * Only the last renderer is kept; MoPub keeps every registered renderer and picks one for each
     * ad.
     */
    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * The request parameters are ignored here, unlike MoPub, whose request passes their keywords,
     * location and wanted assets to the ad server.
     */
    public void makeRequest(RequestParameters requestParameters) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onNativeFail(NativeErrorCode.EMPTY_AD_UNIT_ID);
                } else {
                    listener.onNativeLoad(new NativeAd(adUnitId, renderer));
                }
            }
        });
    }

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
