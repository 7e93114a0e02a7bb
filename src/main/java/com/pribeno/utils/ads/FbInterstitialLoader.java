package com.pribeno.utils.ads;

import android.content.Context;

import com.pribeno.utils.analytics.AdEventTracker;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;

/**
 * Facebook interstitial loader. A failed load is only logged, so the listener hears nothing in
 * that case.
 */
public class FbInterstitialLoader {

    private Context context;

    private com.facebook.ads.g interstitialAd;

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
        return (interstitialAd != null && interstitialAd.c());
    }

    /**
     * Does nothing when isAdLoaded is true or placementId is null. Otherwise a new instance
     * replaces the old one, even one still loading.
     */
    public void loadAd() {
        if (isAdLoaded()){
            Logger.debug("FbInterstitialLoader", "FB: is already loaded --->return");
            return;
        }

        if (placementId != null) {

            interstitialAd = new com.facebook.ads.g(context, placementId);

            interstitialAd.a(new com.facebook.ads.h() {
                @Override
                public void d(com.facebook.ads.a_2 ad) {
                    Logger.debug("FbInterstitialLoader", "FB: onInterstitialDisplayed:" + ad.a());
                }

                @Override
                public void e(com.facebook.ads.a_2 ad) {
                    Logger.debug("FbInterstitialLoader", "FB: onInterstitialDismissed:" + ad.a());
                    if (listener != null) {
                        listener.onDismissed();
                    }

                    // Nulled after the listener runs, unless it started a new load. showAd has
                    // normally done this already.
                    if (interstitialAd == ad) {
                        interstitialAd = null;
                    }
                }

                @Override
                public void a(com.facebook.ads.a_2 ad,
                              com.facebook.ads.c adError) {
                    // 广告加载失败。错误代码提供失败原因。
                    Logger.debug("FbInterstitialLoader", "FB: failed to load:" + adError.b());
                }

                @Override
                public void a(com.facebook.ads.a_2 ad) {
                    Logger.debug("FbInterstitialLoader", "FB: onAdLoaded " + ad.a());

                    if (listener != null) {
                        listener.onLoaded();
                    }
                }

                @Override
                public void b(com.facebook.ads.a_2 ad) {
                    Logger.debug("FbInterstitialLoader", "FB: onAdClicked " + ad.a());
                    try {
                        AdEventTracker.reportFbInterstitialAdClick(ad.a());
                    } catch (Exception e) {
                        Logger.debug("FbInterstitialLoader","FB: onAdClicked "+ad.a()+"  Exception:"+e.toString());
                    }

                    if (context != null){
                        StatisticManager.reportClickIntFb(context, ad.a());
                    }
                }

                @Override
                public void c(com.facebook.ads.a_2 ad) {
                    Logger.debug("FbInterstitialLoader", "FB: onLoggingImpression " + ad.a());
                }
            });

            // 请求一个广告
            interstitialAd.b();
        }

    }

    /**
     * The instance is dropped right after d(), so an ad is shown at most once and isAdLoaded turns
     * false immediately.
     */
    public boolean showAd() {
        if (interstitialAd != null && interstitialAd.c()) {
            interstitialAd.d();
            interstitialAd = null;
            return true;
        } else {
            return false;
        }
    }

    public void setListener(FbInterstitialCallback listener) {
        this.listener = listener;
    }

}
