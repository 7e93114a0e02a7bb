/*
 * Loads Wemob native ads for one placement and hands each ad out once. getNativeAd() returns a
 * loaded ad directly when it has body text. Otherwise the caller is told later through a
 * registered NativeAdListener2 when loading finishes. The nativeAd and listener fields are shared
 * between these two paths, and each loadAd() call replaces any earlier ad.
 */
package com.pribeno.utils.ads;

import android.content.Context;
import android.text.TextUtils;

import com.pribeno.utils.analytics.AdEventTracker;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;
import com.wemob.ads.AdError;
import com.wemob.ads.AdListener;
import com.wemob.ads.NativeAd;

public class NativeAdLoader {

  private static final String TAG = "WemobNativeAdLoader";
  private NativeAd nativeAd;

  private Context context;
  private String placementId;

  public NativeAdLoader(Context context, String placementId) {
    this.context = context.getApplicationContext();
    this.placementId = placementId;
  }

  private NativeAdListener2 listener;

  public void loadAd() {

    Logger.log(TAG, "pid:" + this.placementId);

    if (!TextUtils.isEmpty(this.placementId)) {

      // Any previous ad is dropped, whether or not it had finished loading.
      if (nativeAd != null) {
        Logger.log(TAG, "-----RESET");

        nativeAd = null;
      }
      Logger.log(TAG, "start load");
      final NativeAd ad = nativeAd = new NativeAd(context, placementId);
      nativeAd.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded(int i) {
          Logger.log(TAG, "onAdLoaded...");
          // With no listener registered, the ad stays in the field for a later getNativeAd() call.
          if (listener != null) {
            Logger.log(TAG, "onAdLoaded...loader:" + listener + ", nativeAd:" + nativeAd);
            listener.onNativeAdLoaded(ad);

            // Clearing both after delivery stops getNativeAd() from handing the same ad out again;
            // a newer ad still loading in the field stays.
            if (nativeAd == ad) {
              nativeAd = null;
            }
            // The listener fires at most once per registration.
            listener = null;
          }
        }

        @Override
        public void onAdFailedToLoad(AdError e) {

        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onAdShown() {

        }

        @Override
        public void onAdClicked() {

          if (context != null) {
            StatisticManager.reportClickNativeWemob(context, placementId);
          }

          // A tracker failure only prints a stack trace; the statistic report above has already
          // run.
          try {
            AdEventTracker.reportWemobNativeAdClick(placementId);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
      nativeAd.loadAd();
    }
  }

  public NativeAd getNativeAd(NativeAdListener2 listener) {

    Logger.log(TAG, "getNativeAd nativeAd:" + nativeAd);

    // An ad counts as ready only when its body text is non-empty, and it is removed from the field
    // so it is returned once.
    if (nativeAd != null && !TextUtils.isEmpty(nativeAd.getAdBody())) {
      NativeAd myNativeAd = nativeAd;
      nativeAd = null;
      return myNativeAd;
    } else {
      // Only the most recent caller's listener is kept; an earlier waiting listener is replaced.
      this.listener = listener;
    }
    return null;
  }

  /**
   * Receives an ad that finished loading after getNativeAd() found none ready.
   */
  public interface NativeAdListener2 {

    void onNativeAdLoaded(NativeAd nativeAd);
  }

}
