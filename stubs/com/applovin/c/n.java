// Stand-in for AppLovin's privacy settings under their shrunk name (com.applovin.c.n): a(consent,
// context) records whether the user consented to personalized ads.
package com.applovin.c;

import android.content.Context;

public final class n {

    private static boolean hasUserConsent;

    private n() {
    }

    public static void a(boolean consent, Context context) {
        hasUserConsent = consent;
    }
}
