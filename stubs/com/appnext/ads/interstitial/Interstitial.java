// Stand-in for Appnext's Interstitial (com.appnext.ads.interstitial). A load is answered later on
// the main looper: an empty placement id gets the error "No Ads", any other loads the ad. Showing a
// loaded ad uses it up; the callbacks then hear opened and closed. destroy() silences it. No network.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;

public class Interstitial {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private boolean mute;
    private boolean backButtonCanClose;
    private OnAdError onAdError;
    private OnAdLoaded onAdLoaded;
    private OnAdClosed onAdClosed;
    private OnAdOpened onAdOpened;
    private OnAdClicked onAdClicked;
    private boolean loaded;
    private boolean destroyed;

    public Interstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    /**
     * Mute and back-button settings are stored and never read here.
     */
    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setBackButtonCanClose(boolean backButtonCanClose) {
        this.backButtonCanClose = backButtonCanClose;
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        onAdError = callback;
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
        onAdLoaded = callback;
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        onAdClosed = callback;
    }

    public void setOnAdOpenedCallback(OnAdOpened callback) {
        onAdOpened = callback;
    }

    public void setOnAdClickedCallback(OnAdClicked callback) {
        onAdClicked = callback;
    }

    /**
     * Never fetches: an empty placement gets "No Ads", any other always loads. Appnext requests
     * over the network and can fail for any placement.
     */
    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    if (onAdError != null) {
                        onAdError.adError("No Ads");
                    }
                    return;
                }
                loaded = true;
                if (onAdLoaded != null) {
                    onAdLoaded.adLoaded(placementId);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Opened and closed fire together with nothing shown, and the clicked callback never fires.
     * Appnext closes only when the user dismisses the ad.
     */
    public void showAd() {
        if (!loaded) {
            return;
        }
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && onAdOpened != null) {
                    onAdOpened.adOpened();
                }
                if (!destroyed && onAdClosed != null) {
                    onAdClosed.onAdClosed();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
