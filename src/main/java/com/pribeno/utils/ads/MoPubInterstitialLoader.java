/*
 * Loads and shows a MoPub interstitial for one ad unit, reporting load, show and click statistics
 * under a separate stats id. setActivity must be called before loadAd, because the
 * MoPubInterstitial is built on that Activity and loadAd returns silently without one. The
 * listener forwards load, show and dismiss to the optional MoPubInterstitialCallback, and failures
 * are only logged. showAd shows and drops the current instance.
 */
package com.pribeno.utils.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.pribeno.utils.analytics.StatisticManager;

public class MoPubInterstitialLoader {

    private Context context;
    private String adUnitId;
    private Activity activity;
    private MoPubInterstitial interstitial;

    /**
     * Passed with every statistics report. It can differ from the ad unit and stays null unless
     * setStatsId is called.
     */
    private String statsId;

    private MoPubInterstitialCallback callback;

    public MoPubInterstitialLoader(Context context, String pid) {
        this.context = context.getApplicationContext();
        this.adUnitId = pid;
        interstitial = null;
    }

    public void setStatsId(String statsId){
        this.statsId = statsId;
    }

    public void setActivity(Activity act) {
        this.activity = act;
    }

    public boolean isAdLoaded() {
        return (interstitial != null && interstitial.isReady());
    }

    public void loadAd() {
        // A ready ad is kept, while an instance that is still loading or has failed is replaced by
        // a new request.
        if (isAdLoaded())
            return;

        if (activity == null)
            return;

        if (adUnitId != null) {
            interstitial = new MoPubInterstitial(activity, adUnitId);
            interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                    Log.d("MopubInterstitialLoader", "mopub: loaded");

                    if (context != null) {
                        StatisticManager.reportLoadedInterstitialMopub(context, statsId);
                    }
                    // The callback is told, but nothing is shown until showAd is called.
                    if (callback != null)
                        callback.onAdLoaded();
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
                    Log.d("MopubInterstitialLoader", "mopub: failed to load:" + adUnitId
                            + "  errorCode : " + moPubErrorCode);
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
                    Log.d("MopubInterstitialLoader", "mopub: show");

                    StatisticManager.reportShowInterstitialMopub(context, statsId);

                    if (callback != null)
                        callback.onAdShown();
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                    if (context != null) {
                        StatisticManager.reportClickInterstitialMopub(context, statsId);
                    }
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                    // Cleared so the next loadAd builds a new instance; one loading since then stays.
                    if (interstitial == moPubInterstitial) {
                        interstitial = null;
                    }
                    if (callback != null)
                        callback.onAdDismissed();
                }
            });
            interstitial.load();

            // The request is reported as soon as it is sent, before any result arrives.
            StatisticManager.reportLoadInterstitialMopub(context, statsId);

        }

    }

    public boolean showAd() {
        // Readiness is not tested here: show() is called on any held instance and its result is
        // returned, and the instance is dropped either way, so a not-ready ad is lost and the next
        // loadAd starts fresh.
        if (interstitial != null) {
            boolean result = interstitial.show();
            interstitial = null;
            return result;
        } else {
            return false;
        }
    }

    public void setListener(MoPubInterstitialCallback listener) {
        this.callback = listener;
    }

    public interface MoPubInterstitialCallback {
        void onAdLoaded();
        void onAdShown();
        void onAdDismissed();
    }
}
