/*
 * Wraps an interstitial from the com.mobi.sdk library behind AdLoadHandler. Readiness is tracked
 * in the loader's own loaded flag. The load callback sets it; errors, shows, clicks, dismissals
 * and a successful showAd clear it. loadAd destroys any previous ad before building a new one, and
 * the callbacks route results to the AltaAdListener, the LoadListener and the AdStateListener.
 * setAdCallback and setShowListener store their listener and then start a load or a show.
 */
package com.pribeno.utils.ads;

import android.content.Context;

import com.mobi.sdk.AD;
import com.mobi.sdk.ADError;
import com.mobi.sdk.InterstitialAd;
import com.mobi.sdk.InterstitialAdListener;
import com.pribeno.utils.log.Logger;

public class AltaInterstitialLoader implements AdLoadHandler {

    public interface AltaAdListener {
        void onLoaded();

        void onDismissed();
    }

    private InterstitialAd interstitialAd;
    private AltaAdListener listener;
    private Context context;
    private String adUnitId;
    /**
     * Readiness of the current interstitialAd. loadAd returns early while it is true, and showAd
     * and isLoaded require it.
     */
    private boolean loaded;

    private LoadListener loadListener;
    private AdStateListener showListener;

    public AltaInterstitialLoader(Context context, String adUnitId) {
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
        interstitialAd = null;
        loaded = false;
    }

    public void loadAd() {
        if (loaded) {
            return;
        }
        // Reached only when the earlier ad is no longer ready, so it is destroyed before the new
        // one replaces it.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        interstitialAd = new InterstitialAd(context, adUnitId);
        interstitialAd.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onLoaded(AD ad, String s) {
                Logger.debug("AltaInterstitialLoader", "alta: loaded");
                loaded = true;
                if (listener != null) {
                    listener.onLoaded();
                }
                if (loadListener != null) {
                    loadListener.onLoaded();
                }
            }

            @Override
            public void onError(ADError error, String s) {
                Logger.debug("AltaInterstitialLoader", "alta: failed to load:" + adUnitId + "  i:" + error.error);
                loaded = false;
                if (loadListener != null) {
                    // The SDK's error text in error.error is passed on unchanged as the failure
                    // reason.
                    loadListener.onFailed(error.error);
                }
            }

            @Override
            public void onClick() {
                Logger.debug("AltaInterstitialLoader", "alta: click");
                loaded = false;
                if (showListener != null) {
                    showListener.onAdClicked();
                }
            }

            @Override
            public void onShowed() {
                Logger.debug("AltaInterstitialLoader", "alta: shown");
                loaded = false;
                if (showListener != null) {
                    showListener.onAdReady();
                }
            }

            @Override
            public void onDismissed() {
                Logger.debug("AltaInterstitialLoader", "alta: dismissed");
                loaded = false;
                if (listener != null) {
                    listener.onDismissed();
                }
                if (showListener != null) {
                    showListener.onAdDismissed();
                }
            }
        });
        try {
            interstitialAd.loadAd();
        } catch (Exception e) {
            Logger.debug("AltaInterstitialLoader", "alta: failed to load: " + e.getMessage());
            if (loadListener != null) {
                // String.valueOf turns a null exception message into the text "null", so onFailed
                // never receives null from this path.
                loadListener.onFailed(String.valueOf(e.getMessage()));
            }
        }
    }

    public boolean showAd() {
        // Shows only a loaded ad. A throw from show returns false and leaves loaded unchanged.
        if (interstitialAd != null && loaded) {
            try {
                interstitialAd.show();
                loaded = false;
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    @Override
    public void setAdCallback(LoadListener callback) {
        loadListener = callback;
        loadAd();
    }

    @Override
    public void setShowListener(AdStateListener showListener) {
        this.showListener = showListener;
        // The result of showAd is dropped. With no loaded ad, nothing is shown and showListener
        // receives no call.
        showAd();
    }

    public void setListener(AltaAdListener listener) {
        this.listener = listener;
    }

    /**
     * Both the instance and the flag are required, so a true flag with no ad object does not count
     * as loaded.
     */
    public boolean isLoaded() {
        return (interstitialAd != null && loaded);
    }
}
