// Stand-in for the Alta ad SDK's InterstitialAdListener (com.mobi.sdk).
package com.mobi.sdk;

public interface InterstitialAdListener {
    void onLoaded(AD ad, String placementId);

    void onError(ADError error, String placementId);

    void onClick();

    void onShowed();

    void onDismissed();
}
