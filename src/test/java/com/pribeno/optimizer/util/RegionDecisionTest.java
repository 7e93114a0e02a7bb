/*
 * Checks how the app decides that the device is in the target region. This happens when its
 * country or media source is on the remote black list, and only while that list's "e" flag is 1.
 * Each test pins the SIM country through the TelephonyManager shadow. The second test also checks
 * the order in which the country code falls back. The holder that blackList installs is cleared
 * after every test, so no list carries over into the next one.
 */
package com.pribeno.optimizer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.android.gms.tagmanager.ShippedContainer;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The target region (Facebook ads skipped) is the remote black list of countries and media
 * sources.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionDecisionTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("cn");
    }

    @After
    public void tearDown() {
        ConfContainerHolderSingleton.setContainerHolder(null);
    }

    /**
     * Replaces the config holder with one whose "fb_blacklist_config" value is a JSON object. It
     * holds the flag "e", a one-item "countryCode" array and a one-item "ms" media-source array.
     * Each call replaces the list set by the previous call.
     */
    private void blackList(int enable, String country, String mediaSource) throws Exception {
        JSONObject conf = new JSONObject().put("e", enable)
                .put("countryCode", new org.json.JSONArray().put(country))
                .put("ms", new org.json.JSONArray().put(mediaSource));
        ConfContainerHolderSingleton.setContainerHolder(ShippedContainer.with(app, "fb_blacklist_config", conf.toString()));
    }

    @Test
    public void countryOrMediaSourceOnTheEnabledListIsTheTargetRegion() throws Exception {
        // The SIM iso "cn" comes back upper-cased.
        assertEquals("CN", DeviceIdUtil.getCountryCode(app));

        blackList(1, "CN", "none");
        assertTrue(LocalRegionChecker.isTargetRegion(app));

        blackList(0, "CN", "none");
        assertFalse(LocalRegionChecker.isTargetRegion(app));

        // With JP listed and the country CN, only the media source can match. It does not match at
        // first. It matches once "af_media_source" in the "settings" preferences holds the listed
        // value.
        blackList(1, "JP", "googleadwords_int");
        assertFalse(LocalRegionChecker.isTargetRegion(app));
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("af_media_source", "googleadwords_int").apply();
        assertTrue(LocalRegionChecker.isTargetRegion(app));
    }

    @Test
    public void countryFallsBackToNetworkThenLocale() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("");
        // An empty SIM iso counts as absent, so the network iso is used next.
        shadowOf(tm).setNetworkCountryIso("jp");
        assertEquals("JP", DeviceIdUtil.getCountryCode(app));
        shadowOf(tm).setNetworkCountryIso("");
        // With both SIM and network iso empty, the code is the default locale's country,
        // upper-cased.
        assertEquals(java.util.Locale.getDefault().getCountry().toUpperCase(), DeviceIdUtil.getCountryCode(app));
    }
}
