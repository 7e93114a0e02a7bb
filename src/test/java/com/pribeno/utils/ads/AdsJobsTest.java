/*
 * Drives the ad slots through the main looper. NativeModel instances, kept per placement id, load
 * from the shipped remote config. A loaded ad is handed to a listener waiting on getNativeAd, or
 * kept for the next caller. Per-slot daily counts live in the "native_config_settings"
 * preferences. The class also checks each network's native, view, banner and interstitial loaders,
 * and the InterstitialLoader singleton that walks a list of placements. Ad callbacks only run when
 * the test idles the main looper, so checks compare state before and after idle(). Static models
 * and the loader singleton are reset by hand before use.
 */
package com.pribeno.utils.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Ad slots through NativeModel and InterstitialLoader, on the remote config the app ships and the
 * ad stand-ins in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

    private Context app;

    /** Each native slot the screens use, with the network the shipped container names for it. */
    private static final Object[][] NATIVE_SLOTS = {
            {NativeModel.boostResultNative.placementId, "fb", com.facebook.ads.NativeAd.class},
            {NativeModel.cleanResultNative.placementId, "aan", com.google.android.gms.ads.formats.UnifiedNativeAd.class},
            {NativeModel.coolerResultNative.placementId, "appnext", com.appnext.nativeads.NativeAd.class},
            {NativeModel.saverResultNative.placementId, "wemob", com.wemob.ads.NativeAd.class},
            {NativeModel.resultNative2.placementId, "axn", com.google.android.gms.ads.formats.UnifiedNativeAd.class},
            {NativeModel.fastBoostNative.placementId, "fb", com.facebook.ads.NativeAd.class},
            {NativeModel.chargeMonitorNative.placementId, "wemob", com.wemob.ads.NativeAd.class},
            {NativeModel.lockScreenNative.placementId, "admob", com.google.android.gms.ads.NativeExpressAdView.class},
            {NativeModel.notificationCleanerNative.placementId, "admob", com.google.android.gms.ads.NativeExpressAdView.class},
            {NativeModel.gameCenterNative.placementId, "admob", com.google.android.gms.ads.NativeExpressAdView.class},
            {NativeModel.appManagerNative.placementId, "adx_banner", com.google.android.gms.ads.AdView.class},
            {"splash_native", "fb", com.facebook.ads.NativeAd.class},
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Models live in a static map; start each test from fresh ones.
        for (Object[] slot : NATIVE_SLOTS) {
            NativeModel.releaseInstance((String) slot[0]);
        }
        // The two interstitial slots are not rows of NATIVE_SLOTS, so they are released
        // separately.
        NativeModel.releaseInstance(NativeModel.saverBackInterstitial.placementId);
        NativeModel.releaseInstance(NativeModel.splashInterstitial.placementId);
    }

    /**
     * Runs the tasks already due on the main looper, which is where the ad callbacks are posted.
     * Delayed tasks need idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns a listener that appends each delivered holder to the list. Tests use it to count
     * deliveries and to inspect each holder's type and ad.
     */
    private static NativeModel.NativeListener collect(final List<NativeHolder> into) {
        return new NativeModel.NativeListener() {
            @Override
            public void onNativeAdLoaded(NativeHolder holder) {
                into.add(holder);
            }
        };
    }

    @Test
    public void everySlotLoadsOnItsNetworkAndHandsTheAdToTheWaitingCaller() {
        // For each row: load, then ask for the ad before idling so that the listener becomes the
        // waiter. Then idle and expect exactly one delivery, whose type string and ad class match
        // the row.
        for (Object[] slot : NATIVE_SLOTS) {
            NativeModel model = NativeModel.getInstanceById((String) slot[0]);
            model.loadAd(app);
            List<NativeHolder> delivered = new ArrayList<>();
            // Nothing has loaded before idle(), so getNativeAd returns null and keeps the
            // listener.
            assertNull(slot[0] + " had no ad yet", model.getNativeAd(collect(delivered)));
            idle();

            assertEquals(slot[0] + " delivers one ad", 1, delivered.size());
            // type is the network name from the config, such as "fb" or "admob".
            assertEquals(slot[1], delivered.get(0).type);
            assertTrue(slot[0] + " ad " + delivered.get(0).ad, ((Class<?>) slot[2]).isInstance(delivered.get(0).ad));
        }
    }

    @Test
    public void anAdLoadedWithNobodyWaitingIsHandedOutOnce() {
        NativeModel model = NativeModel.getInstance(app, NativeModel.boostResultNative);
        model.loadAd(app);
        idle();

        // An ad loaded with no waiter is stored. The first getNativeAd returns it directly. After
        // that, hasLoadedAd is false and a second call gets null, so an ad is never handed out
        // twice.
        assertTrue(model.hasLoadedAd());
        NativeHolder holder = model.getNativeAd(collect(new ArrayList<NativeHolder>()));
        assertEquals("fb", holder.type);
        assertTrue(((com.facebook.ads.NativeAd) holder.ad).isAdLoaded());
        assertFalse(model.hasLoadedAd());
        assertNull(model.getNativeAd(collect(new ArrayList<NativeHolder>())));
    }

    @Test
    public void slotWithoutConfigLoadsNothing() {
        // A placement id that the container lacks has no config. loadAd then fetches nothing, and
        // the waiting listener is never called.
        NativeModel model = NativeModel.getInstanceById("slot_not_in_container");
        model.loadAd(app);
        List<NativeHolder> delivered = new ArrayList<>();
        assertNull(model.getNativeAd(collect(delivered)));
        idle();

        assertTrue(delivered.isEmpty());
        assertFalse(model.hasLoadedAd());
    }

    @Test
    public void dailyCountStopsLoadsUntilTheDayIsOver() {
        SharedPreferences prefs = app.getSharedPreferences("native_config_settings", Context.MODE_PRIVATE);
        String countKey = "count_" + NativeModel.lockScreenNative.placementId;
        String resetKey = "key_max_count_reset_" + NativeModel.lockScreenNative.placementId;
        // A count of 20 with a reset stamp of now means today's limit is used up, so the load is
        // refused.
        prefs.edit().putLong(countKey, 20).putLong(resetKey, System.currentTimeMillis()).commit();
        NativeModel model = NativeModel.getInstance(app, NativeModel.lockScreenNative);
        model.loadAd(app);
        idle();
        assertFalse("maxcount 20 reached", model.hasLoadedAd());

        // Moving the reset stamp 25 hours back ends the slot's day. The next load of this slot
        // resets its count and loads again.
        prefs.edit().putLong(resetKey, System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        // Another slot's daily reset leaves this slot's own day as it is.
        NativeModel.getInstance(app, NativeModel.notificationCleanerNative).loadAd(app);
        model.loadAd(app);
        idle();
        assertTrue(model.hasLoadedAd());
        // The count is 0 rather than 21: the expired day cleared it, and loading without showing
        // added nothing.
        assertEquals(0, prefs.getLong(countKey, -1));
    }

    @Test
    public void nativeLoadersKeepTheLoadedAdAndTheWaiter() throws Exception {
        // A second MoPub request that fails leaves the ad the first one stored.
        MoPubNativeAdLoader mopub = new MoPubNativeAdLoader(app, "mopub-unit");
        mopub.loadAd();
        // Reflection blanks the private adUnitId so that the second request fails.
        Field unit = MoPubNativeAdLoader.class.getDeclaredField("adUnitId");
        unit.setAccessible(true);
        unit.set(mopub, "");
        mopub.loadAd();
        idle();
        // A null callback still gets the ad that the first request stored.
        assertNotNull(mopub.getNativeAd(null));

        // A waiter on a Wemob load started twice gets the ad that loaded.
        final List<Object> got = new ArrayList<>();
        NativeAdLoader wemob = new NativeAdLoader(app, "wemob-unit");
        wemob.loadAd();
        wemob.loadAd();
        // getNativeAd returns null before the load finishes and keeps the lambda. The single body
        // in got below shows the lambda ran once, even though loadAd was called twice.
        assertNull(wemob.getNativeAd(ad -> got.add(ad.getAdBody())));
        idle();
        assertEquals("[Recommended by wemob-unit]", got.toString());

        // An fb waiter registered before the load gets its ad.
        got.clear();
        FbNativeAdLoader fb = new FbNativeAdLoader(app, "fb-unit");
        // The callback is registered before loadAd, so it is the waiter when the ad arrives.
        assertNull(fb.getNativeAd(new FbNativeAdLoader.FbNativeAdCallback() {
            @Override
            public void onAdLoaded(com.facebook.ads.NativeAd ad) {
                got.add(ad.isAdLoaded());
            }

            @Override
            public void onAdFailed() {
                got.add("failed");
            }
        }));
        fb.loadAd();
        idle();
        // "[true]" means onAdLoaded ran once with an ad that reports itself loaded, and onAdFailed
        // never ran.
        assertEquals("[true]", got.toString());
    }

    @Test
    public void viewLoadersHandOutTheirOwnLoadedViewToTheLatestListener() {
        // A listener registered from inside onAdLoaded gets the next load.
        final List<Object> got = new ArrayList<>();
        final NativeExpressAdLoader express = new NativeExpressAdLoader(app, "express-unit");
        final NativeExpressAdLoader.AdLoadListener next = new NativeExpressAdLoader.AdLoadListener() {
            @Override
            public void onAdLoaded(com.google.android.gms.ads.NativeExpressAdView ad) {
                got.add("next");
            }

            @Override
            public void onAdFailed() {
                got.add("failed");
            }
        };
        express.loadAd(320, 80);
        // takeAdView keeps this listener while no view has loaded. The load in flight calls it,
        // and from inside that callback it registers next for the following load.
        express.takeAdView(new NativeExpressAdLoader.AdLoadListener() {
            @Override
            public void onAdLoaded(com.google.android.gms.ads.NativeExpressAdView ad) {
                got.add("first");
                express.takeAdView(next);
            }

            @Override
            public void onAdFailed() {
                got.add("failed");
            }
        });
        idle();
        // The second load goes to next, the listener registered last, and not to the first one
        // again.
        express.loadAd(320, 80);
        idle();
        assertEquals("[first, next]", got.toString());

        // A banner loaded twice hands out the new view once it has loaded (shows its ad).
        got.clear();
        BannerAdLoader banner = new BannerAdLoader(app, "banner-unit");
        banner.loadBanner(new com.google.android.gms.ads.AdSize(320, 50));
        // Two loads, yet the listener gets one view, and that view has one child view.
        banner.loadBanner(new com.google.android.gms.ads.AdSize(320, 50));
        banner.getBannerView(new BannerAdLoader.BannerAdListener() {
            @Override
            public void onLoaded(com.google.android.gms.ads.AdView adView) {
                got.add(adView.getChildCount());
            }

            @Override
            public void onFailed() {
                got.add("failed");
            }
        });
        idle();
        assertEquals("[1]", got.toString());
    }

    @Test
    public void sequenceGoesOnToTheNextNetworkWhenOneFails() throws Exception {
        NativeModel model = NativeModel.getInstanceById("seq_test_slot");
        Field config = NativeModel.class.getDeclaredField("mNativeConfig");
        config.setAccessible(true);
        // Swaps the private config, through reflection, for a "seq" config: fb with an empty pid
        // first, then aan with ctr 2. The load must move past the failing fb entry to aan.
        config.set(model, NativeConfig.parse("{\"name\":\"seq_test_slot\",\"mode\":\"seq\",\"maxcount\":5,"
                + "\"pids\":[{\"sdk\":\"fb\",\"pid\":\"\"},{\"sdk\":\"aan\",\"pid\":\"aan-unit\",\"ctr\":2}]}"));

        model.loadAd(app);
        List<NativeHolder> delivered = new ArrayList<>();
        model.getNativeAd(collect(delivered));
        idle();

        assertEquals(1, delivered.size());
        assertEquals("aan", delivered.get(0).type);
        // The delivered holder carries index 2 for the aan entry.
        assertEquals(2, delivered.get(0).index);
        // The empty fb placement got "no fill" (1001), which holds fb requests back for 30 s.
        assertTrue(new FbNoFillTracker(app, "").hasRecentNoFill());
        // Released by hand because setUp only releases the listed slots and the two interstitials.
        NativeModel.releaseInstance("seq_test_slot");
    }

    @Test
    public void interstitialSlotIsReadyShowsAndIsReleased() {
        NativeModel model = NativeModel.getInstance(app, NativeModel.saverBackInterstitial);
        // prepareInterstitial loads asynchronously, so nothing is ready until the looper runs.
        model.prepareInterstitial(app);
        assertFalse(model.hasAnyAdReady());
        idle();
        assertTrue(model.hasAnyAdReady());

        final List<String> events = new ArrayList<>();
        model.setInterstitialCallback(new NativeModel.InterstitialCallback() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdFailed() {
                // This callback is recorded as "closed". The assertion below expects it once the
                // shown ad has been dismissed.
                events.add("closed");
            }
        });
        // Setting the callback shows the ready ad; it is used up and counted.
        assertFalse(model.hasAnyAdReady());
        SharedPreferences prefs = app.getSharedPreferences("native_config_settings", Context.MODE_PRIVATE);
        // One show adds one to the slot's daily count in the same preferences the native slots
        // use.
        assertEquals(1, prefs.getLong("count_" + NativeModel.saverBackInterstitial.placementId, 0));
        idle();
        assertEquals("[closed]", events.toString());

        // release drops the static instance, so getInstance builds a new model.
        NativeModel.release(app, NativeModel.saverBackInterstitial);
        assertNotSame(model, NativeModel.getInstance(app, NativeModel.saverBackInterstitial));
    }

    @Test
    public void mediatedInterstitialLoadsFromItsConfigShowsAndReloads() throws Exception {
        // The loader is a process-wide singleton: start from a fresh one, as the app start does.
        Field instance = InterstitialLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        InterstitialLoader loader = InterstitialLoader.getInstance();
        // init only schedules the config read, so no ad is ready yet.
        loader.init(app);
        assertFalse(loader.isAdReady());
        // The config ("adm_interstitial_config_2") is read 2 s after init; "pldai" then loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle();
        assertTrue(loader.isAdReady());

        // The splash slot's prepared interstitial is expected to come from the loader set up
        // above.
        NativeModel splash = NativeModel.getInstance(app, NativeModel.splashInterstitial);
        splash.prepareInterstitial(app);
        idle();
        assertTrue(splash.hasAnyAdReady());
        // As the home screen does with the splash slot.
        splash.showInterstitial();
        assertFalse(splash.hasAnyAdReady());
        // Shown and dismissed; "pldwe" then loads the emptied queue again.
        idle();
        assertTrue(splash.hasAnyAdReady());
    }

    /** Showing an ad and loading the next before the first closes leaves the next one loaded. */
    @Test
    public void interstitialLoadersKeepTheNextAdWhenAShownOneCloses() {
        AdmobInterstitialLoader admob = new AdmobInterstitialLoader(app, "adx-unit");
        InterstitialAdLoader2 admob2 = new InterstitialAdLoader2(app, "admob-unit");
        InterstitialAdLoader wemob = new InterstitialAdLoader(app, "wemob-unit");
        DfpInterstitialLoader dfp = new DfpInterstitialLoader(app, "dfp-unit");
        admob.loadAd();
        admob2.loadInterstitial();
        wemob.loadAd();
        dfp.loadAd();
        idle();
        // All four loaders must have loaded, and each show uses up its ad.
        assertTrue(admob.showAd() && admob2.showIfLoaded() && wemob.showAd() && dfp.showAd());
        // The reloads start before the close callbacks of the shown ads run on the looper. After
        // idle, each loader must still hold its new ad.
        admob.loadAd();
        admob2.loadInterstitial();
        wemob.loadAd();
        dfp.loadAd();
        idle();
        assertTrue(admob.isLoaded() && admob2.isLoaded() && wemob.isAdLoaded() && dfp.isAdLoaded());

        // Facebook: the dismiss callback itself preloads the next ad.
        final FbInterstitialLoader fb = new FbInterstitialLoader(app, "fb-unit");
        fb.setListener(new FbInterstitialLoader.FbInterstitialCallback() {
            @Override
            public void onDismissed() {
                fb.loadAd();
            }

            @Override
            public void onLoaded() {
            }
        });
        // The dismiss after showAd runs on the next idle and calls loadAd. That reload must leave
        // an ad loaded.
        fb.loadAd();
        idle();
        assertTrue(fb.showAd());
        idle();
        assertTrue(fb.isAdLoaded());

        // AppLovin: a shown ad is used up, so the next load fetches a new one.
        ApplovinInterstitialLoader applovin = new ApplovinInterstitialLoader(app, "applovin-unit");
        applovin.loadAd();
        idle();
        assertTrue(applovin.showAd());
        // Right after showAd, isLoaded is already false.
        assertFalse(applovin.isLoaded());
    }

    /** A first placement of an unknown network fails, and the next one is tried. */
    @Test
    public void mediationGoesPastAnUnknownFirstNetwork() throws Exception {
        final List<String> events = new ArrayList<>();
        // The same singleton reset and 2 s wait as the test above, so init has read its config.
        Field instance = InterstitialLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        InterstitialLoader loader = InterstitialLoader.getInstance();
        loader.init(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle();
        // Clears the candidates and placements that the config filled. Then it adds an unknown
        // network first and adx second.
        loader.candidates.clear();
        loader.adPids.clear();
        loader.adPids.add(loader.new AdPid("unknown", "x"));
        loader.adPids.add(loader.new AdPid("adx", "adx-unit"));
        loader.loadAd(new InterstitialLoader.InterstitialLoadListener() {
            @Override
            public void onLoaded() {
                events.add("loaded");
            }

            @Override
            public void onFailed(String error) {
                events.add(error);
            }
        });
        idle();
        // Only "loaded" appears, so the unknown network's failure never reached onFailed; the adx
        // placement supplied the ad.
        assertEquals("[loaded]", events.toString());
        assertTrue(loader.isAdReady());
    }
}
