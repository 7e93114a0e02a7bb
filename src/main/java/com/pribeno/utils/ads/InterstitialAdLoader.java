/*
 * Wraps one Wemob InterstitialAd for a single placement. loadAd() builds and starts a new ad
 * unless one is already loaded, and showAd() displays a loaded ad and then forgets it. The ad
 * listener drops the ad when it closes and reports clicks. The interstitialAd field is the only
 * state these paths share, so showAd() returns false until loading has finished.
 */
package com.pribeno.utils.ads;

import android.content.Context;
import android.text.TextUtils;

import com.pribeno.utils.analytics.AdEventTracker;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;
import com.wemob.ads.AdError;
import com.wemob.ads.AdListener;
import com.wemob.ads.InterstitialAd;

public class InterstitialAdLoader {

  private final static String TAG = "WemobInterstitialLoader";

  private InterstitialAd interstitialAd;

  private Context context;
  private String placementId;

  public InterstitialAdLoader(Context context, String placementId) {
    // Stores the application context, so the loader does not keep the caller's activity or view
    // context alive.
    this.context = context.getApplicationContext();
    this.placementId = placementId;
    interstitialAd = null;
  }

  public boolean isAdLoaded() {
    return interstitialAd != null && interstitialAd.isLoaded();
  }

  public void loadAd() {
    // An ad that is still loading does not count as loaded, so a second call replaces it with a
    // new request.
    if (isAdLoaded()) {
      Logger.log(TAG, "Wemob: is already loaded --->return");
      return;
    }
    // A null or empty placement id makes the call do nothing.
    if (!TextUtils.isEmpty(this.placementId)) {
      // The local copy lets the callbacks check whether they belong to the ad currently in the
      // field.
      final InterstitialAd ad = interstitialAd = new InterstitialAd(context, placementId);
      interstitialAd.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded(int i) {

        }

        @Override
        public void onAdFailedToLoad(AdError e) {

        }

        @Override
        public void onAdClosed() {
          Logger.log(TAG, "onAdClosed...");
          // Dropping the closed ad makes isAdLoaded() false and lets the next loadAd() build a
          // fresh one; an ad loading since then stays.
          if (interstitialAd == ad) {
            interstitialAd = null;
          }
        }

        @Override
        public void onAdShown() {

        }

        @Override
        public void onAdClicked() {

          Logger.log(TAG, "Wemob: onAdClicked " + placementId);

          // A tracker exception is logged and swallowed, so the statistic report below still runs.
          try {
            AdEventTracker.reportWemobInterstitialAdClick(placementId);
          } catch (Exception e) {
            Logger.log(TAG, "Wemob: onAdClicked " + placementId + "  Exception:" + e.toString());
          }

          if (context != null) {
            StatisticManager.reportClickIntWemob(context, placementId);
          }
        }
      });

      interstitialAd.loadAd();
    }
  }

  public boolean showAd() {
    if (interstitialAd != null && interstitialAd.isLoaded()) {
      interstitialAd.show();
      // Clearing the field means the same ad is never shown twice, and the next loadAd() requests
      // a fresh one.
      interstitialAd = null;
      return true;
    }
    return false;
  }

}
