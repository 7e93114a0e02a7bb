// Stand-in for the Alta ad SDK's InterstitialAd (com.mobi.sdk). A load is answered later on the
// main looper: an empty placement id gets onError, any other onLoaded with an ad made from the
// request. show() throws when no ad is loaded; otherwise it uses the ad up and the listener hears
// onShowed and onDismissed. destroy() silences it. No network.
package com.mobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(new ADError("empty placement id"), placementId);
                    return;
                }
                loaded = true;
                listener.onLoaded(new AD(placementId), placementId);
            }
        });
    }

    public void show() {
        if (!loaded || destroyed) {
            throw new IllegalStateException("no ad loaded for " + placementId);
        }
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onShowed();
                    listener.onDismissed();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
