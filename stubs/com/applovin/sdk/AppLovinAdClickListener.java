// Stand-in for AppLovin's AppLovinAdClickListener (com.applovin.sdk).
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
