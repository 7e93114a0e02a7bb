/*
 * Wraps an interstitial for one placement that is loaded and shown through CTService. loadAd
 * preloads it, and the event callback stores the ad, notifies the optional InterstitialListener
 * and LoadListener, and reports load, click and show statistics. showAd passes the stored ad to
 * CTService.showInterstitial, and the ad stays held until the SDK reports it closed or destroyed.
 * Once the ad is on screen, a receiver for ACTION_CLOSE_SYSTEM_DIALOGS is registered, so pressing
 * home, opening recent apps or starting the assistant closes the ad and reports it dismissed.
 * setAdCallback stores its listener and then loads at once, and setShowListener stores its
 * listener and then shows at once.
 */
package com.pribeno.utils.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cloudtech.ads.callback.CTAdEventListener;
import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.core.CTService;
import com.cloudtech.ads.vo.AdsNativeVO;
import com.pribeno.utils.analytics.AdEventTracker;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;

public class CloudInterstitialLoader implements AdLoadHandler{

    /**
     * Application context from the constructor, used for statistics reports and for registering
     * the close receiver.
     */
    private Context context;
    /**
     * The ad from the last accepted request. It is null until one arrives and again after close or
     * destroy, and isAdLoaded also asks the SDK whether it is still loaded.
     */
    private CTNative nativeAd;
    private InterstitialListener       listener;
    /**
     * Created in the constructor and again on demand in registerCloseReceiver, because
     * unregisterCloseReceiver sets it to null.
     */
    private BroadcastReceiver closeReceiver;
    private AdStateListener showListener;
    private String                     placementId;
    private LoadListener loadListener;

    public interface InterstitialListener {
        void onAdLoaded() ;
        void onAdClosed() ;
    }

    public CloudInterstitialLoader(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
        nativeAd = null;
        closeReceiver = new HomeKeyReceiver();
    }

    public boolean isAdLoaded() {
        return (nativeAd != null && nativeAd.isLoaded());
    }

    public void loadAd() {
        // An ad that is already loaded is kept, so no new request is made and no listener is
        // called again.
        if (isAdLoaded()) return;

        // With a null placement nothing is requested and no listener ever hears back.
        if (placementId != null) {

            StatisticManager.reportLoadIntCloudM(context, placementId);

            CTService.preloadMRAIDInterstitial(context, placementId, new CTAdEventListener() {
                // 广告位请求成功
                @Override
                public void onAdviewGotAdSucceed(CTNative nativeAD) {
                    // An ad the SDK reports as unavailable is neither stored nor announced, and no
                    // failure callback runs for it either, so LoadListener hears nothing about
                    // this request.
                    if (CTService.isInterstitialAvailable(nativeAD)) {
                        nativeAd = nativeAD;

                        Logger.debug("CloudM", "onAdviewGotAdSucceed");

                        if (listener != null) {
                            listener.onAdLoaded();
                        }

                        if (loadListener != null){
                            loadListener.onLoaded();
                        }

                        StatisticManager.reportLoadedIntCloudM(context, placementId);
                    }
                }

                // 广告位请求广告失败
                @Override
                public void onAdviewGotAdFail(CTNative nativeAD) {
                    // This fallback message is used when the SDK passes no ad object to read an
                    // error message from.
                    String erMsg = "-1";
                    if (nativeAD != null){
                        erMsg = nativeAD.getErrorsMsg();
                    }

                    Logger.debug("CloudM", "onAdviewGotAdFail:" + erMsg);


                    if (loadListener != null){
                        loadListener.onFailed(erMsg);
                    }

                    StatisticManager.reportLoadFailedIntCloudM(context, erMsg);
                 }

                // 广告被点击
                @Override
                public void onAdviewIntoLandpage(CTNative nativeAD) {
                    Logger.debug("CloudM", "onAdviewIntoLandpage");
                    // Tracker errors are swallowed so the statistics report and the
                    // AdStateListener click notice still run.
                    try {
                        AdEventTracker.reportCloudMInterstitialAdClick(placementId);
                    } catch (Exception e) {
                    }

                    StatisticManager.reportClickIntCloudM(context, placementId);

                    if (showListener != null){
                        showListener.onAdClicked();
                    }
                }

                // 详情页开启失败
                @Override
                public void onStartLandingPageFail(CTNative nativeAD) {
                    Logger.debug("CloudM","onStartLandingPageFail");
                }

                // 详情页关闭
                @Override
                public void onAdviewDismissedLandpage(CTNative nativeAD) {
                    Logger.debug("CloudM","onAdviewDismissedLandpage");
                 }

                // 广告点击
                @Override
                public void onAdviewClicked(CTNative nativeAD) {
                    Logger.debug("CloudM","adClicked");
                }

                // 广告关闭
                @Override
                public void onAdviewClosed(CTNative nativeAD) {
                    Logger.debug("CloudM", "onAdClosed");
                    // The receiver only guards an ad that is showing, so it is released as soon as
                    // the ad closes.
                    unregisterCloseReceiver();

                    // An ad loaded since this one was shown stays.
                    if (nativeAd == nativeAD) {
                        nativeAd = null;
                    }

                    if (listener != null){
                        listener.onAdClosed();
                    }

                    if (showListener != null){
                        showListener.onAdDismissed();
                    }
                }

                @Override
                public void onAdsVoGotAdSucceed(AdsNativeVO adsNativeVO) {

                }

                // 广告位销毁
                @Override
                public void onAdviewDestroyed(CTNative nativeAD) {
                    Logger.debug("CloudM", "onAdviewDestroyed");
                    // Destruction drops whatever ad is held, whichever instance the callback
                    // names.
                    unregisterCloseReceiver();
                    if (nativeAd != null) {
                        nativeAd = null;
                    }
                }

                @Override
                public void onInterstitialLoadSucceed(CTNative nativeAD) {
                    Logger.debug("CloudM","onInterstitialLoadSucceed");
                    // This callback is handled as the show event: it registers the close receiver,
                    // fires onAdReady and reports the impression, so the home, recent-apps and
                    // assistant keys are watched only after it arrives.
                    registerCloseReceiver();
                    if (showListener != null) {
                        showListener.onAdReady();
                    }

                    try {
                        AdEventTracker.reportCloudMInterstitialAdImp(placementId);
                    }catch (Exception e){}

                    StatisticManager.reportShownIntCloudM(context, placementId);

                }

            });
        }
    }

    public boolean showAd() {
        if (isAdLoaded()) {
            // nativeAd is not cleared here. It stays until onAdviewClosed, onAdviewDestroyed or
            // the close receiver clears it, so until then isAdLoaded depends on the SDK's
            // isLoaded.
            CTService.showInterstitial(nativeAd);

            return true;
        } else {
            return false;
        }
    }


    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdCallback(LoadListener lis) {
        this.loadListener = lis;
        // The listener is assigned before the request starts here, so this request's result
        // reaches it.
        loadAd();
    }

    @Override
    public void setShowListener(AdStateListener listener) {
        this.showListener = listener;
        // Shows at once if an ad is ready. The boolean result is dropped, so when nothing is
        // loaded the caller gets no callback.
        showAd();
    }


    // 监听关闭事件
    private void registerCloseReceiver(){
        if (context != null){
            try {
                if(closeReceiver == null)
                    closeReceiver = new HomeKeyReceiver();
                // Any exception from registration is swallowed, and the ad then shows without the
                // key watch.
                context.registerReceiver(closeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }catch (Exception e){}
        }
    }

    private void unregisterCloseReceiver(){
        if (context != null && closeReceiver != null){
            try {

                // Unregistering a receiver that is not registered throws IllegalArgumentException.
                // That exception is swallowed, and closeReceiver is then left as it is.
                context.unregisterReceiver(closeReceiver);
                closeReceiver = null;
            }catch (Exception e){}
        }
    }

    class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra("reason");
                    if (reason != null) {
                        // Only these three reasons close the ad; any other reason for
                        // ACTION_CLOSE_SYSTEM_DIALOGS leaves it showing.
                        if (reason.equals("homekey") || reason.equals("recentapps") || reason.equals("assist")) {
                            Logger.debug("CloudM", "ad closed");
                            unregisterCloseReceiver();

                            if (nativeAd != null) {
                                // The ad is closed through the SDK and dropped here, and the
                                // AdStateListener hears onAdDismissed;
                                // InterstitialListener.onAdClosed is not called on this path.
                                nativeAd.closeAdsInterstitial();
                                nativeAd = null;
                            }

                            if (showListener != null){
                                showListener.onAdDismissed();
                            }
                        }
                    }
                }
            }
        }
    }

}
