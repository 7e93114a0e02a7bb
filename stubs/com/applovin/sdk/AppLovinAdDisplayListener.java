// Stand-in for AppLovin's AppLovinAdDisplayListener (com.applovin.sdk): the ad was shown / hidden.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
