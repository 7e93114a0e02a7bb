/*
 * Wraps an AppLovin interstitial behind AdLoadHandler. The display dialog is created on the first
 * loadAd, with click and display listeners that forward to the AdStateListener and
 * ApplovinAdListener. Each loadAd then asks the SDK's ad service for the next ad of the zone and
 * keeps it in the ad field. showAd renders that ad through the dialog and clears the field, which
 * is what isLoaded and loadAd check. setAdCallback and setShowListener store their listener and
 * immediately start a load or a show.
 */
package com.pribeno.utils.ads;

import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.pribeno.utils.log.Logger;

public class ApplovinInterstitialLoader implements AdLoadHandler {

    public interface ApplovinAdListener {
        void onLoaded();

        void onDismissed();
    }

    /**
     * Display dialog, created once and reused for every ad.
     */
    private AppLovinInterstitialAdDialog adView;
    /**
     * Last received ad that has not been shown yet. Null means nothing is ready.
     */
    private AppLovinAd ad;

    private ApplovinAdListener listener;
    private Context context;
    private String adUnitId;

    private LoadListener loadListener;
    private AdStateListener showListener;

    public ApplovinInterstitialLoader(Context context, String adUnitId) {
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
        adView = null;
    }

    public void loadAd() {
        // ad is cleared once shown, so only an ad not yet shown makes loadAd return here.
        if (isLoaded()) {
            return;
        }
        // The dialog and its listeners are set up only once, and later loads reuse them.
        if (adView == null) {
            adView = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
            adView.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    Logger.debug("ApplovinInterstitialLoader", "applovin: click");
                    if (showListener != null) {
                        showListener.onAdClicked();
                    }
                }
            });

            adView.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    Logger.debug("ApplovinInterstitialLoader", "applovin: show");
                    if (showListener != null) {
                        showListener.onAdReady();
                    }
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    if (listener != null) {
                        listener.onDismissed();
                    }
                    if (showListener != null) {
                        showListener.onAdDismissed();
                    }
                }
            });
        }
        try {
            // adUnitId is used as the AppLovin zone id. The received ad is stored rather than
            // shown.
            AppLovinSdk.getInstance(context).getAdService().loadNextAdForZoneId(adUnitId, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    Logger.debug("ApplovinInterstitialLoader", "applovin: loaded");
                    // If two loads were started before either answered, the later answer
                    // overwrites the earlier, still unshown ad.
                    ad = appLovinAd;
                    if (listener != null) {
                        listener.onLoaded();
                    }
                    if (loadListener != null) {
                        loadListener.onLoaded();
                    }
                }

                @Override
                public void failedToReceiveAd(int i) {
                    Logger.debug("ApplovinInterstitialLoader", "applovin: failed to load:"+adUnitId+"  i:"+i);
                    if (loadListener != null) {
                        // The AppLovin error code is passed on as its decimal string.
                        loadListener.onFailed(String.valueOf(i));
                    }
                }
            });
        } catch (Exception e) {
            Logger.debug("ApplovinInterstitialLoader", "applovin: failed to load: " + e.getMessage());
            if (loadListener != null) {
                // String.valueOf turns a null exception message into the text "null".
                loadListener.onFailed(String.valueOf(e.getMessage()));
            }
        }
    }

    public boolean showAd() {
        // Returns true only if an ad was rendered. A throw from showAndRender returns false and
        // keeps the ad for another attempt.
        if (adView != null && ad != null) {
            try {
                adView.showAndRender(ad);
                ad = null;
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    @Override
    public void setAdCallback(LoadListener callback) {
        loadListener = callback;
        loadAd();
    }

    @Override
    public void setShowListener(AdStateListener showListener) {
        this.showListener = showListener;
        showAd();
    }

    public void setListener(ApplovinAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return (adView != null && ad != null);
    }
}
