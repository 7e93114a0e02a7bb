/*
 * Wraps an AdMob interstitial behind the AdLoadHandler interface. loadAd creates a new
 * InterstitialAd and requests it, personalized or not depending on stored consent. Its callbacks
 * forward load results to the InterstitialLoadListener and the LoadListener, and show-time events
 * to the AdStateListener. showAd shows a loaded ad and drops the reference, so the next loadAd
 * builds a fresh one. setAdCallback and setShowListener each store their listener and immediately
 * start a load or a show.
 */
package com.pribeno.utils.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.consent.ConsentSpUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pribeno.utils.analytics.AdEventTracker;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;

public class AdmobInterstitialLoader implements AdLoadHandler {

    public interface InterstitialLoadListener {
        void onLoaded();

        void onDismissed();
    }

    private Context context;
    private String adUnitId;
    private InterstitialAd interstitialAd;
    /**
     * Optional listener for load and dismiss. Unlike the banner loader's listener, it is never
     * cleared after use.
     */
    private InterstitialLoadListener listener;

    /**
     * Set through setAdCallback. It receives load success, or the failure code as a string.
     */
    private LoadListener loadListener;
    /**
     * Set through setShowListener. It receives the open, close and click events of the shown ad.
     */
    private AdStateListener showListener;

    public AdmobInterstitialLoader(Context context, String adUnitId) {
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
        interstitialAd = null;
    }

    public boolean isLoaded() {
        return (interstitialAd != null && interstitialAd.isLoaded());
    }

    public void loadAd() {
        // An ad that is loaded but not yet shown is kept. No callback fires in this case, so a new
        // loadListener hears nothing.
        if (isLoaded()) {
            return;
        }
        // A null adUnitId requests nothing and reports nothing to loadListener.
        if (adUnitId == null) {
            return;
        }
        // ad keeps this instance so onAdClosed can tell whether interstitialAd still points to it.
        final InterstitialAd ad = interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.debug("AdxInterstitialLoader", "mob: loaded");
                if (listener != null) {
                    listener.onLoaded();
                }
                if (loadListener != null) {
                    loadListener.onLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Logger.debug("AdxInterstitialLoader", "mob: failed to load:"+adUnitId+"  i:"+i);
                if (loadListener != null) {
                    // The AdMob error code is passed on as its decimal string; for example, code 3
                    // becomes "3".
                    loadListener.onFailed(String.valueOf(i));
                }
            }

            @Override
            public void onAdOpened() {
                Logger.debug("AdxInterstitialLoader", "mob: show");
                if (showListener != null) {
                    showListener.onAdReady();
                }
            }

            @Override
            public void onAdClosed() {
                // Dropped so the next loadAd builds a new ad instead of returning early; an ad
                // loaded since then stays.
                if (interstitialAd == ad) {
                    interstitialAd = null;
                }
                if (listener != null) {
                    listener.onDismissed();
                }
                if (showListener != null) {
                    showListener.onAdDismissed();
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Logger.debug("AdxInterstitialLoader", "mob: click");
                try {
                    AdEventTracker.reportAdxInterstitialAdClick(adUnitId);
                } catch (Exception e) {
                    Logger.debug("AdxInterstitialLoader", "mob: click Exception:" + e.toString());
                }
                if (context != null) {
                    StatisticManager.reportClickIntAdx(context, adUnitId);
                }
                if (showListener != null) {
                    showListener.onAdClicked();
                }
            }
        });
        // Without stored consent, request non-personalized ads
        try {
            if (ConsentSpUtils.isPersonalizedAdsAllowed(context)) {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                interstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
            }
        } catch (Exception e) {
            // A throw while building or sending the request is reported with the failure text
            // "-1".
            if (loadListener != null) {
                loadListener.onFailed(String.valueOf(-1));
            }
        }
    }

    /**
     * Returns true only when a loaded ad was shown. The field is cleared at once, so isLoaded
     * turns false and onAdClosed leaves the field alone for this ad.
     */
    public boolean showAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd = null;
            return true;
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
        // The result of showAd is dropped. If no ad is loaded, nothing is shown and showListener
        // receives no call.
        showAd();
    }

    public void setListener(InterstitialLoadListener listener) {
        this.listener = listener;
    }
}
