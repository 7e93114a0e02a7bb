// Stand-in for AppLovin's AppLovinAd (com.applovin.sdk): an ad made from the request for one zone.
package com.applovin.sdk;

public class AppLovinAd {

    private final String zoneId;

    AppLovinAd(String zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public String toString() {
        return "AppLovinAd{" + zoneId + "}";
    }
}
