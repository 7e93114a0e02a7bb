/*
 * Decides whether the device is in a target group by passing the country code from DeviceIdUtil
 * and the stored media source to ConnectionChecker.isMatch. Both values are reported to analytics
 * on every call that has a context.
 */
package com.pribeno.optimizer.util;

import android.content.Context;

import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.ConnectionChecker;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;

public class LocalRegionChecker {
    private final static String TAG = "LocalUtil";

    /**
     * A null context returns false without reporting anything; a missing media source is passed as
     * an empty string.
     */
    public static boolean isTargetRegion(Context context) {
        if (context == null) {
            return false;
        }
        Context appContext = context.getApplicationContext();
        String countryCode = DeviceIdUtil.getCountryCode(appContext);
        String mediaSource = "";
        AppSettings settings = new AppSettings(appContext);
        if (settings != null && settings.getMediaSource() != null) {
            mediaSource = settings.getMediaSource();
        }
        Logger.d(TAG, "CountryCode_" + countryCode + " MediaSource_" + mediaSource);
        StatisticManager.reportCountryCodeGet(context, "CountryCode_" + countryCode + " MediaSource_" + mediaSource);
        return ConnectionChecker.isMatch(countryCode, mediaSource);
    }
}
