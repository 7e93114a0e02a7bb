/*
 * Loads one Appnext native ad for a placement and hands each loaded ad to one caller. getNativeAd
 * either returns a loaded ad at once and clears the field, or stores a listener that onAdLoaded
 * later calls with the ad, clearing both. loadAd destroys an earlier ad that never loaded and
 * drops any waiting listener, so getNativeAd must come after loadAd for its listener to be kept.
 * Clicks and impressions are reported to the statistics and event trackers.
 */
package com.pribeno.utils.ads;

import android.content.Context;

import com.appnext.core.AppnextError;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdRequest;
import com.pribeno.utils.analytics.AdEventTracker;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;

public class AppnextNativeLoader {

    /**
     * Set by getNativeAd only when no ad is ready. It is cleared by loadAd and after a successful
     * delivery.
     */
    private NativeAdLoadListener listener;
    private NativeAd nativeAd;
    private Context context;
    private String placementId;

    public AppnextNativeLoader(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    public boolean isLoaded() {
        return (nativeAd != null && nativeAd.isLoaded());
    }

    public void loadAd() {
        Logger.debug("AppnextNativeAdLoader", "-----loadAd");
        if (isLoaded()) {
            return;
        }
        if (placementId == null) {
            return;
        }
        // An earlier ad that never loaded has its listener detached before being destroyed, so its
        // callbacks stop reaching this loader.
        if (nativeAd != null) {
            Logger.debug("AppnextNativeAdLoader", "-----RESET");
            nativeAd.setAdListener(null);
            nativeAd.destroy();
            nativeAd = null;
        }
        nativeAd = new NativeAd(context, placementId);
        nativeAd.setPrivacyPolicyColor(0);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                super.onAdLoaded(ad);
                Logger.debug("AppnextNativeAdLoader", "appnext nativeAd:" + placementId + " loaded !!!!!!!!!!!!!!! onAdLoaded:" + listener);
                // Without a waiting listener, the ad stays in nativeAd for a later getNativeAd to
                // collect. Delivering it clears the field, so the loader keeps no reference to a
                // handed-out ad.
                if (listener != null) {
                    listener.onAdLoaded(nativeAd);
                    nativeAd = null;
                    listener = null;
                }
            }

            @Override
            public void onAdClicked(NativeAd ad) {
                super.onAdClicked(ad);
                try {
                    StatisticManager.reportClickAppnextNative(context, placementId);
                    AdEventTracker.reportAppnextAdClick(placementId);
                } catch (Exception e) {
                    Logger.error("AppnextNativeAdLoader", "onAdClick report exceptions:" + e.toString());
                }
            }

            @Override
            public void onError(NativeAd ad, AppnextError appnextError)  {
                super.onError(ad, appnextError);
                Logger.debug("AppnextNativeAdLoader", "appnext nativeAd onError:" + placementId + " failed to load: " + appnextError.getErrorMessage());
                // Unlike onAdLoaded, the listener is not cleared here. The next loadAd clears it.
                if (listener != null) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void adImpression(NativeAd nativeAd) {
                super.adImpression(nativeAd);
                Logger.debug("AppnextNativeAdLoader", "adImpression! " + nativeAd);
                StatisticManager.reportAppnextNativeImpression(context, placementId);
            }

        });
        // A listener from an earlier getNativeAd is dropped before the new request, so it receives
        // nothing from this load.
        if (listener != null) {
            listener = null;
        }
        nativeAd.loadAd(new NativeAdRequest()
                .setPostback("")
                .setCategories("")
                .setCachingPolicy(NativeAdRequest.CachingPolicy.ALL)
                .setCreativeType(NativeAdRequest.CreativeType.ALL)
                .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                .setVideoQuality(NativeAdRequest.VideoQuality.DEFAULT)
        );
    }

    /**
     * Returns a loaded ad and forgets it, so a second call gets null until another load completes.
     * Otherwise it stores the listener and returns null.
     */
    public NativeAd getNativeAd(NativeAdLoadListener listener) {
        Logger.debug("AppnextNativeAdLoader", "getNativeAd nativeAd:" + nativeAd);
        if (nativeAd != null && nativeAd.isLoaded()) {
            NativeAd ad = nativeAd;
            nativeAd = null;
            return ad;
        }
        this.listener = listener;
        return null;
    }

    public interface NativeAdLoadListener {
        void onAdLoaded(NativeAd ad);

        void onAdFailed();
    }
}
