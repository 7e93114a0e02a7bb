// Stand-in for AppLovin's AppLovinAdService (com.applovin.sdk), as AppLovinSdk.getAdService() hands
// it out. loadNextAdForZoneId is answered later on the main looper: an empty zone id gets error 204
// (no ad), any other an AppLovinAd made from the request. No network.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AppLovinAdService {

    private static final int NO_FILL = 204;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    AppLovinAdService() {
    }

    /**
     * Makes no request: an empty zone gets 204 and any other zone is always filled. AppLovin
     * fetches over the network and can report no fill for any zone.
     */
    public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(zoneId)) {
                    listener.failedToReceiveAd(NO_FILL);
                } else {
                    listener.adReceived(new AppLovinAd(zoneId));
                }
            }
        });
    }
}
