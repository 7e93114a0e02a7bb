// Stand-in for the consent helper's preference store (com.google.ads.consent.ConsentSpUtils):
// saveConsentStatus stores the user's answer (0 = personalized ads granted, 1 = revoked);
// isPersonalizedAdsAllowed tells whether personalized ads may be requested. Nothing stored counts
// as granted, as for users the consent form does not apply to; ConsentSdk asks the user again
// until an answer is stored.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public final class ConsentSpUtils {

    private static final String PREFS_NAME = "ads_consent";
    private static final String KEY_STATUS = "consent_status";

    private ConsentSpUtils() {
    }

    public static boolean isPersonalizedAdsAllowed(Context context) {
        return prefs(context).getInt(KEY_STATUS, 0) == 0;
    }

    /** Whether the user has answered the consent form. */
    static boolean hasChoice(Context context) {
        return prefs(context).contains(KEY_STATUS);
    }

    public static void saveConsentStatus(Context context, int status) {
        prefs(context).edit().putInt(KEY_STATUS, status).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
