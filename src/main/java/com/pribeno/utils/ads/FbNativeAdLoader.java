/*
 * Loads one Facebook Audience Network native ad for a placement and hands it to a single consumer,
 * with a no-fill backoff. loadAd makes a new NativeAd and listener, but it sends the request only
 * if FbNoFillTracker has no no-fill recorded within its window. A NO_FILL error records one. A
 * loaded ad is either pushed to a callback registered through getNativeAd or held until
 * getNativeAd takes it.
 */
package com.pribeno.utils.ads;

import android.content.Context;

import com.pribeno.utils.analytics.AdEventTracker;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;

import java.util.EnumSet;

public class FbNativeAdLoader {
    private FbNativeAdCallback callback;
    /**
     * Holds the current instance, loaded or not, and is cleared when it is handed to a consumer.
     */
    private com.facebook.ads.NativeAd nativeAd;
    private Context context;
    private String placementId;

    public interface FbNativeAdCallback {
        void onAdLoaded(com.facebook.ads.NativeAd ad);
        void onAdFailed();
    }

    public FbNativeAdLoader(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    public boolean isAdLoaded() {
        return (nativeAd != null && nativeAd.isAdLoaded());
    }

    public void loadAd() {
        if (isAdLoaded()) return;

        if (placementId != null) {
            // Reached only when the held instance fails the isAdLoaded check. It is given a null listener
            // and destroy() is called before a new instance takes its place.
            if (nativeAd != null) {

                nativeAd.setAdListener(null);
                nativeAd.destroy();

                nativeAd = null;
            }

            nativeAd = new com.facebook.ads.NativeAd(context, placementId);

            nativeAd.setAdListener(new com.facebook.ads.AdListener() {
                           @Override
                           public void onError(com.facebook.ads.Ad ad,
                                         com.facebook.ads.AdError error) {
                               Logger.debug("FbNativeAdLoader", "fb nativeAd:" + placementId + " failed to load: "
                                       + error.getErrorMessage()+ ", code: "+error.getErrorCode());

                               // Only a no-fill error starts the backoff. Other errors leave the
                               // timestamp alone, so the next loadAd sends a request again.
                               if (error.getErrorCode() == com.facebook.ads.AdError.NO_FILL_ERROR_CODE) {
                                   FbNoFillTracker fbLoaderHelper =
                                       new FbNoFillTracker(context, placementId);
                                   fbLoaderHelper.recordNoFill();

                                   StatisticManager.reportNoFill("native");
                               }

                               // The waiter stays registered after a failure, so a later
                               // successful load still reaches it.
                               if (callback != null){
                                   callback.onAdFailed();
                               }
                           }

                           @Override
                           public void onAdLoaded(com.facebook.ads.Ad ad) {
                               Logger.debug("FbNativeAdLoader", "fb nativeAd:" + placementId + " loaded !!!!!!!!!!!!!!!" +
                                       " onAdLoaded:"+callback);

                               // With a waiter, the ad goes to it and both fields are cleared.
                               // Without one, nativeAd keeps the loaded ad for getNativeAd.
                               if (callback != null){
                                   callback.onAdLoaded(nativeAd);
                                   nativeAd = null;
                                   callback = null;
                               }
                           }

                           @Override
                           public void onAdClicked(com.facebook.ads.Ad ad) {
                               // Ad clicked callback
                               try {
                                   AdEventTracker.reportFbAdClick(ad.getPlacementId());
                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                           }

                           @Override
                           public void onLoggingImpression(com.facebook.ads.Ad ad) {
                               Logger.debug("FbNativeAdLoader", "onLoggingImpression 1111111111111");
                           }
                       }
            );

            FbNoFillTracker fbLoaderHelper =
                    new FbNoFillTracker(context, placementId);

            // Example: a no-fill recorded 10 seconds ago gives an elapsed time of 10000 ms, which
            // is under the 30000 ms window, so no request goes out. The unloaded instance is still
            // stored, so the next loadAd destroys and replaces it.
            if (!fbLoaderHelper.hasRecentNoFill()) {
                Logger.debug("FbNativeAdLoader", "try load fb id with pid:" + placementId);

                // Only images are asked to be cached along with the ad.
                nativeAd.loadAd(EnumSet.of
                        (com.facebook.ads.NativeAd.MediaCacheFlag.IMAGE));
            }

        }
    }

    /**
     * Hands out the held ad only when nativeAd.isAdLoaded() is true, and clears it. Otherwise it registers
     * cb for the next load and returns null.
     */
    public com.facebook.ads.NativeAd getNativeAd(FbNativeAdCallback cb){
        Logger.debug("FbNativeAdLoader","getNativeAd nativeAd:"+nativeAd);
        if (nativeAd != null && nativeAd.isAdLoaded()){
            com.facebook.ads.NativeAd ad = nativeAd;
            nativeAd = null;
            return ad;
        }else {
            // Replaces any earlier waiter, so only the latest caller is notified.
            callback = cb;
            return null;
        }
    }

}
