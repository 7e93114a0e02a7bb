/*
 * Checks that the report helpers reach each analytics SDK with the expected fields, read back
 * through getHits and getEvents. The Google hit carries category, action and label under "&ec",
 * "&ea" and "&el", plus custom dimensions 1 and 2. Umeng gets the action as the event id and the
 * label as "entry_point". AppsFlyer gets an ad click with its unit id and a fixed revenue.
 */
package com.pribeno.utils.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsReportsTest {

    /**
     * Throws IndexOutOfBoundsException on an empty list, so a report that never arrived fails the
     * test.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void reportReachesGoogleAndUmengWithCategoryActionLabel() {
        Context app = RuntimeEnvironment.getApplication();
        StatisticManager.reportEnableAutoBoost(app, "Setting");

        Map<String, String> hit = last(GoogleAnalytics.getInstance(app).getHits());
        assertEquals("user_action", hit.get("&ec"));
        assertEquals("enable_auto_boost", hit.get("&ea"));
        assertEquals("Setting", hit.get("&el"));
        // set by the Application's start: build version and channel dimensions
        assertEquals("1.3.9", hit.get("&cd1"));
        assertEquals("gp", hit.get("&cd2"));

        Map<String, String> event = last(MobclickAgent.getEvents());
        assertEquals("enable_auto_boost", event.get("id"));
        assertEquals("Setting", event.get("entry_point"));
    }

    @Test
    public void adClickReachesAppsFlyerOnceTrackerStarted() {
        AdEventTracker.reportAdmobAdClick("unit-7");

        Map<String, Object> event = last(AppsFlyerLib.getInstance().getEvents());
        assertEquals("admob_ad_click", event.get("af_event"));
        assertEquals("unit-7", event.get("ad_unit_id"));
        // 0.15f boxes to a Float, so the stored revenue must be a Float, not a Double, for equals
        // to match.
        assertEquals(0.15f, event.get("af_revenue"));
    }
}
