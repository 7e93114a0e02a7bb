/*
 * Forwards in-app events to three analytics back ends: a Google Analytics tracker, Umeng's
 * MobclickAgent and, in one method, AppsFlyer. initAnalytics must run first, because it fills the
 * static defaultTracker, and most report methods call send on that field without a null check.
 * initUmeng then tags the tracker with a channel dimension and starts Umeng. A typical report
 * method builds a Google event hit (category, action, optional label) with
 * HitBuilders.EventBuilder and sends it. Then, only when the passed context is non-null, it logs
 * an Umeng event whose parameter map usually carries the caller's value under "entry_point".
 * Methods without a context parameter reach Google alone, some others reach Umeng alone, and the
 * Google action and Umeng event strings do not always match.
 */
package com.pribeno.utils.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pribeno.utils.log.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：统计管理类
 */
public class StatisticManager {
    /**
     * Set by initAnalytics and read nowhere else in this class; the report methods all go through
     * defaultTracker instead.
     */
    private static GoogleAnalytics googleAnalytics;
    /**
     * Shared by every Google-sending method below and null until initAnalytics runs. Apart from
     * initUmeng, reportClickIntWemob and reportClickIntAdm, the callers dereference it directly,
     * so reporting before init throws NullPointerException.
     */
    private static Tracker defaultTracker;

    /**
     * Creates the tracker for the given property id and sets the build version on it as custom
     * dimension 1, so every hit sent afterwards carries it. The appName argument is not read by
     * this method.
     */
    public static void initAnalytics(Context context, String analyticsId,
                                     String buildVersion, String appName) {
        // GoogleAnalytics.getInstance returns the process-wide singleton for the context, so
        // repeated calls reuse the same instance.
        googleAnalytics = GoogleAnalytics.getInstance(context);
        // Each call makes a fresh tracker. Calling initAnalytics a second time replaces the shared
        // field, and the "&cd2" value that initUmeng set on the earlier tracker is not carried
        // over.
        defaultTracker = googleAnalytics.newTracker(analyticsId);
        // Uncaught exceptions in the app are reported to Google through this tracker from here on.
        defaultTracker.enableExceptionReporting(true);
        // Activity starts are turned into screen-view hits automatically, so no report method here
        // sends screen views itself.
        defaultTracker.enableAutoActivityTracking(true);
        // Adds the device advertising id to hits from this tracker.
        defaultTracker.enableAdvertisingIdCollection(true);
        // "&cd1" is the Measurement Protocol key for custom dimension 1. Setting it on the
        // tracker, rather than per hit, attaches buildVersion to every later event without the
        // report methods repeating it.
        defaultTracker.set("&cd1", buildVersion);
    }

    /**
     * Tags the Google tracker with the channel id as custom dimension 2, then starts Umeng with a
     * channel label built from the channel id and version name.
     */
    public static void initUmeng(Context context, String cid, String versionName,
                                 String umengAppId) {
        // If initAnalytics has not run yet, the dimension is skipped instead of throwing. Calling
        // initAnalytics first is what makes the channel appear on Google hits.
        if (defaultTracker != null) {
            // Like "&cd1", this is a tracker-level value, so it applies to every hit sent after
            // this point, not to earlier ones.
            defaultTracker.set("&cd2", cid);
        }
        try {
            // Logs the same channel string that Umeng receives, which lets the two be compared
            // when debugging channel attribution.
            Logger.log("StatisticManager", "cid:" + cid + "[" + versionName + "]");
            // The Umeng channel is the channel id followed by the version in brackets. For
            // example, cid "gp" and versionName "1.2" give "gp[1.2]", and a null cid gives
            // "null[1.2]" through string concatenation.
            UMConfigure.init(context, umengAppId, cid + "[" + versionName + "]"
                , UMConfigure.DEVICE_TYPE_PHONE, null);
            // Selects Umeng's normal statistics scenario. It runs after UMConfigure.init, so an
            // exception in init skips this call as well.
            MobclickAgent.setScenarioType(context,
                MobclickAgent.EScenarioType.E_UM_NORMAL);
        } catch (Exception e) {
            // A failing Umeng setup is printed and swallowed, so app start continues. The "&cd2"
            // dimension was already set before the try block and stays in place.
            e.printStackTrace();
        }
    }

    /**
     * Forwards an activity resume to Umeng for session and page-duration counting. Callers pair it
     * with onPause in the same activity.
     */
    public static void onResume(Context context) {
        // MobclickAgent needs matching onResume and onPause calls per activity to close sessions,
        // so skipping either side skews session lengths.
        MobclickAgent.onResume(context);
    }

    /**
     * Counterpart of onResume, called when the activity pauses.
     */
    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * Sends "show_boost_result" to Google under category "user_action", then to Umeng with no
     * parameters. The later single-event report methods follow this same two-step shape.
     */
    public static void reportShowBoostResult(Activity context) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("show_boost_result")
            .build();
        // The Google send comes first. If the tracker is null, the exception also stops the Umeng
        // event below from being logged.
        defaultTracker.send(hitParams);
        // A null context skips only the Umeng step. The Google hit above has already been sent, so
        // both dashboards can differ in counts.
        if (context != null) {
            MobclickAgent.onEvent(context, "show_boost_result");
        }
    }

    /**
     * Same shape as reportShowBoostResult, with action and Umeng event both "show_clean_result".
     */
    public static void reportShowCleanResult(Activity context) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("show_clean_result")
            .build();
        defaultTracker.send(hitParams);
        if (context != null) {
            MobclickAgent.onEvent(context, "show_clean_result");
        }
    }

    /**
     * Same shape as reportShowBoostResult, with action and Umeng event both "show_cooler_result".
     */
    public static void reportShowCoolerResult(Activity context) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("show_cooler_result")
            .build();
        defaultTracker.send(hitParams);
        if (context != null) {
            MobclickAgent.onEvent(context, "show_cooler_result");
        }
    }

    /**
     * The entry string becomes the Google event label and the Umeng "entry_point" parameter, so
     * both back ends can split the event by where the user came from.
     */
    public static void reportShowFastBoostResult(Activity context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("show_fast_boost_result").setLabel(entry)
            .build();
        defaultTracker.send(hitParams);
        if (context != null) {
            // A new map is built per call, so parameters from one event never leak into the next
            // one.
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entry);
            MobclickAgent.onEvent(context, "show_fast_boost_result", map);
        }
    }

    /**
     * Same shape as reportShowBoostResult, with action and Umeng event both "show_saver_result".
     */
    public static void reportShowSaverResult(Activity context) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("show_saver_result")
            .build();
        defaultTracker.send(hitParams);
        if (context != null) {
            MobclickAgent.onEvent(context, "show_saver_result");
        }
    }

    /**
     * Records entry into the saver screen. The entry string goes to Google as the label and to
     * Umeng under "entry_point".
     */
    public static void reportEnterSaver(Activity context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("enter_saver")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entry);
            MobclickAgent.onEvent(context, "enter_saver", map);
        }
    }

    /**
     * Maps the boolean to a readable label before sending. For example, true gives "power" and
     * false gives "normal".
     */
    public static void reportClickSaverButton(Activity context, boolean isPowerSaverEnabled) {
        String entryPoint = isPowerSaverEnabled ? "power" : "normal";
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("click_btn_saver")
            .setLabel(entryPoint).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            // This Umeng parameter is keyed "type", not "entry_point" as in most other methods
            // here, so Umeng queries for this event must use "type".
            map.put("type", entryPoint);
            MobclickAgent.onEvent(context, "click_btn_saver", map);
        }
    }

    /**
     * Records entry into the boost screen, keyed by entry point, to both back ends.
     */
    public static void reportEnterBoost(Activity context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("enter_boost")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entry);
            MobclickAgent.onEvent(context, "enter_boost", map);
        }
    }

    /**
     * Single event, no label. Google action and Umeng event are both "click_btn_boost".
     */
    public static void reportClickBoostButton(Activity context) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("click_btn_boost").build();
        defaultTracker.send(hitParams);
        if (context != null) {
            MobclickAgent.onEvent(context, "click_btn_boost");
        }
    }

    /**
     * The Google action is "fast_boost", while the Umeng event is "enter_fast_boost", so the two
     * dashboards list this under different names.
     */
    public static void reportEnterFastBoost(Activity context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("fast_boost")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entry);
            MobclickAgent.onEvent(context, "enter_fast_boost", map);
        }
    }

    /**
     * The Google action is "auto_boost", while the Umeng event is "enter_auto_boost", in the same
     * pattern as reportEnterFastBoost.
     */
    public static void reportEnterAutoBoost(Activity context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("auto_boost")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entry);
            MobclickAgent.onEvent(context, "enter_auto_boost", map);
        }
    }

    /**
     * Unlike its neighbours, this uses its own Google category "auto_boost_show_ads" and puts the
     * caller's path in the action slot, with entry as the label. Umeng receives both values as
     * separate parameters.
     */
    public static void reportAutoBoostShowAds(Activity context, String entry, String path) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("auto_boost_show_ads").setAction(path)
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entry);
            // The only extra key beside "entry_point" here is "path". An Umeng query grouping on
            // both needs these exact key strings.
            map.put("path", path);
            MobclickAgent.onEvent(context, "auto_boost_show_ads", map);
        }
    }

    /**
     * Records entry into junk cleaning, keyed by entry point. The Google action and Umeng event
     * are both "enter_junkClean".
     */
    public static void reportEnterJunkClean(Activity context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("enter_junkClean")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entry);
            MobclickAgent.onEvent(context, "enter_junkClean", map);
        }
    }

    /**
     * The Google action is "click_junk_clean", while the Umeng event is "click_junkClean", so the
     * spelling differs between back ends.
     */
    public static void reportClickJunkClean(Activity context) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("click_junk_clean").build();
        defaultTracker.send(hitParams);
        if (context != null) {
            MobclickAgent.onEvent(context, "click_junkClean");
        }
    }

    /**
     * Takes a plain Context instead of an Activity, so it can be called from non-activity
     * components. Otherwise it follows the labelled two-step pattern.
     */
    public static void reportCardNotificationCleaner(Context context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("click_card_notification_cleaner")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entry);
            MobclickAgent.onEvent(context, "click_card_notification_cleaner", map);
        }
    }

    /**
     * Records entry into the cooler screen, keyed by entry point, to both back ends.
     */
    public static void reportEnterCooler(Activity context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("enter_cooler")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entry);
            MobclickAgent.onEvent(context, "enter_cooler", map);
        }
    }

    /**
     * Sends to Google only, under category "af_conversion". Null inputs are replaced with
     * placeholder text so the hit always has an action and label; for example
     * reportConversion(null, null) sends action "unknown" and label "null".
     */
    public static void reportConversion(String status, String res) {
        if (status == null) {
            status = "unknown";
        }
        if (res == null) {
            res = "null";
        }
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("af_conversion").setAction(status)
            .setLabel(res).build();
        defaultTracker.send(hitParams);
    }

    /**
     * Unlike reportConversion, this passes res through unchanged, so a null res reaches the
     * builder as the action. The category is "af_conversion_error".
     */
    public static void reportConversionError(String res) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("af_conversion_error").setAction(res)
            .build();
        defaultTracker.send(hitParams);
    }

    /**
     * Records enabling the smart lock. The entry string goes to Google as the label and to Umeng
     * as "entry_point".
     */
    public static void reportEnableSmartLock(Context context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("enable_smart_lock")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entry);
            MobclickAgent.onEvent(context, "enable_smart_lock", map);
        }
    }

    /**
     * Counterpart of reportEnableSmartLock with action and event "disable_smart_lock".
     */
    public static void reportDisableSmartLock(Context context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("disable_smart_lock")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entry);
            MobclickAgent.onEvent(context, "disable_smart_lock", map);
        }
    }

    /**
     * Sends to Google only, because there is no context parameter.
     */
    public static void reportChangeSmartLock(String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("change_smart_lock")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
    }

    /**
     * Single event with no label. The Google action and Umeng event are both
     * "cancel_enable_auto_boost".
     */
    public static void reportCancelEnableAutoBoost(Context context) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("cancel_enable_auto_boost")
            .build();
        defaultTracker.send(hitParams);
        if (context != null) {
            MobclickAgent.onEvent(context, "cancel_enable_auto_boost");
        }
    }

    /**
     * Records turning auto boost on, keyed by entry point, to both back ends.
     */
    public static void reportEnableAutoBoost(Context context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("enable_auto_boost")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entry);
            MobclickAgent.onEvent(context, "enable_auto_boost", map);
        }
    }

    /**
     * Single event with no label, sent when the auto-boost enabling screen is entered.
     */
    public static void reportEnterEnableAutoBoost(Context context) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("enter_enable_auto_boost")
            .build();
        defaultTracker.send(hitParams);
        if (context != null) {
            MobclickAgent.onEvent(context, "enter_enable_auto_boost");
        }
    }

    /**
     * Counterpart of reportEnableAutoBoost with action and event "disable_auto_boost".
     */
    public static void reportDisableAutoBoost(Context context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("disable_auto_boost")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entry);
            MobclickAgent.onEvent(context, "disable_auto_boost", map);
        }
    }

    /**
     * Sends to Google only. The caller's string is the label under action
     * "change_notification_toggle".
     */
    public static void reportChangeNotificationToggle(String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("change_notification_toggle")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
    }

    /**
     * Sends to Google only. The entry string is the label under action "rate_us".
     */
    public static void reportRateUs(String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("rate_us")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
    }

    /**
     * Sends to Google only, under category "fb_action". The position string is the label, so
     * no-fill counts can be split per placement.
     */
    public static void reportNoFill(String position) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("fb_action").setAction("no_fill")
            .setLabel(position).build();
        defaultTracker.send(hitParams);
    }

    /**
     * The boolean label is text, so the dashboard sees "true" or "false" under action
     * "coolerNative".
     */
    public static void reportCoolerNative(boolean contain) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("fb_action").setAction("coolerNative")
            .setLabel(String.valueOf(contain)).build();
        defaultTracker.send(hitParams);
    }

    /**
     * Same as reportCoolerNative with action "cleanNative".
     */
    public static void reportCleanNative(boolean contain) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("fb_action").setAction("cleanNative")
            .setLabel(String.valueOf(contain)).build();
        defaultTracker.send(hitParams);
    }

    /**
     * Same as reportCoolerNative with action "boostNative".
     */
    public static void reportBoostNative(boolean contain) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("fb_action").setAction("boostNative")
            .setLabel(String.valueOf(contain)).build();
        defaultTracker.send(hitParams);
    }

    /**
     * Same as reportCoolerNative with action "lockNative".
     */
    public static void reportLockNative(boolean contain) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("fb_action").setAction("lockNative")
            .setLabel(String.valueOf(contain)).build();
        defaultTracker.send(hitParams);
    }

    /**
     * Same as reportCoolerNative with action "fastBoostNative".
     */
    public static void reportFastBoostNative(boolean contain) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("fb_action").setAction("fastBoostNative")
            .setLabel(String.valueOf(contain)).build();
        defaultTracker.send(hitParams);
    }

    /**
     * Sends to Google only, under category "auto_boost" with the fixed action "event". The
     * caller's string becomes the label and is what tells these hits apart.
     */
    public static void reportAutoBoostEvent(String event) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("auto_boost").setAction("event")
            .setLabel(event).build();
        defaultTracker.send(hitParams);
    }

    /**
     * The count is sent as text in both back ends. For example, count 3 gives Google label "3" and
     * Umeng parameter auto_boost_times = "3". The Google action "autoBoostGetList" differs from
     * the Umeng event "get_auto_boost_list".
     */
    public static void reportAutoBoostList(Context context, int count) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("autoBoostGetList")
            .setLabel(String.valueOf(count)).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("auto_boost_times", String.valueOf(count));
            MobclickAgent.onEvent(context, "get_auto_boost_list", map);
        }
    }

    /**
     * Single event with no label. The Google action "autoBoostShow" differs from the Umeng event
     * "auto_boost_show".
     */
    public static void reportAutoBoostShow(Context context) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("autoBoostShow")
            .build();
        defaultTracker.send(hitParams);
        if (context != null) {
            MobclickAgent.onEvent(context, "auto_boost_show");
        }
    }

    /**
     * The action argument goes to Google as the label and to Umeng under "entry_point", not under
     * a key named after the action.
     */
    public static void reportAutoBoostClick(Context context, String action) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("autoBoostClick")
            .setLabel(action).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", action);
            MobclickAgent.onEvent(context, "auto_boost_click", map);
        }
    }

    /**
     * Single event with no label. The Google action "autoBoostClose" pairs with the Umeng event
     * "auto_boost_close".
     */
    public static void reportAutoBoostClose(Context context) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("autoBoostClose")
            .build();
        defaultTracker.send(hitParams);
        if (context != null) {
            MobclickAgent.onEvent(context, "auto_boost_close");
        }
    }

    /**
     * Single event with no label. The Google action "saverDialogShow" pairs with the Umeng event
     * "saver_dialog_show".
     */
    public static void reportSaverDialogShow(Context context) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("saverDialogShow")
            .build();
        defaultTracker.send(hitParams);
        if (context != null) {
            MobclickAgent.onEvent(context, "saver_dialog_show");
        }
    }

    /**
     * The value string goes to Google as the label and to Umeng under "entry_point". The Google
     * action is "AutoSaverShow", with a capital first letter.
     */
    public static void reportAutoSaverShow(Context context, String value) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("AutoSaverShow")
            .setLabel(value).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "auto_saver_show", map);
        }
    }

    /**
     * Single event with no label. The Google action "saverDialogClose" pairs with the Umeng event
     * "saver_dialog_close".
     */
    public static void reportSaverDialogClose(Context context) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("saverDialogClose")
            .build();
        defaultTracker.send(hitParams);
        if (context != null) {
            MobclickAgent.onEvent(context, "saver_dialog_close");
        }
    }

    /**
     * Sends to Google only, under category "notification". The parameter named label is used as
     * the action and value is used as the label, so callers must pass them in that order.
     */
    public static void reportNotification(String label, String value) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("notification").setAction(label)
            .setLabel(value).build();
        defaultTracker.send(hitParams);
    }

    /**
     * Sends to Google only. Each setting change is the label under the fixed action "setting".
     */
    public static void reportSetting(String action) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("setting")
            .setLabel(action).build();
        defaultTracker.send(hitParams);
    }

    /**
     * Sends to Google only. The caller's action string is the label under the fixed action
     * "uninstall".
     */
    public static void reportUninstall(String action) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("uninstall")
            .setLabel(action).build();
        defaultTracker.send(hitParams);
    }

    /**
     * Writes a debug line to logcat before sending to Google only, under category "app_lock". The
     * position string is the label.
     */
    public static void reportLockShow(String position) {
        Log.d("StatisticManager", "reportLockShow " + position);
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("app_lock").setAction("lock_show")
            .setLabel(position).build();
        defaultTracker.send(hitParams);
    }

    /**
     * Same shape as reportLockShow, with action "unlock_success".
     */
    public static void reportUnlockSuccess(String position) {
        Log.d("StatisticManager", "reportUnlockSuccess " + position);
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("app_lock").setAction("unlock_success")
            .setLabel(position).build();
        defaultTracker.send(hitParams);
    }

    /**
     * Same shape as reportLockShow, with action "forget_password".
     */
    public static void reportForgetPassword(String position) {
        Log.d("StatisticManager", "reportForgetPassword " + position);
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("app_lock").setAction("forget_password")
            .setLabel(position).build();
        defaultTracker.send(hitParams);
    }

    public static void reportCreatePassword(String position) {
        // The logcat text reads "reportCreatePwd", not the method name, so log searches for this
        // event must use that text.
        Log.d("StatisticManager", "reportCreatePwd " + position);
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("app_lock").setAction("create_password")
            .setLabel(position).build();
        defaultTracker.send(hitParams);
    }

    /**
     * Single event with no label, sent when the notification entry is shown.
     */
    public static void reportNotificationEntryDisplayed(Context context) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("display_notification_entry")
            .build();
        defaultTracker.send(hitParams);
        if (context != null) {
            MobclickAgent.onEvent(context, "display_notification_entry");
        }
    }

    /**
     * Records entry into the notification-clean prompt, keyed by entry point, to both back ends.
     */
    public static void reportEnterNotificationCleanPrompt(Activity context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("enter_notification_clean_prompt")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entry);
            MobclickAgent.onEvent(context, "enter_notification_clean_prompt", map);
        }
    }

    /**
     * Records entry into notification cleaning, keyed by entry point, to both back ends.
     */
    public static void reportEnterNotificationClean(Activity context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("enter_notification_clean")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", entry);
            MobclickAgent.onEvent(context, "enter_notification_clean", map);
        }
    }

    /**
     * The entry string reaches Google only. The Umeng event "enable_notification_clean" is logged
     * without parameters and is named differently from the Google action
     * "notification_clean_enable".
     */
    public static void reportNotificationCleanEnable(Activity context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("notification_clean_enable")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            MobclickAgent.onEvent(context, "enable_notification_clean");
        }
    }

    /**
     * Records the click on the enable button, keyed by entry point, to both back ends.
     */
    public static void reportClickNotificationCleanEnable(Context context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("click_notification_clean_enable")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", entry);
            MobclickAgent.onEvent(context, "click_notification_clean_enable", map);
        }
    }

    /**
     * Records a click on the floating window, keyed by entry point, to both back ends.
     */
    public static void reportClickFloatingWindow(Context context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("click_floating_window")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", entry);
            MobclickAgent.onEvent(context, "click_floating_window", map);
        }
    }

    /**
     * Records turning the floating window on, keyed by entry point, to both back ends.
     */
    public static void reportEnableFloatingWindow(Context context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("enable_floating_window")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", entry);
            MobclickAgent.onEvent(context, "enable_floating_window", map);
        }
    }

    /**
     * Counterpart of reportEnableFloatingWindow with action and event "disable_floating_window".
     */
    public static void reportDisableFloatingWindow(Context context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("disable_floating_window")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", entry);
            MobclickAgent.onEvent(context, "disable_floating_window", map);
        }
    }

    /**
     * Single event with no label, for entering the notification guide.
     */
    public static void reportEnterNotificationGuide(Context context) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("enter_enable_notification_guide")
            .build();
        defaultTracker.send(hitParams);
        if (context != null) {
            MobclickAgent.onEvent(context, "enter_enable_notification_guide");
        }
    }

    /**
     * Records dismissal of the notification guide, keyed by entry point, to both back ends.
     */
    public static void reportIgnoreNotificationGuide(Context context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("ignore_notification_guide")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", entry);
            MobclickAgent.onEvent(context, "ignore_notification_guide", map);
        }
    }

    /**
     * Mirrors reportNotificationCleanEnable. The entry reaches Google only, and the Umeng event
     * "disable_notification_clean" has no parameters.
     */
    public static void reportNotificationCleanDisable(Activity context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("notification_clean_disable")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            MobclickAgent.onEvent(context, "disable_notification_clean");
        }
    }

    /**
     * Records the request for notification access, keyed by entry point, to both back ends.
     */
    public static void reportRequestNotificationAccess(Activity context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("request_notification_access")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", entry);
            MobclickAgent.onEvent(context, "request_notification_access", map);
        }
    }

    /**
     * The entry reaches Google only. The Umeng event is "grant_notification_access" with no
     * parameters, which differs from the Google action.
     */
    public static void reportNotificationCleanGainPermission(Activity context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("notification_clean_gain_permission")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            MobclickAgent.onEvent(context, "grant_notification_access");
        }
    }

    /**
     * Sends to Google only, under category "config". The key is the action and the value is the
     * label, so each config key appears as its own action in reports.
     */
    public static void reportConfig(String key, String value) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("config").setAction(key)
            .setLabel(value).build();
        defaultTracker.send(hitParams);
    }

    /**
     * This is Google only, with category and action taken as given.
     */
    public static void logEvent(String category, String action) {
        // Category and action are passed through unchanged. Unlike reportConversion, there is no
        // substitution for null.
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory(category).setAction(action)
            .build();
        defaultTracker.send(hitParams);
    }

    /**
     * Records the splash screen entry, keyed by entry point, to both back ends.
     */
    public static void reportEnterSplash(Activity context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("enter_splash")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", entry);
            MobclickAgent.onEvent(context, "enter_splash", map);
        }
    }

    /**
     * Records creation of an app shortcut, keyed by entry point, to both back ends.
     */
    public static void reportCreateAppShortcut(Context context, String entry) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("create_app_shortcut")
            .setLabel(entry).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", entry);
            MobclickAgent.onEvent(context, "create_app_shortcut", map);
        }
    }

    /**
     * The resource string is sent under the "entry_point" key on Umeng, the same key used for
     * entry sources elsewhere.
     */
    public static void reportAttributeResource(Context context, String resource) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("attribute_resource")
            .setLabel(resource).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", resource);
            MobclickAgent.onEvent(context, "attribute_resource", map);
        }
    }

    /**
     * The action string is sent as the Google label and as Umeng "entry_point".
     */
    public static void reportHideAppIcon(Context context, String action) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("hide_app_icon")
            .setLabel(action).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", action);
            MobclickAgent.onEvent(context, "hide_app_icon", map);
        }
    }

    public static void reportShowUpdateDialog(Context context) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("show_update_dialog")
            .build();
        defaultTracker.send(hitParams);
        if (context != null) {
            MobclickAgent.onEvent(context, "show_update_dialog");
        }
    }

    public static void reportGotoUpdate(Context context) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("goto_update")
            .build();
        defaultTracker.send(hitParams);
        if (context != null) {
            MobclickAgent.onEvent(context, "goto_update");
        }
    }

    public static void reportEnterGameActivity(Context context, String gamePkg) {
        // Logs the package through the app's Logger before reporting. The package name is the
        // label and the "entry_point" value.
        Logger.log("StatisticManager", "report game activity " + gamePkg);
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("enter_game_activity")
            .setLabel(gamePkg).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", gamePkg);
            MobclickAgent.onEvent(context, "enter_game_activity", map);
        }
    }

    /**
     * Only position goes to Google as the label. The game package name reaches Umeng alone, under
     * "game_pkg".
     */
    public static void reportGameClick(Context context, String position, String gamePkg) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("game_click")
            .setLabel(position).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", position);
            map.put("game_pkg", gamePkg);
            MobclickAgent.onEvent(context, "game_click", map);
        }
    }

    /**
     * Records a return to the home screen, keyed by the caller's value, to both back ends.
     */
    public static void reportBackHomeEnter(Context context, String value) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("back_home_enter")
            .setLabel(value).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "back_home_enter", map);
        }
    }

    public static void reportLoadBackAdx(Context context, String position) {
        // Each back-ad method in this group logs its own name and position, then follows the
        // labelled two-step pattern with the position as the label.
        Logger.log("StatisticManager", "reportLoadBackAdx " + position);
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("load_back_adx")
            .setLabel(position).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", position);
            MobclickAgent.onEvent(context, "load_back_adx", map);
        }
    }

    /**
     * Same as reportLoadBackAdx with action and event "show_back_adx".
     */
    public static void reportShowBackAdx(Context context, String position) {
        Logger.log("StatisticManager", "reportShowBackAdx " + position);
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("show_back_adx")
            .setLabel(position).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", position);
            MobclickAgent.onEvent(context, "show_back_adx", map);
        }
    }

    /**
     * Same as reportLoadBackAdx with action and event "load_back_admob".
     */
    public static void reportLoadBackAdmob(Context context, String position) {
        Logger.log("StatisticManager", "reportLoadBackAdmob " + position);
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("load_back_admob")
            .setLabel(position).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", position);
            MobclickAgent.onEvent(context, "load_back_admob", map);
        }
    }

    /**
     * Same as reportLoadBackAdx with action and event "show_back_admob".
     */
    public static void reportShowBackAdmob(Context context, String position) {
        Logger.log("StatisticManager", "reportShowBackAdmob " + position);
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("show_back_admob")
            .setLabel(position).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", position);
            MobclickAgent.onEvent(context, "show_back_admob", map);
        }
    }

    /**
     * Same as reportLoadBackAdx with action and event "load_back_fb".
     */
    public static void reportLoadBackFb(Context context, String position) {
        Logger.log("StatisticManager", "reportLoadBackFb " + position);
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("load_back_fb")
            .setLabel(position).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", position);
            MobclickAgent.onEvent(context, "load_back_fb", map);
        }
    }

    /**
     * Same as reportLoadBackAdx with action and event "show_back_fb".
     */
    public static void reportShowBackFb(Context context, String position) {
        Logger.log("StatisticManager", "reportShowBackFb " + position);
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("show_back_fb")
            .setLabel(position).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", position);
            MobclickAgent.onEvent(context, "show_back_fb", map);
        }
    }

    /**
     * The log says "Int", while the Google action and Umeng event spell out
     * "click_interstitial_fb".
     */
    public static void reportClickIntFb(Context context, String position) {
        Logger.log("StatisticManager", "reportClickIntFb " + position);
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("click_interstitial_fb")
            .setLabel(position).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", position);
            MobclickAgent.onEvent(context, "click_interstitial_fb", map);
        }
    }

    /**
     * Same shape as reportClickIntFb, with "click_interstitial_adx".
     */
    public static void reportClickIntAdx(Context context, String position) {
        Logger.log("StatisticManager", "reportClickIntAdx " + position);
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("click_interstitial_adx")
            .setLabel(position).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", position);
            MobclickAgent.onEvent(context, "click_interstitial_adx", map);
        }
    }

    /**
     * Same shape as reportClickIntFb, with "click_interstitial_admob".
     */
    public static void reportClickIntAdmob(Context context, String position) {
        Logger.log("StatisticManager", "reportClickIntAdmob " + position);
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("click_interstitial_admob")
            .setLabel(position).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", position);
            MobclickAgent.onEvent(context, "click_interstitial_admob", map);
        }
    }

    /**
     * Only position goes to Google. The value argument reaches Umeng alone, under "local_ads_pkg".
     */
    public static void reportLocalAdsClick(Context context, String position, String value) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("local_ads_click")
            .setLabel(position).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", position);
            map.put("local_ads_pkg", value);
            MobclickAgent.onEvent(context, "local_ads_click", map);
        }
    }

    /**
     * The Google action "charge_monitor" differs from the Umeng event "enter_charge_monitor".
     */
    public static void reportEnterChargeMonitor(Context context) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("charge_monitor")
            .build();
        defaultTracker.send(hitParams);
        if (context != null) {
            MobclickAgent.onEvent(context, "enter_charge_monitor");
        }
    }

    /**
     * Records turning the charge monitor on, keyed by position, to both back ends.
     */
    public static void reportEnableChargeMonitor(Context context, String position) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("enable_charge_monitor")
            .setLabel(position).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", position);
            MobclickAgent.onEvent(context, "enable_charge_monitor", map);
        }
    }

    /**
     * Counterpart of reportEnableChargeMonitor with "disable_charge_monitor".
     */
    public static void reportDisableChargeMonitor(Context context, String position) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("disable_charge_monitor")
            .setLabel(position).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", position);
            MobclickAgent.onEvent(context, "disable_charge_monitor", map);
        }
    }

    /**
     * Records turning call protection on, keyed by position, to both back ends.
     */
    public static void reportEnableCallProtection(Context context, String position) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("enable_call_protection")
            .setLabel(position).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", position);
            MobclickAgent.onEvent(context, "enable_call_protection", map);
        }
    }

    /**
     * Single event with no label, sent when the permission for call protection is refused.
     */
    public static void reportRefuseCallProtectionPermission(Context context) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("refuse_call_protection_permission")
            .build();
        defaultTracker.send(hitParams);
        if (context != null) {
            MobclickAgent.onEvent(context, "refuse_call_protection_permission");
        }
    }

    /**
     * Counterpart of reportEnableCallProtection with "disable_call_protection".
     */
    public static void reportDisableCallProtection(Context context, String position) {
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("disable_call_protection")
            .setLabel(position).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", position);
            MobclickAgent.onEvent(context, "disable_call_protection", map);
        }
    }

    /**
     * Sends to Umeng only and never touches defaultTracker, so it works before initAnalytics. A
     * null context sends nothing at all.
     */
    public static void reportCountryCodeGet(Context context, String value) {
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "country_code_get", map);
        }
    }

    /**
     * The Umeng-only methods from here log first and then send only when the context is non-null.
     * With a null context, nothing is recorded except the log line.
     */
    public static void reportLoadIntAppnext(Context context, String value) {
        Logger.log("StatisticManager", "reportLoadIntAppnext " + value);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "load_interstitial_appnext", map);
        }
    }

    /**
     * Same as reportLoadIntAppnext, with event "load_interstitial_applovin".
     */
    public static void reportLoadIntApplovin(Context context, String value) {
        Logger.log("StatisticManager", "reportLoadIntApplovin " + value);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "load_interstitial_applovin", map);
        }
    }

    /**
     * Same as reportLoadIntAppnext, with event "show_interstitial_appnext".
     */
    public static void reportShowIntAppnext(Context context, String value) {
        Logger.log("StatisticManager", "reportShowIntAppnext " + value);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "show_interstitial_appnext", map);
        }
    }

    /**
     * Same as reportLoadIntAppnext, with event "show_interstitial_applovin".
     */
    public static void reportShowIntApplovin(Context context, String value) {
        Logger.log("StatisticManager", "reportShowIntApplovin " + value);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "show_interstitial_applovin", map);
        }
    }

    /**
     * Same as reportLoadIntAppnext, with event "click_interstitial_appnext".
     */
    public static void reportClickIntAppnext(Context context, String value) {
        Logger.log("StatisticManager", "reportClickIntAppnext " + value);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "click_interstitial_appnext", map);
        }
    }

    /**
     * Same as reportLoadIntAppnext, with event "click_interstitial_cloudm".
     */
    public static void reportClickIntCloudM(Context context, String value) {
        Logger.log("StatisticManager", "reportClickIntCloudM " + value);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "click_interstitial_cloudm", map);
        }
    }

    /**
     * The consent-flow methods from here are Umeng-only, parameterless events apart from the two
     * error reports. The event strings are fixed literals, such as "intilized_consent_sdk" here,
     * and must be matched exactly in Umeng.
     */
    public static void reportConsentSdkInitialized(Context context) {
        Logger.log("StatisticManager", "reportIntilizedConsentSdk ");
        if (context != null) {
            MobclickAgent.onEvent(context, "intilized_consent_sdk");
        }
    }

    /**
     * The failure text is sent under the key "ConsentInfoFailed", not "entry_point".
     */
    public static void reportUpdateConsentInfoFailed(Context context, String value) {
        Logger.log("StatisticManager", "reportUpdateConsentInfoFailed " + value);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("ConsentInfoFailed", value);
            MobclickAgent.onEvent(context, "update_consent_info_failed", map);
        }
    }

    /**
     * Umeng-only event "consent_agreed". Its counterpart is reportConsentDisAgreed.
     */
    public static void reportConsentAgreed(Context context) {
        Logger.log("StatisticManager", "reportConsentAgreed ");
        if (context != null) {
            MobclickAgent.onEvent(context, "consent_agreed");
        }
    }

    /**
     * Umeng-only event "consent_dis_agreed", sent when the user declines.
     */
    public static void reportConsentDisAgreed(Context context) {
        Logger.log("StatisticManager", "reportConsentDisAgreed ");
        if (context != null) {
            MobclickAgent.onEvent(context, "consent_dis_agreed");
        }
    }

    /**
     * The method name is generic, but the event sent is "consent_dialog_closed".
     */
    public static void reportDialogClosed(Context context) {
        Logger.log("StatisticManager", "reportDialogClosed ");
        if (context != null) {
            MobclickAgent.onEvent(context, "consent_dialog_closed");
        }
    }

    /**
     * The log text and the event "consent_user_choosed" are literal strings. Renaming them would
     * split counts in Umeng.
     */
    public static void reportConsentChosen(Context context) {
        Logger.log("StatisticManager", "reportConsentChoosed");
        if (context != null) {
            MobclickAgent.onEvent(context, "consent_user_choosed");
        }
    }

    /**
     * Umeng-only event "consent_dialog_loaded".
     */
    public static void reportDialogLoaded(Context context) {
        Logger.log("StatisticManager", "reportDialogLoaded ");
        if (context != null) {
            MobclickAgent.onEvent(context, "consent_dialog_loaded");
        }
    }

    /**
     * Umeng-only event "consent_dialog_opened".
     */
    public static void reportDialogOpened(Context context) {
        Logger.log("StatisticManager", "reportDialogOpened ");
        if (context != null) {
            MobclickAgent.onEvent(context, "consent_dialog_opened");
        }
    }

    /**
     * The error text is sent under the key "DialogBuildError".
     */
    public static void reportDialogBuildError(Context context, String value) {
        Logger.log("StatisticManager", "reportDialogBuildError " + value);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("DialogBuildError", value);
            MobclickAgent.onEvent(context, "consent_dialog_build_error", map);
        }
    }

    /**
     * The event "request_not_in_eea" pairs with "request_in_eea" from reportRequestLocationInEea.
     */
    public static void reportRequestLocationNotInEea(Context context) {
        Logger.log("StatisticManager", "reportRequestLocationNotInEea ");
        if (context != null) {
            MobclickAgent.onEvent(context, "request_not_in_eea");
        }
    }

    /**
     * Umeng-only event "request_in_eea".
     */
    public static void reportRequestLocationInEea(Context context) {
        Logger.log("StatisticManager", "reportRequestLocationInEea ");
        if (context != null) {
            MobclickAgent.onEvent(context, "request_in_eea");
        }
    }

    /**
     * Umeng-only event "request_dialog_load".
     */
    public static void reportRequestLoadDialog(Context context) {
        Logger.log("StatisticManager", "reportRequestLoadDialog");
        if (context != null) {
            MobclickAgent.onEvent(context, "request_dialog_load");
        }
    }

    /**
     * Umeng-only event "request_dialog_show".
     */
    public static void reportRequestShowDialog(Context context) {
        Logger.log("StatisticManager", "reportRequestShowDialog");
        if (context != null) {
            MobclickAgent.onEvent(context, "request_dialog_show");
        }
    }

    /**
     * Umeng-only event "request_close_without_choose".
     */
    public static void reportRequestCloseWithoutChoose(Context context) {
        Logger.log("StatisticManager", "reportRequestCloseWithoutChoose");
        if (context != null) {
            MobclickAgent.onEvent(context, "request_close_without_choose");
        }
    }

    /**
     * Unlike most ad reports in this part of the class, this one also sends to Google, with the
     * value as the label. The log line concatenates the value with no separator.
     */
    public static void reportClickAdmAdvNative(Context context, String value) {
        Logger.log("StatisticManager", "report click AdmAdvNative" + value);
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("click_admadvnative")
            .setLabel(value).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "click_admadvnative", map);
        }
    }

    /**
     * Same shape as reportClickAdmAdvNative, with "click_dfpadvnative".
     */
    public static void reportClickDfpAdvNative(Context context, String value) {
        Logger.log("StatisticManager", "report click DfpAdvNative" + value);
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("click_dfpadvnative")
            .setLabel(value).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "click_dfpadvnative", map);
        }
    }

    /**
     * Umeng-only event "show_inner_appnext". The log line uses the shorter text "reportShowInner".
     */
    public static void reportShowInnerAppnext(Context context, String value) {
        Logger.log("StatisticManager", "reportShowInner " + value);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "show_inner_appnext", map);
        }
    }


    /**
     * Umeng-only event "click_native_appnext". The value appears only in the Umeng map, not in the
     * log line.
     */
    public static void reportClickAppnextNative(Context context, String value) {
        Logger.log("StatisticManager", "reportClickAppnextNative");
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "click_native_appnext", map);
        }
    }

    /**
     * Umeng-only event "impression_native_appnext".
     */
    public static void reportAppnextNativeImpression(Context context, String value) {
        Logger.log("StatisticManager", "reportAppnextNativeImpression");
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "impression_native_appnext", map);
        }
    }

    /**
     * Umeng-only event. The event string "impression_native_aan" does not follow the method name,
     * so queries must use the literal.
     */
    public static void reportAdmobAdvNativeImpression(Context context, String value) {
        Logger.log("StatisticManager", "reportAdmobAdvNativeImpression");
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "impression_native_aan", map);
        }
    }

    /**
     * Umeng-only event. The event string is "impression_native_axn".
     */
    public static void reportDfpAdvNativeImpression(Context context, String value) {
        Logger.log("StatisticManager", "reportDfpAdvNativeImpression");
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "impression_native_axn", map);
        }
    }

    /**
     * Umeng-only event "outer_ghost_load_request" with no parameters.
     */
    public static void reportOuterGhostLoadRequest(Context context) {
        Logger.log("StatisticManager", "reportOuterGhostLoadReuest");
        if (context != null) {
            MobclickAgent.onEvent(context, "outer_ghost_load_request");
        }
    }

    /**
     * Umeng-only event "outer_ghost_show" with no parameters.
     */
    public static void reportOuterGhostShow(Context context) {
        Logger.log("StatisticManager", "reportOuterGhostShow");
        if (context != null) {
            MobclickAgent.onEvent(context, "outer_ghost_show");
        }
    }

    /**
     * Umeng-only event "report_permission_request". Its counterpart is reportPermissionGrant.
     */
    public static void reportPermissionRequest(Context context) {
        Logger.log("StatisticManager", "reportPermissionRequest");
        if (context != null) {
            MobclickAgent.onEvent(context, "report_permission_request");
        }
    }

    /**
     * Umeng-only event "report_permission_grant".
     */
    public static void reportPermissionGrant(Context context) {
        Logger.log("StatisticManager", "reportPermissionGrant");
        if (context != null) {
            MobclickAgent.onEvent(context, "report_permission_grant");
        }
    }

    public static void reportLoadInterstitialMopub(Context context, String position) {
        // The debug line is written before the check below, so an empty position is still visible
        // in logcat even though nothing is sent.
        Log.d("StatisticManager", "reportLoadInterstitialMopub "
            + position);
        // TextUtils.isEmpty is true for null and for "", so either one drops the event in both
        // back ends. Unlike the other report methods, this group never sends an unlabelled hit.
        if (TextUtils.isEmpty(position)) {
            return;
        }
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("load_interstitial_mopub")
            .setLabel(position).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", position);
            MobclickAgent.onEvent(context, "load_interstitial_mopub", map);
        }
    }

    /**
     * Same guard and shape as reportLoadInterstitialMopub, with "loaded_interstitial_mopub".
     */
    public static void reportLoadedInterstitialMopub(Context context, String position) {
        Log.d("StatisticManager", "reportLoadedInterstitialMopub "
            + position);
        if (TextUtils.isEmpty(position)) {
            return;
        }
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action")
            .setAction("loaded_interstitial_mopub").setLabel(position).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", position);
            MobclickAgent.onEvent(context, "loaded_interstitial_mopub", map);
        }
    }

    /**
     * Same guard and shape as reportLoadInterstitialMopub, with "show_interstitial_mopub".
     */
    public static void reportShowInterstitialMopub(Context context, String position) {
        Log.d("StatisticManager", "reportShowInterstitialMopub "
            + position);
        if (TextUtils.isEmpty(position)) {
            return;
        }
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action")
            .setAction("show_interstitial_mopub").setLabel(position).build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", position);
            MobclickAgent.onEvent(context, "show_interstitial_mopub", map);
        }
    }

    /**
     * Same guard as the other Mopub reports. It is also the only method here that reports to
     * AppsFlyer, after Google and Umeng.
     */
    public static void reportClickInterstitialMopub(Context context, String position) {
        Log.d("StatisticManager", "reportClickInterstitialMopub "
            + position);
        if (TextUtils.isEmpty(position)) {
            return;
        }
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("click_interstitial_mopub").setLabel(position)
            .build();
        defaultTracker.send(hitParams);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", position);
            MobclickAgent.onEvent(context, "click_interstitial_mopub", map);
        }
        // The AppsFlyer step has its own context check, so a null context skips both the Umeng and
        // AppsFlyer events but not the Google hit.
        if (context != null) {
            try {
                // AppsFlyer's trackEvent takes Object values, hence a separate map type from the
                // String map used for Umeng.
                Map<String, Object> afMap = new HashMap<String, Object>();
                afMap.put("entry_point", position);
                // Any exception from AppsFlyer is swallowed without logging, so a failure here
                // leaves the Google and Umeng events already sent and shows no trace.
                AppsFlyerLib.getInstance().trackEvent(context, "click_interstitial_mopub", afMap);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Umeng-only. The method says "Back", but the event sent is "load_interstitial_wemob".
     */
    public static void reportLoadBackWemob(Context context, String value) {
        Logger.log("StatisticManager", "reportLoadBackWemob " + value);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "load_interstitial_wemob", map);
        }
    }

    /**
     * Umeng-only, with event "show_interstitial_wemob".
     */
    public static void reportShowBackWemob(Context context, String value) {
        Logger.log("StatisticManager", "reportShowBackWemob " + value);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "show_interstitial_wemob", map);
        }
    }


    /**
     * Unlike most Google senders, this builds the hit and sends it only if the tracker exists, so
     * calling it before initAnalytics still logs the Umeng event.
     */
    public static void reportClickIntWemob(Context context, String value) {
        Logger.log("StatisticManager", "reportClickIntWemob " + value);
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("click_interstitial_wemob")
            .setLabel(value).build();
        // The guard skips the Google hit rather than throwing when initAnalytics has not run.
        if (defaultTracker != null) {
            defaultTracker.send(hitParams);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "click_interstitial_wemob", map);
        }
    }

    /**
     * Umeng-only. The method says "Impression", but the event is "show_native_wemob".
     */
    public static void reportWemobNativeImpression(Context context, String value) {
        Logger.log("StatisticManager", "reportWemobNativeImpression");
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "show_native_wemob", map);
        }
    }

    /**
     * Umeng-only event "click_native_wemob". The log line joins name and value with no separator.
     */
    public static void reportClickNativeWemob(Context context, String value) {
        Logger.log("StatisticManager", "reportClickNativeWemob" + value);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "click_native_wemob", map);
        }
    }

    /**
     * Umeng-only event "load_interstitial_adm", keyed by entry point.
     */
    public static void reportLoadIntAdm(Context context, String value) {
        Logger.log("StatisticManager", "reportLoadIntAdm " + value);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "load_interstitial_adm", map);
        }
    }

    /**
     * Umeng-only event "show_interstitial_adm".
     */
    public static void reportShowIntAdm(Context context, String value) {
        Logger.log("StatisticManager", "reportShowIntAdm " + value);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "show_interstitial_adm", map);
        }
    }

    /**
     * Guarded like reportClickIntWemob, so it works before initAnalytics and sends only the Umeng
     * event in that case.
     */
    public static void reportClickIntAdm(Context context, String value) {
        Logger.log("StatisticManager", "reportClickIntAdm " + value);
        Map<String, String> hitParams = new HitBuilders.EventBuilder()
            .setCategory("user_action").setAction("click_interstitial_adm")
            .setLabel(value).build();
        // Skips the Google hit when the tracker has not been created yet.
        if (defaultTracker != null) {
            defaultTracker.send(hitParams);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "click_interstitial_adm", map);
        }
    }


    /**
     * Umeng-only. The CloudM events use the prefix "cloudm_interstitial_"; this one ends in "req".
     */
    public static void reportLoadIntCloudM(Context context, String value) {
        Logger.log("StatisticManager", "reportLoadIntCloudM " + value);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "cloudm_interstitial_req", map);
        }
    }

    /**
     * Umeng-only event "cloudm_interstitial_loaded". Its counterpart on failure is
     * reportLoadFailedIntCloudM.
     */
    public static void reportLoadedIntCloudM(Context context, String value) {
        Logger.log("StatisticManager", "reportLoadedIntCloudM " + value);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "cloudm_interstitial_loaded", map);
        }
    }

    /**
     * Umeng-only event "cloudm_interstitial_load_failed", keyed by entry point.
     */
    public static void reportLoadFailedIntCloudM(Context context, String value) {
        Logger.log("StatisticManager", "reportLoadFailedIntCloudM " + value);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "cloudm_interstitial_load_failed", map);
        }
    }

    /**
     * Umeng-only event "cloudm_interstitial_shown". The matching click goes through
     * reportClickIntCloudM.
     */
    public static void reportShownIntCloudM(Context context, String value) {
        Logger.log("StatisticManager", "reportShownIntCloudM " + value);
        if (context != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("entry_point", value);
            MobclickAgent.onEvent(context, "cloudm_interstitial_shown", map);
        }
    }


}
