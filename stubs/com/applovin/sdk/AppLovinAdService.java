// Stand-in for AppLovin's ad service (com.applovin.sdk), as AppLovinSdk.N() hands it out; a(zoneId,
// listener) loads the next ad for a zone. It is answered later on the main looper: an empty zone id
// gets error 204 (no ad), any other an AppLovinAd made from the request. No network.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AppLovinAdService {

    private static final int NO_FILL = 204;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    AppLovinAdService() {
    }

    public void a(final String zoneId, final AppLovinAdLoadListener listener) {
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
