/*
 * Loads one AdMob banner at a time and hands it out once it has loaded. loadAd builds a fresh
 * AdView and requests an ad, personalized or not depending on stored consent. fetchAdView either
 * returns the loaded banner at once, detached from any parent, or stores a one-shot listener that
 * the load callbacks later call and clear. Both paths share the loaded flag and the adView field.
 * Each load callback first checks that its own view is still the current one.
 */
package com.pribeno.utils.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.consent.ConsentSpUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pribeno.utils.analytics.AdEventTracker;
import com.pribeno.utils.log.Logger;

public class AdmobBannerLoader {
    /**
     * Listener waiting for the current banner. It is set by fetchAdView and cleared after its
     * first onAdReady or onAdFailed call.
     */
    private BannerAdListener listener;

    public interface BannerAdListener {
        void onAdReady(AdView adView);

        void onAdFailed();
    }

    /**
     * True only after the current adView has reported onAdLoaded. It is reset at the start of
     * every loadAd, before the new view exists.
     */
    private boolean loaded = false;
    private Context context;
    private String adUnitId;

    private AdView adView;

    public AdmobBannerLoader(Context context, String adUnitId) {
        // Only the application context is stored, so the loader does not keep an Activity
        // reachable.
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdSize adSize) {
        // A previous banner that has not loaded was never handed out, so it is destroyed.
        if (adView != null && !loaded) {
            adView.destroy();
        }
        loaded = false;
        Log.d("AdxBannerAdLoader", "loadAd");
        if (adUnitId == null) {
            return;
        }
        // view captures this particular AdView so the callbacks can compare it with adView, which
        // a later loadAd replaces.
        final AdView view = adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A banner replaced by a later loadAd no longer speaks for this loader.
                if (view != adView) return;
                loaded = true;
                if (listener != null) {
                    listener.onAdReady(adView);
                    listener = null;
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                if (view != adView) return;
                if (listener != null) {
                    listener.onAdFailed();
                    listener = null;
                }
            }

            @Override
            public void onAdOpened() {
                try {
                    // A failure while reporting the click is logged and swallowed, so it cannot
                    // escape the ad callback.
                    AdEventTracker.reportAdmobAdClick(adView.getAdUnitId());
                } catch (Exception e) {
                    Logger.debug("AdxBannerAdLoader", "onAdOpened Exception:" + e.toString());
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });
        // Without stored consent, request non-personalized ads
        if (ConsentSpUtils.isPersonalizedAdsAllowed(context)) {
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adView.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
        }
    }

    /**
     * Returns the loaded banner, or null while none is ready; in that case the listener receives
     * the later result. The listener is stored even when a banner is returned, so the next
     * loadAd's outcome may still reach it.
     */
    public AdView fetchAdView(BannerAdListener listener) {
        this.listener = listener;
        if (adView != null && loaded) {
            // The banner is detached from its current parent so the caller can add it to another
            // ViewGroup, since a view can have only one parent.
            if (adView != null && adView.getParent() != null) {
                ViewGroup parentView = ((ViewGroup)adView.getParent());
                if (parentView != null) {
                    parentView.removeView(adView);
                }
            }
            return adView;
        }
        return null;
    }
}
