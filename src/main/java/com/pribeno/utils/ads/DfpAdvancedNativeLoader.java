/*
 * Loads one unified native ad for an ad unit through the Google Mobile Ads AdLoader and hands it
 * to a single consumer. A caller either gets a held ad from getNativeAd, which clears it, or
 * registers a NativeAdCallback there to receive the next loaded ad. loadAd clears any registered
 * callback before it sends the request, so the ad is pushed only to a callback that getNativeAd
 * registered after loadAd. Requests leave out personalization unless the stored consent allows it.
 */
package com.pribeno.utils.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.consent.ConsentSpUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.pribeno.utils.analytics.AdEventTracker;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;

public class DfpAdvancedNativeLoader {
    private NativeAdCallback callback;
    /**
     * Holds a loaded ad only while no callback is waiting for one, and is cleared when it is
     * handed out.
     */
    private com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd;
    private Context context;
    private String adUnitId;

    public interface NativeAdCallback {
        void onAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd ad);
        void onAdFailed();
    }

    public DfpAdvancedNativeLoader(Context context, String adUnitId) {
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
    }

    public boolean isAdLoaded() {
        return nativeAd != null;
    }

    public void loadAd() {
        // Any held ad blocks a new request, so it must be taken with getNativeAd before another
        // load goes out.
        if (isAdLoaded()) return;

        if (adUnitId != null) {
            if (nativeAd != null) {
                Logger.debug("DfpAdvancedNativeLoader", "-----RESET");
                nativeAd = null;
            }

            com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(context, adUnitId);

            com.google.android.gms.ads.AdLoader adLoader = builder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd ad) {
                    Logger.debug("DfpAdvancedNativeLoader","axn ad loaded, pid:" +adUnitId);
                    nativeAd = ad;

                    // With a waiter, the ad goes to it and neither field is kept, so getNativeAd
                    // cannot also return the same ad. Without a waiter, the ad stays in nativeAd.
                    if (callback != null){
                        callback.onAdLoaded(ad);
                        nativeAd = null;
                        callback = null;
                    }
                }
            }).withAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    Logger.info("DfpAdvancedNativeLoader", "axn ad left application.");
                 }


                @Override
                public void onAdClicked() {
                    Logger.info("DfpAdvancedNativeLoader", "axn ad clicked.");
                    super.onAdClicked();
                    // Reporting errors are swallowed so they do not escape the SDK callback.
                    try {
                        StatisticManager.reportClickDfpAdvNative(context, adUnitId);
                        AdEventTracker.reportDfpAdvNativeClick(adUnitId);
                    }catch (Exception ignored){}
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Logger.info("DfpAdvancedNativeLoader", "axn ad opened.");
                }


                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Logger.debug("DfpAdvancedNativeLoader", "axn ad impression.");

                    StatisticManager.reportDfpAdvNativeImpression(context, adUnitId);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Logger.debug("DfpAdvancedNativeLoader", "failed to load axn ad, error:" +errorCode);

                    // The waiter is told of the failure but stays registered, so a later
                    // successful load still reaches it.
                    if (callback != null){
                        callback.onAdFailed();
                    }
                }
            }).withNativeAdOptions(new com.google.android.gms.ads.formats.NativeAdOptions.Builder().build()).build();

            // This runs right after the loader is built and before any result can arrive. A
            // callback registered before loadAd is therefore cleared and hears nothing from this
            // request.
            if (callback != null){
                callback = null;
            }

            try {
                // Without consent to personalized ads, the request carries the AdMob extra
                // npa=1, which asks for non-personalized ads. Exceptions from building or sending
                // the request are swallowed, and no callback follows.
                if (ConsentSpUtils.isPersonalizedAdsAllowed(context)) {
                    com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder requestBuilder = new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder();
                    adLoader.loadAd(requestBuilder.build());
                } else {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder requestBuilder = new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder();
                    adLoader.loadAd(requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
                }
            }catch (Exception ignored){}
        }
    }

    public com.google.android.gms.ads.formats.UnifiedNativeAd getNativeAd(NativeAdCallback cb){
        Logger.debug("DfpAdvancedNativeLoader","getNativeAd nativeAd:"+nativeAd);
        // Example: after a load finishes with no waiter, the first call returns the ad, and a
        // second call returns null and registers cb.
        if (nativeAd != null){
            com.google.android.gms.ads.formats.UnifiedNativeAd ad = nativeAd;
            nativeAd = null;
            return ad;
        }else {
            // A second call before the ad arrives replaces the earlier cb, so only the last caller
            // is notified.
            callback = cb;
            return null;
        }
    }
}
