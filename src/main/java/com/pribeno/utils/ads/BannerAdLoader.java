/*
 * Loads AdMob banners one view at a time and hands out the current view once it has loaded.
 * loadBanner builds a fresh AdView, wires its callbacks and starts the request. getBannerView
 * returns that view, detached from any parent, or else leaves a listener that the current view's
 * load or failure calls once.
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

/**
 * AdMob Banner Ad loader
 */
public class BannerAdLoader {

    public interface BannerAdListener {
        void onLoaded(AdView adView);

        void onFailed();
    }

    /**
     * Most recent view; the callbacks compare their captured view with it to drop results from
     * replaced views.
     */
    private AdView bannerView;
    private String adUnitId;
    private Context context;
    private BannerAdListener listener;
    /**
     * Set only by the current view's onAdLoaded. getBannerView returns a view only while it is
     * true, and loadBanner never destroys a loaded view.
     */
    private boolean loaded = false;

    public BannerAdLoader(Context context, String adUnitId) {
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
    }

    /**
     * Each call creates a new AdView, replacing the previous one (destroyed while it has not loaded,
     * so it was never handed out), and resets loaded until the new view loads.
     */
    public void loadBanner(AdSize adSize) {

        // A loaded view may already sit in a caller's layout, so only a view that never loaded is
        // destroyed.
        if (bannerView != null && !loaded) {
            bannerView.destroy();
        }
        loaded = false;
        Log.d("AdmobBannerAdLoader", "loadAd");
        // With no unit id the old reference stays but loaded is false, so getBannerView returns
        // null.
        if (adUnitId == null) return;

        final AdView view = bannerView = new AdView(context);
        bannerView.setAdSize(adSize);
        bannerView.setAdUnitId(adUnitId);
        bannerView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // A view replaced by a later loadBanner no longer speaks for this loader.
                if (view != bannerView) return;
                loaded = true;
                if (listener != null) {
                    listener.onLoaded(bannerView);
                    listener = null;
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                if (view != bannerView) return;
                // loaded stays false, so getBannerView keeps returning null until a later load
                // succeeds.
                if (listener != null) {
                    listener.onFailed();
                    listener = null;
                }
            }

            @Override
            public void onAdOpened() {
                try {
                    AdEventTracker.reportAdmobAdClick(bannerView.getAdUnitId());
                } catch (Exception e1) {
                    Logger.debug("AdmobBannerAdLoader", "onAdOpened Exception:" + e1.toString());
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

        // Without consent to personalized ads, the request carries npa=1, the AdMob extra for
        // non-personalized ads.
        if (ConsentSpUtils.isPersonalizedAdsAllowed(context)) {
            bannerView.loadAd(new AdRequest.Builder()
                    .build());
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            bannerView.loadAd(new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build());
        }
    }

    public AdView getBannerView(BannerAdListener listener) {
        // The listener is kept even when a view is returned, so the next view's load or failure
        // will call it.
        this.listener = listener;
        if (bannerView != null && loaded) {
            // Removing the view from its old parent lets the caller add it to another ViewGroup;
            // Android throws when a view that already has a parent is added.
            if (bannerView != null && bannerView.getParent() != null) {
                ViewGroup parent = (ViewGroup) bannerView.getParent();
                if (parent != null) {
                    parent.removeView(bannerView);
                }
            }
            return bannerView;
        } else {
            return null;
        }

    }

}
