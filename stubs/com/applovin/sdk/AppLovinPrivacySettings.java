// Stand-in for AppLovin's AppLovinPrivacySettings (com.applovin.sdk): setHasUserConsent records
// whether the user consented to personalized ads.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {

    private static boolean hasUserConsent;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }
}
