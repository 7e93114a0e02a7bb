/*
 * Wraps an Appnext interstitial behind AdLoadHandler. loadAd builds a muted Interstitial whose
 * callbacks report load results to the AppNextListener and LoadListener, and show-time events to
 * the AdStateListener. While an ad is open, a broadcast receiver listens for
 * ACTION_CLOSE_SYSTEM_DIALOGS. A home, recent-apps or assist press destroys the ad and reports it
 * dismissed, like a normal close. Both close paths unregister the receiver and null the ad, so the
 * next loadAd starts from scratch.
 */
package com.pribeno.utils.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.pribeno.utils.analytics.AdEventTracker;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;

public class AppNextInterstitialLoader implements AdLoadHandler {

    private Interstitial interstitialAd;
    private AppNextListener listener;
    private Context context;
    private String adUnitId;
    /**
     * Created in the constructor and registered when an ad opens. It is set to null once
     * unregistered and recreated on the next registration.
     */
    private BroadcastReceiver receiver;

    private LoadListener loadListener;
    private AdStateListener showListener;

    public AppNextInterstitialLoader(Context context, String adUnitId) {
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
        interstitialAd = null;
        receiver = new CloseDialogReceiver();
    }

    public boolean isLoaded() {
        return (interstitialAd != null && interstitialAd.isAdLoaded());
    }

    public void loadAd() {
        // A loaded ad that has not yet closed is kept, and no callback fires for this call.
        if (isLoaded()) {
            return;
        }
        if (adUnitId == null) {
            return;
        }
        interstitialAd = new Interstitial(context, adUnitId);
        interstitialAd.setMute(true);
        interstitialAd.setBackButtonCanClose(true);
        interstitialAd.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String s) {
                Logger.debug("AppNext", "appNext adError:" + s);
                // The known error strings only change the log line. Every error goes to
                // loadListener unchanged.
                switch (s) {
                    case "No Ads":
                        Logger.debug("AppNext", "appNext no ads");
                        break;
                    case "Connection Error":
                        Logger.debug("AppNext", "appNext connection error");
                        break;
                    default:
                        Logger.debug("AppNext", "appNext other error:" + s);
                        break;
                }
                if (loadListener != null) {
                    loadListener.onFailed(s);
                }
            }
        });
        interstitialAd.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String s) {
                if (listener != null) {
                    listener.onLoaded();
                }
                Logger.debug("AppNext", "appNext adLoaded:" + s);
                if (loadListener != null) {
                    loadListener.onLoaded();
                }
            }
        });
        interstitialAd.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                Logger.debug("AppNext", "appNext onAdClosed");
                // The receiver is needed only while the ad is on screen, so it is removed as soon
                // as the ad closes.
                unregisterCloseReceiver();
                if (listener != null) {
                    listener.onDismissed();
                }
                // The ad is destroyed and dropped so that isLoaded becomes false and the next
                // loadAd creates a new one.
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                    interstitialAd = null;
                }
                if (showListener != null) {
                    showListener.onAdDismissed();
                }
            }
        });
        interstitialAd.setOnAdOpenedCallback(new OnAdOpened() {
            @Override
            public void adOpened() {
                Logger.debug("AppNext", "appNext adOpened");
                // Registered only while the ad is showing. Both close paths unregister it.
                registerCloseReceiver();
                if (showListener != null) {
                    showListener.onAdReady();
                }
            }
        });
        interstitialAd.setOnAdClickedCallback(new OnAdClicked() {
            @Override
            public void adClicked() {
                Logger.debug("AppNext", "appNext adClicked");
                try {
                    AdEventTracker.reportAppnextInterstitialAdClick(adUnitId);
                } catch (Exception e) {
                    Logger.debug("AppNext", "appNext adClicked Exception:" + e.toString());
                }
                StatisticManager.reportClickIntAppnext(context, String.valueOf(adUnitId));
                if (showListener != null) {
                    showListener.onAdClicked();
                }
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Unlike the AdMob loader, the reference is kept after showing. It is cleared only when the ad
     * closes, so a second call before then can show again.
     */
    public boolean showAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.showAd();
            return true;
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

    public void setListener(AppNextListener listener) {
        this.listener = listener;
    }

    // Watches for home/recent-apps presses while the ad is showing
    private void registerCloseReceiver() {
        // A null receiver field is recreated first, because unregisterCloseReceiver nulls it.
        // Registration errors are swallowed, so a failed registration only means system-dialog
        // closes go unnoticed.
        if (context != null) {
            try {
                if (receiver == null) {
                    receiver = new CloseDialogReceiver();
                }
                context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception e) {
            }
        }
    }

    private void unregisterCloseReceiver() {
        // receiver is nulled only after a successful unregister. If unregisterReceiver throws, for
        // example for a receiver that was never registered, the field is kept.
        if (context != null && receiver != null) {
            try {
                context.unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * An inner class, so it can reach the loader's current ad, listeners and unregister method.
     */
    class CloseDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // Only these three reasons end the ad. Any other reason, or a missing one, is
                // ignored.
                if (reason != null && (reason.equals("homekey") || reason.equals("recentapps") || reason.equals("assist"))) {
                    Logger.debug("AppNext", "appNext homekey, ad closed");
                    unregisterCloseReceiver();
                    // Unlike onAdClosed, this path does not call AppNextListener.onDismissed; only
                    // showListener hears the dismissal.
                    if (interstitialAd != null) {
                        interstitialAd.destroy();
                        interstitialAd = null;
                    }
                    if (showListener != null) {
                        showListener.onAdDismissed();
                    }
                }
            }
        }
    }

    public interface AppNextListener {
        void onLoaded();

        void onDismissed();
    }
}
