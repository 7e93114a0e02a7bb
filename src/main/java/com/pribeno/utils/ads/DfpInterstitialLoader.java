/*
 * Loads and shows an Ad Manager PublisherInterstitialAd for one ad unit as an AdLoadHandler.
 * loadAd builds a fresh instance and attaches a listener that forwards load, failure, open, click
 * and close events to the optional DfpInterstitialCallback, LoadListener and AdStateListener. It
 * then sends the request with or without the non-personalized flag. showAd shows a loaded instance
 * once and forgets it. setAdCallback and setShowListener each store their listener before they
 * trigger the load or the show.
 */
package com.pribeno.utils.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.consent.ConsentSpUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.pribeno.utils.analytics.AdEventTracker;
import com.pribeno.utils.log.Logger;

public class DfpInterstitialLoader implements AdLoadHandler {

    private Context context;

    /**
     * The most recent instance, null before the first load and after show or close. It can be
     * non-null but unloaded while a request is pending or after a failure.
     */
    private com.google.android.gms.ads.doubleclick.PublisherInterstitialAd interstitialAd;

    private DfpInterstitialCallback listener;
    private String                     adUnitId;
    private LoadListener loadListener;
    private AdStateListener showListener;

    public interface DfpInterstitialCallback {
        void onLoaded();
        void onDismissed();
    }

    public DfpInterstitialLoader(Context context, String adUnitId) {
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
        interstitialAd = null;
    }

    public boolean isAdLoaded() {
        return (interstitialAd != null && interstitialAd.isLoaded());
    }

    public void loadAd() {
        // A loaded, unshown ad is kept. Anything else, including a pending or failed instance, is
        // replaced by a new one below.
        if (isAdLoaded()) return;

        if (adUnitId != null) {
            // The local copy lets onAdClosed tell whether the field still refers to this instance.
            final com.google.android.gms.ads.doubleclick.PublisherInterstitialAd ad = interstitialAd = new com.google.android.gms.ads.doubleclick.PublisherInterstitialAd(context);
            interstitialAd.setAdUnitId(adUnitId);
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    Logger.debug("DfpInterstitialLoader", "dfp: failed to load:" + adUnitId + "  i:" + i);

                    if (loadListener != null) {
                        // The error code is passed as its decimal string, and
                        // DfpInterstitialCallback gets no failure notice.
                        loadListener.onFailed(String.valueOf(i));
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Logger.debug("DfpInterstitialLoader", "dfp: loaded");
                    if (listener != null) {
                        listener.onLoaded();
                    }

                    if (loadListener != null){
                        loadListener.onLoaded();
                    }
                }

                @Override
                public void onAdOpened() {
                    // Opening is reported to the AdStateListener as onAdReady, so it hears this
                    // once the interstitial is on screen.
                    Logger.debug("DfpInterstitialLoader", "dfp: show");

                    if (showListener != null){
                        showListener.onAdReady();
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    Logger.debug("DfpInterstitialLoader", "dfp: click");
                    try {
                        // Leaving the app is counted as the click. Tracker errors are logged, and
                        // the listener is still called.
                        AdEventTracker.reportDfpInterstitialAdClick(adUnitId);
                    } catch (Exception e) {
                        Logger.debug("DfpInterstitialLoader", "mob: click Exception:" + e.toString());
                    }

                    if (showListener != null){
                        showListener.onAdClicked();
                    }
                }

                @Override
                public void onAdClosed() {
                    // Cleared so the next loadAd builds a new instance; one loading since then stays.
                    if (interstitialAd == ad) {
                        interstitialAd = null;
                    }

                    if (listener != null) {
                        listener.onDismissed();
                    }

                    if (showListener != null){
                        showListener.onAdDismissed();
                    }
                }


            });

            // npa=1 goes through the AdMobAdapter extras without consent to personalized ads.
            // There is no try/catch here, so exceptions reach the caller.
            if (ConsentSpUtils.isPersonalizedAdsAllowed(context)) {
                com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder requestBuilder = new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder();
                interstitialAd.loadAd(requestBuilder.build());
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder requestBuilder = new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder();
                interstitialAd.loadAd(requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
            }
        }
    }

    /**
     * The instance is dropped right after show(), so a loaded ad is shown at most once. Returns false
     * when nothing is ready.
     */
    public boolean showAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd = null;
            return true;
        } else {
            return false;
        }
    }

    public void setListener(DfpInterstitialCallback listener) {
        this.listener = listener;
    }

    @Override
    public void setAdCallback(LoadListener lis) {
        this.loadListener = lis;
        // The listener is assigned first so that the result of the request started here reaches
        // it.
        loadAd();
    }

    @Override
    public void setShowListener(AdStateListener listener) {
        this.showListener = listener;
        // The result of showAd is dropped, so with no loaded ad nothing happens and no listener is
        // called.
        showAd();
    }
}
