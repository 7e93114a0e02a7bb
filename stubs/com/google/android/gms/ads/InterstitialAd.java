// Stand-in for the Google Mobile Ads SDK's InterstitialAd (com.google.android.gms.ads). A load is
// answered later on the main looper: without an ad unit id the listener hears onAdFailedToLoad,
// otherwise the ad is loaded and the listener hears onAdLoaded.
// Showing a loaded ad uses it up; the listener then hears onAdOpened and onAdClosed. No network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final String unitId = adUnitId;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reports onAdFailedToLoad for an empty id; the SDK throws IllegalStateException
                // from loadAd when no id is set.
                if (TextUtils.isEmpty(unitId)) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // Nothing appears; the SDK calls onAdClosed only once the user closes the ad.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                    adListener.onAdClosed();
                }
            }
        });
    }
}
