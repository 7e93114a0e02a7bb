/*
 * Application start-up. After LitePal's own onCreate it reads the version name, then initialises,
 * in order: analytics, ad event tracking, the install-conversion listener, conversion tracking,
 * remote config with a bundled default container, and the interstitial loader. A conversion result
 * stores the status and media source in AppSettings and reports them; a failure reports only its
 * message.
 */
package com.pribeno.optimizer;

import android.content.pm.PackageManager;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.ads.InterstitialLoader;
import com.pribeno.utils.analytics.AdEventTracker;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.remoteconf.TagManagerInitializer;

import org.litepal.LitePalApplication;

import java.util.Map;

/**
 * Extends LitePalApplication, which is what makes LitePalApplication.getContext, used by
 * LockPrefs, available.
 */
public class OptimizerApplication extends LitePalApplication {

    // Ids of the analytics and remote-config accounts; the stand-ins in stubs/ only keep them.
    private static final String ANALYTICS_ID = "UA-optimizer";
    private static final String UMENG_APP_KEY = "umeng-optimizer";
    private static final String CHANNEL_ID = "gp";
    private static final String APPSFLYER_DEV_KEY = "appsflyer-optimizer";
    private static final String CONTAINER_ID = "GTM-optimizer";

    @Override
    public void onCreate() {
        super.onCreate();
        // Stays empty when the lookup fails, and analytics are then initialised with an empty
        // version.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        StatisticManager.initAnalytics(this, ANALYTICS_ID, versionName, getString(R.string.app_name));
        StatisticManager.initUmeng(this, CHANNEL_ID, versionName, UMENG_APP_KEY);
        AdEventTracker.init(this);
        // Registered before tracking starts, so the listener is in place when the first conversion
        // result arrives.
        AppsFlyerLib.getInstance().registerConversionListener(this, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                // Missing keys come back from the map as null and are passed on as they are.
                new AppSettings(OptimizerApplication.this).setAttribution(
                        conversionData.get("af_status"), conversionData.get("media_source"));
                // The whole map is reported as one string, next to its status.
                StatisticManager.reportConversion(conversionData.get("af_status"), conversionData.toString());
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                StatisticManager.reportConversionError(errorMessage);
            }
        });
        AppsFlyerLib.getInstance().startTracking(this, APPSFLYER_DEV_KEY);
        // The bundled container in R.raw gives the remote config a default set of values.
        TagManagerInitializer.init(this, CONTAINER_ID, R.raw.gtm_default_container);
        InterstitialLoader.getInstance().init(this);
    }
}
