/*
 * Requests AdMob unified native ads and passes each loaded ad either to a waiting listener or into
 * a one-ad cache, never both. loadNativeAd builds an AdLoader and starts a request. getNativeAd
 * returns and clears the cached ad or, when none is cached, leaves a listener for the next load.
 * Clicks and impressions are reported to analytics, and requests carry the npa=1 extra when
 * personalized ads are not allowed.
 */
package com.pribeno.utils.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.consent.ConsentSpUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pribeno.utils.analytics.AdEventTracker;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;

/**
 * AdmobAdvancedNativeAdLoader
 *
 */
public class NativeAdLoader2 {

    /**
     * For each stored listener, onLoaded comes at most once because the listener is then cleared;
     * onFailed leaves it set.
     */
    public interface NativeAdListener2 {
        void onLoaded(UnifiedNativeAd ad);

        void onFailed();

    }

    /**
     * Loaded ad not yet taken; null when none is waiting.
     */
    private UnifiedNativeAd nativeAd;
    private String adUnitId;
    private NativeAdListener2 listener;
    private Context context;


    public NativeAdLoader2(Context context, String adUnitId) {
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
    }

    public boolean isLoaded() {

        // A request in flight does not count, so repeated loadNativeAd calls each start one, and a
        // second ad that loads while one is cached replaces it.
        return (nativeAd != null);
    }

    public void loadNativeAd() {
        if (isLoaded()) {
            return;
        }
        if (adUnitId == null) return;

        if (nativeAd != null) {
            Logger.debug("AdmAdvancedNativeLoader", "-----RESET");
            nativeAd = null;
        }
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        Logger.debug("AdmAdvancedNativeLoader", "onAppInstallAdLoaded adunit:" + adUnitId);
                        // Cached first. When a listener is waiting, the ad goes to it instead, and
                        // both the cache and the listener are cleared, so the next ad needs
                        // another getNativeAd call.
                        nativeAd = ad;
                        if (listener != null) {
                            listener.onLoaded(ad);
                            nativeAd = null;
                            listener = null;
                        }
                    }
                })
                .withAdListener(new AdListener() {

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        Logger.warn("AdmAdvancedNativeLoader", "onAdLeftApplication");
                    }

                    @Override
                    public void onAdClicked() {
                        Logger.warn("AdmAdvancedNativeLoader", "onAdClick");
                        super.onAdClicked();
                        try {
                            // Report failures are only logged.
                            StatisticManager.reportClickAdmAdvNative(context, adUnitId);
                            AdEventTracker.reportAdmAdvNativeClick(adUnitId);
                        } catch (Exception e) {
                            Logger.warn("AdmAdvancedNativeLoader", "onAdClick report exceptions:" + e.toString());
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Logger.warn("AdmAdvancedNativeLoader", "onAdOpened");
                    }


                    /**
                     * Called when an impression is recorded for an ad.
                     */
                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Logger.debug("AdmAdvancedNativeLoader", "adImpression!");
                        StatisticManager.reportAdmobAdvNativeImpression(context, adUnitId);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        Logger.debug("AdmAdvancedNativeLoader", "Failed to load native ad ,unitid:" + adUnitId);
                        Logger.debug("AdmAdvancedNativeLoader", "Failed to load native ad:"
                                + i);
                        if (listener != null) {
                            listener.onFailed();
                        }

                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();
        // Any listener set before this call is dropped, so only a getNativeAd call made afterwards
        // can receive this request's ad.
        if (listener != null) {
            listener = null;
        }
        // An exception while starting the request is swallowed, and no listener hears of it.
        try {
            // Without consent to personalized ads, the request carries npa=1, the AdMob extra
            // for non-personalized ads.
            if (ConsentSpUtils.isPersonalizedAdsAllowed(context)) {
                adLoader.loadAd(new AdRequest.Builder()
                        .build());
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adLoader.loadAd(new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns a cached ad only once. With none cached it returns null and keeps the listener for a
     * request already in flight.
     */
    public UnifiedNativeAd getNativeAd(NativeAdListener2 listener) {
        Logger.debug("AdmAdvancedNativeLoader", "getNativeAd nativeAd:" + nativeAd);
        if (nativeAd != null) {
            UnifiedNativeAd temp = nativeAd;
            nativeAd = null;
            return temp;
        } else {
            // Replaces any earlier listener; a later loadNativeAd clears it again.
            this.listener = listener;
            return null;
        }

    }
}
