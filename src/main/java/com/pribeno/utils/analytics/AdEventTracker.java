/*
 * Sends ad click events, plus one CloudM interstitial impression event, to AppsFlyer. Each event
 * carries the placement id under a network-specific key. Every method does nothing until init has
 * stored an application context. Every method swallows any exception, so reporting never reaches
 * the caller. Ten of the fourteen methods also attach a fixed af_revenue float. reportFbAdClick,
 * reportDfpInterstitialAdClick and the two Wemob methods send none.
 */
package com.pribeno.utils.analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.pribeno.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class AdEventTracker {

    /**
     * Holds the application context rather than the caller's, so a static field does not pin an
     * activity.
     */
    private static Context appContext;

    /**
     * Must run before any report call; until then each report returns silently without logging.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Sends fb_ad_click with only the fb_pid key and no revenue value.
     */
    public static void reportFbAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportFbAdClick :" + pid);
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("fb_pid", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "fb_ad_click", eventValue);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Like reportFbAdClick but for interstitials, adding an af_revenue value and using the
     * fb_interstitial_ad_click event.
     */
    public static void reportFbInterstitialAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportFbInterstitialAdClick :" + pid);
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_revenue", 0.24f);
                eventValue.put("fb_pid", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "fb_interstitial_ad_click", eventValue);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Called from NativeExpressAdLoader when its view opens, with that view's ad unit id, which is
     * stored under ad_unit_id rather than a pid key.
     */
    public static void reportAdmobAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportAdmobAdClick :" + pid);
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_revenue", 0.15f);
                eventValue.put("ad_unit_id", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "admob_ad_click", eventValue);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stores the id under adx_pid; the event carries a revenue value equal to the one in the AdMob
     * interstitial report.
     */
    public static void reportAdxInterstitialAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportAdxInterstitialAdClick :" + pid);
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_revenue", 0.22f);
                eventValue.put("adx_pid", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "adx_interstitial_ad_click", eventValue);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stores the id under admob_pid, the same key that the advanced native AdMob report uses.
     */
    public static void reportAdmobInterstitialAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportAdmobInterstitialAdClick :" + pid);
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_revenue", 0.22f);
                eventValue.put("admob_pid", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "admob_interstitial_ad_click", eventValue);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends dfp_interstitial_ad_click with the dfp_pid key and no revenue value.
     */
    public static void reportDfpInterstitialAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportDfpInterstitialAdClick :" + pid);
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("dfp_pid", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "dfp_interstitial_ad_click", eventValue);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shares the appnext_pid key and revenue value with reportAppnextAdClick; only the event name
     * tells interstitial from native.
     */
    public static void reportAppnextInterstitialAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportAppnextInterstitialAdClick :" + pid);
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_revenue", 0.06f);
                eventValue.put("appnext_pid", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "appnext_interstitial_ad_click", eventValue);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reports an impression, not a click. It uses the same key and revenue value as the CloudM
     * click report below.
     */
    public static void reportCloudMInterstitialAdImp(String pid) {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportCloudMInterstitialAdImp :" + pid);
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_revenue", 0.06f);
                eventValue.put("cloudm_pid", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "cloudm_interstitial_ad_imp", eventValue);
            }
        } catch (Exception e) {

        }
    }

    public static void reportCloudMInterstitialAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportCloudMInterstitialAdClick :" + pid);
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_revenue", 0.06f);
                eventValue.put("cloudm_pid", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "cloudm_interstitial_ad_click", eventValue);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends appnext_native_ad_click even though the method name does not say native.
     */
    public static void reportAppnextAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportAppnextAdClick :" + pid);
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_revenue", 0.06f);
                eventValue.put("appnext_pid", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "appnext_native_ad_click", eventValue);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Uses the admob_advanced_native_ad_click event, which keeps it apart from
     * reportAdmobAdClick's admob_ad_click.
     */
    public static void reportAdmAdvNativeClick(String pid) {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportAdmAdvNativeClick :" + pid);
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_revenue", 0.15f);
                eventValue.put("admob_pid", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "admob_advanced_native_ad_click", eventValue);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Uses the dfp_pid key like the DFP interstitial report, but adds a revenue value.
     */
    public static void reportDfpAdvNativeClick(String pid) {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportDfpAdvNativeClick :" + pid);
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_revenue", 0.15f);
                eventValue.put("dfp_pid", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "dfp_advanced_native_ad_click", eventValue);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends the event under the same name as its only parameter key, wemob_native_pid, with no
     * revenue value.
     */
    public static void reportWemobNativeAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportWemobNativeAdClick :" + pid);
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("wemob_native_pid", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "wemob_native_pid", eventValue);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends wemob_interstitial_ad_click with only the wemob_interstitial_pid key.
     */
    public static void reportWemobInterstitialAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportWemobInterstitialAdClick :" + pid);
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("wemob_interstitial_pid", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "wemob_interstitial_ad_click", eventValue);
            }
        } catch (Exception e) {

        }
    }
}
