// Stand-in for Wemob's AdListener (com.wemob.ads), shared by its native and interstitial ads.
// onAdLoaded gets the number of ads loaded.
package com.wemob.ads;

public interface AdListener {
    void onAdLoaded(int count);

    void onAdFailedToLoad(AdError error);

    void onAdClosed();

    void onAdShown();

    void onAdClicked();
}
