/*
 * Manages a single AdMob interstitial. loadInterstitial creates and requests a new ad unless one
 * is already loaded, and showIfLoaded shows a loaded ad and drops the reference. The ad's listener
 * forwards loads and closes to the one listener set by setListener, and leaving the app is
 * reported as a click to two analytics calls. Requests carry the npa=1 extra when personalized ads
 * are not allowed.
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

public class InterstitialAdLoader2 {

    /**
     * onLoaded fires on each successful load and onClosed when a shown ad closes; load failures
     * are only logged.
     */
    public interface InterstitialAdListener2 {
        void onLoaded();

        void onClosed();
    }


    private Context context;
    private String adUnitId;
    /**
     * Null before the first load and after a show; an ad that is still loading is held here too.
     */
    private InterstitialAd interstitialAd;
    private InterstitialAdListener2 listener;

    public InterstitialAdLoader2(Context context, String adUnitId) {
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
        this.interstitialAd = null;
    }

    public boolean isLoaded() {
        return (interstitialAd != null && interstitialAd.isLoaded());
    }

    public void loadInterstitial() {
        // An ad that is still loading does not count, so another call starts a new request and
        // replaces the field; the earlier ad's callbacks still reach the listener.
        if (isLoaded()) {
            return;
        }
        if (adUnitId == null) {
            return;
        }
        final InterstitialAd ad = interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {


            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Logger.debug("AdmobInterstitialLoader", "mob: failed to load:" + adUnitId + "  i:" + i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.debug("AdmobInterstitialLoader", "mob: loaded");

                // Runs for every ad this loader created, including one replaced by a later
                // loadInterstitial.
                if (listener != null) {
                    listener.onLoaded();
                }
            }


            @Override
            public void onAdOpened() {
                Logger.debug("AdmobInterstitialLoader", "mob: show");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Logger.debug("AdmobInterstitialLoader", "mob: click");
                try {
                    AdEventTracker.reportAdmobInterstitialAdClick(adUnitId);
                } catch (Exception e) {
                    Logger.debug("AdmobInterstitialLoader", "mob: click Exception:" + e.toString());
                }

                if (context != null) {
                    StatisticManager.reportClickIntAdmob(context, adUnitId);
                }
            }

            @Override
            public void onAdClosed() {
                // Cleared on close so the next loadInterstitial builds a fresh ad; an ad loading
                // since then stays.
                if (interstitialAd == ad) {
                    interstitialAd = null;
                }
                if (listener != null) {
                    listener.onClosed();
                }
            }

        });
        if (ConsentSpUtils.isPersonalizedAdsAllowed(context)) {
            interstitialAd.loadAd(new AdRequest.Builder()
                    .build());
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            interstitialAd.loadAd(new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build());
        }

    }

    public boolean showIfLoaded() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            // Dropped right after show, so isLoaded turns false and a new load may start while
            // this ad is on screen.
            interstitialAd = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Holds one listener; a new call replaces the old one, and null stops the callbacks.
     */
    public void setListener(InterstitialAdListener2 listener) {
        this.listener = listener;
    }
}
