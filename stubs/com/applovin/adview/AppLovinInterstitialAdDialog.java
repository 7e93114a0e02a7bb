// Stand-in for AppLovin's AppLovinInterstitialAdDialog (com.applovin.adview): showAndRender shows an
// ad; the display listener then hears adDisplayed and adHidden, later on the main looper.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    /**
     * Shows nothing in this stub: adDisplayed and adHidden fire together on the next looper pass
     * and the click listener is never called. AppLovin calls adHidden only when the user closes
     * the ad.
     */
    public void showAndRender(final AppLovinAd ad) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) {
                    displayListener.adDisplayed(ad);
                    displayListener.adHidden(ad);
                }
            }
        });
    }
}
