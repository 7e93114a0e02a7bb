/*
 * Loads and shows a Facebook Audience Network interstitial for one placement. loadAd creates a new
 * InterstitialAd whose listener logs each event, forwards load and dismiss to the optional
 * FbInterstitialCallback and reports clicks. showAd shows a loaded ad once and drops it, and
 * dismissal also clears the field if it still refers to the dismissed ad. Load errors are only
 * logged, so the callback never hears about failures.
 */
package com.pribeno.utils.ads;

import android.content.Context;

import com.pribeno.utils.analytics.AdEventTracker;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;

public class FbInterstitialLoader {

    private Context context;

    /**
     * Null before loading and after show or dismissal. It may hold an instance that is still
     * loading or one that failed.
     */
    private com.facebook.ads.InterstitialAd interstitialAd;

    private FbInterstitialCallback listener;
    private String                     placementId;

    public interface FbInterstitialCallback {
        void onDismissed();
        void onLoaded();
    }

    public FbInterstitialLoader(Context context, String pid) {
        this.context = context.getApplicationContext();
        this.placementId = pid;
        interstitialAd = null;
    }

    public boolean isAdLoaded() {
        return (interstitialAd != null && interstitialAd.isAdLoaded());
    }

    public void loadAd() {
        if (isAdLoaded()){
            Logger.debug("FbInterstitialLoader", "FB: is already loaded --->return");
            return;
        }

        if (placementId != null) {

            // Replaces any unloaded instance from an earlier call; the old one is not destroyed
            // here.
            interstitialAd = new com.facebook.ads.InterstitialAd(context, placementId);

            interstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                    Logger.debug("FbInterstitialLoader", "FB: onInterstitialDisplayed:" + ad.getPlacementId());
                }

                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                    Logger.debug("FbInterstitialLoader", "FB: onInterstitialDismissed:" + ad.getPlacementId());
                    if (listener != null) {
                        listener.onDismissed();
                    }

                    // Nulled after the listener runs, unless it started a new load. showAd has
                    // normally done this already.
                    if (interstitialAd == ad) {
                        interstitialAd = null;
                    }
                }

                // Only logged: no callback method runs, and the failed instance stays until the
                // next loadAd replaces it.
                @Override
                public void onError(com.facebook.ads.Ad ad,
                              com.facebook.ads.AdError adError) {
                    // 广告加载失败。错误代码提供失败原因。
                    Logger.debug("FbInterstitialLoader", "FB: failed to load:" + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    Logger.debug("FbInterstitialLoader", "FB: onAdLoaded " + ad.getPlacementId());

                    if (listener != null) {
                        // The callback is told, but nothing is shown here; showAd must be called
                        // for that.
                        listener.onLoaded();
                    }
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {
                    Logger.debug("FbInterstitialLoader", "FB: onAdClicked " + ad.getPlacementId());
                    try {
                        // The placement reported is read from the ad object, not from the field.
                        AdEventTracker.reportFbInterstitialAdClick(ad.getPlacementId());
                    } catch (Exception e) {
                        Logger.debug("FbInterstitialLoader","FB: onAdClicked "+ad.getPlacementId()+"  Exception:"+e.toString());
                    }

                    if (context != null){
                        StatisticManager.reportClickIntFb(context, ad.getPlacementId());
                    }
                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {
                    Logger.debug("FbInterstitialLoader", "FB: onLoggingImpression " + ad.getPlacementId());
                }
            });

            // 请求一个广告
            interstitialAd.loadAd();
        }

    }

    /**
     * The instance is dropped right after show(), so an ad is shown at most once and isAdLoaded turns
     * false immediately.
     */
    public boolean showAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            interstitialAd = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only events after this call are forwarded, and an earlier onAdLoaded is not replayed.
     */
    public void setListener(FbInterstitialCallback listener) {
        this.listener = listener;
    }

}
