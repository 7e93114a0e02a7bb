/*
 * Keeps one ad controller per placement id and uses it to load, cache and hand out native and
 * banner ads, and to load and show interstitials, all driven by a configuration string that init
 * parses into mNativeConfig. Callers get a controller through getInstance, start loading with a
 * loadAd variant or prepareInterstitial, then take a result with getNativeAd or trigger a show
 * with setInterstitialCallback or showInterstitial. The config mode picks the path: "seq" tries
 * native entries one at a time and moves to the next on failure, "con" starts all listed entries
 * at once, and "ran" loads one randomly chosen interstitial entry and no natives. Loaded native
 * ads wait in per-sdk fields until handed out, or go straight to a listener that getNativeAd left
 * waiting. A per-slot counter in SharedPreferences, reset after 24 hours and compared with
 * maxCount, is raised by native hand-outs and interstitial shows, and blocks new loads once it
 * reaches the cap.
 */
package com.pribeno.utils.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.mopub.nativeads.NativeAd;
import com.pribeno.utils.AdUtils;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object exists per placement id. Its mutable state is the parsed config, the loaders and
 * loaded ads per sdk key, the waiting listener, and the queue used by "seq" mode. The constructor
 * only builds preference key names, so the config is not read until init runs, either from
 * getInstanceById or lazily from a load method.
 */
public class NativeModel {

    /**
     * Placement id this instance serves. It is the key in instances, the name passed to the config
     * lookup in init, and the suffix of the preference keys built in the constructor.
     */
    private String slotId;
    /**
     * Preferences file "native_config_settings". It stays null until a load, prepare or show
     * method assigns it, and getNativeAd returns null while it is still null.
     */
    private SharedPreferences prefs;
    /**
     * Preference key of the per-slot counter. getNativeAd adds one on each call that reaches the
     * preferences, and most successful interstitial shows add one as well. Both load paths stop
     * once the counter reaches mNativeConfig.maxCount.
     */
    private String countKey;
    /**
     * Preference key of the stored random draw from refreshInterEnable. loadInterstitials goes on
     * only when the stored value is true, and the default is false.
     */
    private String interKey;

    /**
     * Registry of live instances keyed by placement id. An entry stays until releaseInstance
     * removes it, so loaders, stored ads and the waiting listener survive between calls to
     * getInstance.
     */
    private static Map<String, NativeModel> instances = new HashMap<>();

    private static final String TAG = "NativeModel";

    /**
     * Wraps a placement id string so callers choose a slot through the constants below rather than
     * by passing raw ids. The constructor is package-private, so other code can only use the
     * predefined slots.
     */
    public static class AdSlot {
        String placementId;

        AdSlot(String slot) {
            this.placementId = slot;
        }
    }

    /**
     * Predefined native slots. Each string is the lookup key for that slot's configuration and the
     * key under which its instance is cached.
     */
    public static final AdSlot boostResultNative = new AdSlot("boost_result_native_1");
    public static final AdSlot cleanResultNative = new AdSlot("clean_result_native_1");
    public static final AdSlot coolerResultNative = new AdSlot("cooler_result_native_1");
    public static final AdSlot saverResultNative = new AdSlot("saver_result_native_1");
    public static final AdSlot resultNative2 = new AdSlot("result_native_2");
    public static final AdSlot fastBoostNative = new AdSlot("fast_boost_native");
    public static final AdSlot lockScreenNative = new AdSlot("lock_screen_native_kaff");
    public static final AdSlot appManagerNative = new AdSlot("app_manager_native");
    public static final AdSlot notificationCleanerNative = new AdSlot("notification_cleaner_native");
    public static final AdSlot appLockNative = new AdSlot("app_lock_native");
    public static final AdSlot gameCenterNative = new AdSlot("game_center_native");
    public static final AdSlot chargeMonitorNative = new AdSlot("charge_monitor_native");

    /**
     * Predefined slots that are used mainly with the interstitial methods. They go through the
     * same getInstance path as the native slots, and the same counter and maxCount cap apply to
     * them.
     */
    public static final AdSlot boostBackInterstitial = new AdSlot("boost_back_interstitial");
    public static final AdSlot boostInInterstitial = new AdSlot("boost_in_interstitial_2");
    public static final AdSlot cleanBackInterstitial = new AdSlot("clean_back_interstitial_2");
    public static final AdSlot cleanInInterstitial = new AdSlot("clean_in_interstitial");
    public static final AdSlot coolerBackInterstitial = new AdSlot("cooler_back_interstitial");
    public static final AdSlot coolerInInterstitial = new AdSlot("cooler_in_interstitial");
    public static final AdSlot saverBackInterstitial = new AdSlot("saver_back_interstitial");
    public static final AdSlot saverInInterstitial = new AdSlot("saver_in_interstitial");
    public static final AdSlot splashInterstitial = new AdSlot("splash_interstitial");
    public static final AdSlot outerGhost = new AdSlot("outer_ghost_2");

    /**
     * Reads two strings from the "settings" preferences only to log them, then drops the cached
     * instance for the slot. The next getInstance for that slot builds a new object and parses the
     * configuration again, so stored ads, loaders and the waiting listener are discarded.
     */
    public static void release(Context context, AdSlot slot) {
        final SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String status = prefs.getString("af_status", "");
        String installFrom = prefs.getString("af_media_source", "");
        Logger.log(TAG, "status " + status + " mediaSource" +installFrom);
        NativeModel.releaseInstance(slot.placementId);
    }

    /**
     * Removes the instance registered under pid. When nothing is registered under pid, it only
     * logs. A caller that still holds the old object can go on using it, but later lookups for
     * this pid return a new one.
     */
    public static void releaseInstance(String pid) {
        Logger.log(TAG, "releaseInstance pid = " + pid);
        if (instances.containsKey(pid)) {
            instances.remove(pid);
        }
    }

    /**
     * context may be null, in which case only the logging is skipped. The returned instance
     * depends only on slot.placementId, so slot must not be null. Different AdSlot objects with
     * the same id share one instance.
     */
    public static NativeModel getInstance(Context context, AdSlot slot) {
        if (context != null) {
            final SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            String status = prefs.getString("af_status", "");
            String installFrom = prefs.getString("af_media_source", "");
            Logger.log(TAG, "status = " + status + " mediaSource = " + installFrom);
        }
        return getInstanceById(slot.placementId);
    }

    /**
     * Looks up pid in instances. When nothing is found, it builds a new object, runs init so the
     * config is parsed at once, and registers it. Later calls with the same pid return that object
     * until releaseInstance removes it.
     */
    public static NativeModel getInstanceById(String pid) {
        NativeModel instance = instances.get(pid);
        if (instance == null) {
            synchronized (NativeModel.class) {
                if (instance == null) {
                    instance = new NativeModel(pid);
                    instance.init();
                    instances.put(pid, instance);
                }
            }
        }
        return instance;
    }

    /**
     * Builds only the preference key names. For example, id "app_lock_native" gives the keys
     * "count_app_lock_native" and "inter_app_lock_native". A caller that uses this constructor
     * directly instead of getInstanceById gets no registry entry, and the config is parsed only
     * when a load method calls init.
     */
    public NativeModel(String id) {
        slotId = id;
        countKey = "count_" + slotId;
        interKey = "inter_" + slotId;
    }

    /**
     * Returned by getNativeAd when no stored ad matches a config entry.
     */
    private NativeHolder fallbackAd;
    /**
     * Parsed configuration holding mode, pids, maxCount, percent and name. While it is null, every
     * public entry point returns early or retries init first.
     */
    private NativeConfig mNativeConfig;
    /**
     * For each sdk key there is a loader, built once and reused by later loads, and a field
     * holding a loaded ad that has not been handed out yet. A load callback fills the ad field
     * only when no listener is waiting. getNativeAd hands the ad out and sets the field back to
     * null.
     */
    private com.facebook.ads.NativeAd fbAd;
    /**
     * Queue of entries for "seq" mode that have not been tried yet. It is refilled from the config
     * when empty, shrinks by one per attempt, and is cleared when a load succeeds, so the next
     * round starts again at the first entry.
     */
    private List<NativeConfig.NativePid> pendingSdks = new ArrayList<>();
    /**
     * Listener left by getNativeAd when it had nothing to return. Most load callbacks hand the
     * next loaded ad straight to it and then clear it. loadAdWithFlag clears it before starting a
     * new load.
     */
    private NativeListener pendingListener;
    private FbNativeAdLoader fbLoader;
    private com.google.android.gms.ads.NativeExpressAdView admobExpressAd;
    private NativeExpressAdLoader admobNativeLoader;
    private com.google.android.gms.ads.AdView admobBannerAd;
    private BannerAdLoader admobBannerLoader;
    private AdmobBannerLoader adxBannerLoader;
    private com.google.android.gms.ads.AdView adxBannerAd;
    private com.appnext.nativeads.NativeAd appnextAd;
    private AppnextNativeLoader appnextLoader;
    private NativeAd mopubAd;
    private MoPubNativeAdLoader mopubLoader;
    private com.google.android.gms.ads.formats.UnifiedNativeAd aanAd;
    private NativeAdLoader2 aanLoader;
    private com.google.android.gms.ads.formats.UnifiedNativeAd axnAd;
    private DfpAdvancedNativeLoader axnLoader;
    private com.wemob.ads.NativeAd wemobAd;
    private NativeAdLoader wemobLoader;

    /**
     * Interstitial loaders, one per sdk key. loadInterstitials creates them and starts their
     * loads, showInterstitial uses the first one that is loaded, and hasAnyAdReady polls all of
     * them.
     */
    private AdmobInterstitialLoader adxInterLoader;
    private InterstitialAdLoader2 admobInterLoader;
    private FbInterstitialLoader fbInterLoader;
    private AppNextInterstitialLoader appnextInterLoader;
    private ApplovinInterstitialLoader applovinLoader;
    private MoPubInterstitialLoader mopubInterLoader;
    private InterstitialAdLoader wemobInterLoader;
    private AltaInterstitialLoader altaLoader;
    private DfpInterstitialLoader dfpLoader;
    private CloudInterstitialLoader cldmLoader;

    /**
     * Fetches the configuration string for slotId and parses it. The result may be null, which the
     * callers check. The "seq" failure callbacks also call init after the last entry fails, which
     * replaces mNativeConfig with a fresh parse.
     */
    public void init() {
        String config = ConfContainerHolderSingleton.getNativeConfig(slotId);
        mNativeConfig = NativeConfig.parse(config);
        Logger.log(TAG, "INIT ----" + mNativeConfig);
    }

    /**
     * Always an application context, assigned by loadAdInternal and prepareInterstitialWithFlag.
     * It lets getNativeAd, refreshInterEnable and showInterstitial reopen the preferences without
     * a caller-supplied context.
     */
    private Context mContext;
    /**
     * Time of the last loadAdWithFlag call. It stays 0 if that method never ran, which makes the
     * expiry check in getNativeAd treat the stored ads as older than 30 minutes.
     */
    private long lastLoadTime = 0;
    /**
     * When true, entries with sdk "fb" are skipped by loading, getNativeAd, getNativeType and
     * showInterstitial. It is overwritten on each loadAdInternal and prepareInterstitialWithFlag
     * call.
     */
    private boolean fbDisabled = false;

    /**
     * Size used only by the "admob_banner" and "adx_banner" loaders in "con" mode. It defaults to
     * BANNER and keeps the last value set through a WithSize method.
     */
    private com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize.BANNER;

    /**
     * Loads with "fb" entries enabled, using the fixed 320 by 300 size from loadAdWithFlag.
     */
    public void loadAd(Context context) {
        loadAdWithFlag(context, false);
    }

    /**
     * Stores size for banner entries before loading. The size stays in effect for later loads of
     * this instance as well.
     */
    public void loadAdWithSize(Context context, com.google.android.gms.ads.AdSize size) {
        adSize = size;
        loadAd(context);
    }

    public void loadAdWithSizeAndFlag(Context context, boolean skipFb, com.google.android.gms.ads.AdSize size) {
        adSize = size;
        loadAdWithFlag(context, skipFb);
    }

    /**
     * Clears any waiting listener, so an ad loaded now is stored instead of being handed to a
     * listener from an earlier getNativeAd. It passes the fixed width 320 and height 300, then
     * records lastLoadTime after the load has started.
     */
    public void loadAdWithFlag(Context context, boolean skipFb) {
        pendingListener = null;
        loadAdInternal(context, 320, 300, skipFb);
        lastLoadTime = System.currentTimeMillis();
    }

    /**
     * Reuses the current fbDisabled value and leaves lastLoadTime and pendingListener unchanged.
     * The "seq" failure callbacks call it to try the next queued entry with the same width and
     * height.
     */
    public void loadAdSized(final Context context, final int width, final int height) {
        loadAdInternal(context, width, height, fbDisabled);
    }

    /**
     * skipFb true skips every "fb" entry, here and in getNativeAd and getNativeType, until a later
     * call sets it back to false.
     */
    public void loadAdInternal(final Context context, final int width, final int height, final boolean skipFb) {
        // Stores the application context, so loaders built from mContext and the later preference
        // lookups do not depend on the lifetime of the caller's context.
        mContext = context.getApplicationContext();
        fbDisabled = skipFb;

        prefs = context.getSharedPreferences("native_config_settings", Context.MODE_PRIVATE);

        // The reset time defaults to 0 on first use, so the first load always zeroes the counter
        // and stamps the current time. For example, a reset 25 hours ago gives 90000000 ms, which
        // is greater than 86400000, so the counter goes back to 0.
        long lastCountReset = prefs.getLong("key_max_count_reset_" + slotId, 0);
        // 86400000 ms is 24 hours. Each slot keeps its own reset time, so a reset done for one
        // slot leaves the 24-hour window of the others as it is.
        if (System.currentTimeMillis() - lastCountReset > 86400000) {
            // reset count
            prefs.edit()
                    .putLong(countKey, 0)
                    .putLong("key_max_count_reset_" + slotId, System.currentTimeMillis())
                    .apply();
        }

        Logger.log(TAG, "loadNative start");
        // Parses the config lazily, so an instance whose first parse returned null tries again on
        // each load.
        if (mNativeConfig == null) {
            init();
        }
        Logger.log(TAG, "loadNative mNativeConfig = " + mNativeConfig);
        if (mNativeConfig == null) {
            return;
        }
        // check count
        long lastCount = prefs.getLong(countKey, 0);
        Logger.log(TAG, "loadNative lastCount = " + lastCount + " mKeyCount " + countKey);
        // Example: with maxCount 3, after three getNativeAd calls or interstitial shows within the
        // current 24-hour window the counter reads 3, so nothing new loads until the next reset.
        if (lastCount >= mNativeConfig.maxCount) {
            Logger.log(TAG, "loadNative > maxCount");
            return;
        }
        Logger.log(TAG, "loadNative mNativeConfig.mode = " + mNativeConfig.mode);
        // "seq" mode starts only one entry per call. A failure callback calls loadAdSized again to
        // try the next queued entry, and a success clears the queue. An empty pids list loads
        // nothing. Only the sdk keys tested below are handled here, and any other key loads
        // nothing.
        if (mNativeConfig.mode.equals("seq")) {
            Logger.log(TAG, "loadNative mNativeConfig.pids.size() = " + mNativeConfig.pids.size());
            if (mNativeConfig.pids.size() > 0) {
                // The queue is refilled only when empty. A call made while earlier entries are
                // still queued goes on from where the previous round stopped instead of starting
                // over.
                if (pendingSdks.size() == 0) {
                    pendingSdks.addAll(mNativeConfig.pids);
                }
                // Takes the first queued entry and removes it before loading, so a failure
                // callback moves on to the entry after it. For example, with pids [fb, admob], a
                // failed "fb" load leaves [admob] and tries that next.
                final NativeConfig.NativePid nativePID = pendingSdks.get(0);
                pendingSdks.remove(nativePID);
                Logger.log(TAG, "loadNative nativePID.sdk = " + nativePID.sdk);
                // An "fb" entry while fbDisabled is true matches none of the branches below. This
                // call then loads nothing, and the entry has already left the queue.
                if (nativePID.sdk.equals("fb") && !fbDisabled) {
                    Logger.log(TAG, "loadNative nativePID.pid = " + nativePID.pid);
                    // The loader is built with the pid of the first entry that reaches this
                    // branch. Later calls reuse it without checking whether the pid differs.
                    if (fbLoader == null) {
                        fbLoader = new FbNativeAdLoader(mContext, nativePID.pid);
                    }
                    fbLoader.loadAd();
                    fbLoader.getNativeAd(new FbNativeAdLoader.FbNativeAdCallback() {
                        @Override
                        public void onAdLoaded(com.facebook.ads.NativeAd nativeAd) {
                            // Clearing the queue makes the next load begin at the first config
                            // entry again. The ad goes to a waiting listener exactly once, and
                            // otherwise it waits in fbAd for getNativeAd.
                            pendingSdks.clear();
                            Logger.log(TAG, "onAdLoaded fb mOnAdLoaded = " + pendingListener);
                            if (pendingListener != null) {
                                pendingListener.onNativeAdLoaded(new NativeHolder(nativePID.sdk, nativeAd, nativePID.counter));
                                pendingListener = null;
                            } else {
                                fbAd = nativeAd;
                            }
                        }

                        @Override
                        public void onAdFailed() {
                            // When entries remain, this tries the next one with the same size.
                            // Otherwise init reparses the config, and the now empty queue is
                            // refilled on the next load.
                            if (pendingSdks.size() > 0) {
                                loadAdSized(mContext, width, height);
                            } else {
                                init();
                            }
                        }
                    });
                } else if (nativePID.sdk.equals("aan")) {
                    if (aanLoader == null) {
                        aanLoader = new NativeAdLoader2(context, nativePID.pid);
                    }
                    aanLoader.loadNativeAd();
                    aanLoader.getNativeAd(new NativeAdLoader2.NativeAdListener2() {
                        @Override
                        public void onLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd) {
                            pendingSdks.clear();
                            if (pendingListener != null) {
                                Logger.log(TAG, "onAdLoaded fb mOnAdLoaded = " + pendingListener);
                                // The holder is labelled with the literal "aan", which equals
                                // nativePID.sdk because this branch runs only for that key.
                                pendingListener.onNativeAdLoaded(new NativeHolder("aan", nativeAd, nativePID.counter));
                                pendingListener = null;
                            } else {
                                aanAd = nativeAd;
                            }
                        }

                        @Override
                        public void onFailed() {
                            if (pendingSdks.size() > 0) {
                                loadAdSized(mContext, width, height);
                            } else {
                                init();
                            }
                        }
                    });
                } else if (nativePID.sdk.equals("axn")) {
                    if (axnLoader == null) {
                        axnLoader = new DfpAdvancedNativeLoader(context, nativePID.pid);
                    }
                    axnLoader.loadAd();
                    axnLoader.getNativeAd(new DfpAdvancedNativeLoader.NativeAdCallback() {
                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd) {
                            pendingSdks.clear();
                            if (pendingListener != null) {
                                Logger.log(TAG, "onAdLoaded axn mOnAdLoaded = " + pendingListener);
                                pendingListener.onNativeAdLoaded(new NativeHolder("axn", nativeAd, nativePID.counter));
                                pendingListener = null;
                            } else {
                                axnAd = nativeAd;
                            }
                        }

                        @Override
                        public void onAdFailed() {
                            if (pendingSdks.size() > 0) {
                                loadAdSized(mContext, width, height);
                            } else {
                                init();
                            }
                        }
                    });
                } else if (nativePID.sdk.equals("admob") || nativePID.sdk.equals("adx")) {
                    Logger.log(TAG, "loadNative nativePID.pid = " + nativePID.pid);
                    if (admobNativeLoader == null) {
                        admobNativeLoader = new NativeExpressAdLoader(mContext.getApplicationContext(), nativePID.pid);
                    }
                    admobNativeLoader.loadAd(width, height);
                    admobNativeLoader.takeAdView(new NativeExpressAdLoader.AdLoadListener() {
                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.NativeExpressAdView nativeExpressAdView) {
                            pendingSdks.clear();
                            Logger.log(TAG, "onAdLoaded am onAdLoaded = " + pendingListener);
                            if (pendingListener != null) {
                                pendingListener.onNativeAdLoaded(new NativeHolder(nativePID.sdk, nativeExpressAdView, nativePID.counter));
                                pendingListener = null;
                            } else {
                                admobExpressAd = nativeExpressAdView;
                            }
                        }

                        @Override
                        public void onAdFailed() {
                            if (pendingSdks.size() > 0) {
                                loadAdSized(mContext, width, height);
                            } else {
                                init();
                            }
                        }
                    });
                } else if (nativePID.sdk.equals("mopub")) {
                    Logger.log(TAG, "loadNative nativePID.pid = " + nativePID.pid);
                    if (mopubLoader == null) {
                        mopubLoader = new MoPubNativeAdLoader(context, nativePID.pid);
                    }
                    mopubLoader.loadAd();
                    mopubLoader.getNativeAd(new MoPubNativeAdLoader.MoPubNativeAdCallback() {
                        @Override
                        public void onAdLoaded(NativeAd moPubNative) {
                            pendingSdks.clear();
                            Logger.log(TAG, "onAdLoaded mopub onAdLoaded = " + pendingListener);
                            if (pendingListener != null) {
                                pendingListener.onNativeAdLoaded(new NativeHolder(nativePID.sdk, moPubNative, nativePID.counter));
                                pendingListener = null;
                            } else {
                                mopubAd = moPubNative;
                            }

                        }

                        @Override
                        public void onAdFailed() {
                            Logger.log(TAG, "onAdLoadError mopub");
                            if (pendingSdks.size() > 0) {
                                loadAdSized(mContext, width, height);
                            } else {
                                init();
                            }
                        }
                    });
                } else if (nativePID.sdk.equals("appnext")) {
                    Logger.log(TAG, "loadNative nativePID.pid = " + nativePID.pid);
                    if (appnextLoader == null) {
                        appnextLoader = new AppnextNativeLoader(mContext.getApplicationContext(), nativePID.pid);
                    }
                    appnextLoader.loadAd();
                    appnextLoader.getNativeAd(new AppnextNativeLoader.NativeAdLoadListener() {
                        @Override
                        public void onAdLoaded(com.appnext.nativeads.NativeAd appnextNativeAd) {
                            pendingSdks.clear();
                            Logger.log(TAG, "onAdLoaded appnext onAdLoaded = " + pendingListener);
                            if (pendingListener != null) {
                                pendingListener.onNativeAdLoaded(new NativeHolder(nativePID.sdk, appnextNativeAd, nativePID.counter));
                                pendingListener = null;
                            } else {
                                appnextAd = appnextNativeAd;
                            }
                        }

                        @Override
                        public void onAdFailed() {
                            if (pendingSdks.size() > 0) {
                                loadAdSized(mContext, width, height);
                            } else {
                                init();
                            }
                        }
                    });
                } else if (nativePID.sdk.equals("wemob")) {
                    Logger.log(TAG, "loadNative nativePID.pid = " + nativePID.pid);
                    if (wemobLoader == null) {
                        wemobLoader = new NativeAdLoader(context, nativePID.pid);
                    }
                    wemobLoader.loadAd();
                    wemobLoader.getNativeAd(new NativeAdLoader.NativeAdListener2() {
                        @Override
                        public void onNativeAdLoaded(com.wemob.ads.NativeAd nativeAd) {
                            pendingSdks.clear();
                            Logger.log(TAG, "onAdLoaded wemobNative onAdLoaded = " + pendingListener);
                            if (pendingListener != null) {
                                pendingListener.onNativeAdLoaded(new NativeHolder(nativePID.sdk, nativeAd, nativePID.counter));
                                pendingListener = null;
                            } else {
                                wemobAd = nativeAd;
                            }
                        }
                    });
                }
            }
        } else if (mNativeConfig.mode.equals("con")) {
            int size = mNativeConfig.pids.size();
            Logger.log(TAG, "loadNative mNativeConfig.pids.size() = " + size);
            for (int index = 0; index < size; index++) {
                final NativeConfig.NativePid nativePID = mNativeConfig.pids.get(index);
                Logger.log(TAG, "loadNative nativePID.sdk = " + nativePID.sdk);
                // As in "seq" mode, an "fb" entry while fbDisabled is true starts no load in this
                // loop.
                if (nativePID.sdk.equals("fb") && !fbDisabled) {
                    Logger.log(TAG, "loadNative nativePID.pid = " + nativePID.pid);
                    if (fbLoader == null) {
                        fbLoader = new FbNativeAdLoader(mContext, nativePID.pid);
                    }
                    fbLoader.loadAd();
                    fbLoader.getNativeAd(new FbNativeAdLoader.FbNativeAdCallback() {
                        @Override
                        public void onAdLoaded(com.facebook.ads.NativeAd nativeAd) {
                            Logger.log(TAG, "onAdLoaded fb mOnAdLoaded = " + pendingListener);
                            if (pendingListener != null) {
                                pendingListener.onNativeAdLoaded(new NativeHolder(nativePID.sdk, nativeAd, nativePID.counter));
                                pendingListener = null;
                            } else {
                                fbAd = nativeAd;
                            }
                        }

                        @Override
                        public void onAdFailed() {
                            // Clearing the field on failure drops an ad stored by an earlier
                            // successful load, so getNativeAd cannot return it afterwards.
                            fbAd = null;
                        }
                    });
                } else if (nativePID.sdk.equals("aan")) {
                    if (aanLoader == null) {
                        aanLoader = new NativeAdLoader2(context, nativePID.pid);
                    }
                    aanLoader.loadNativeAd();
                    aanLoader.getNativeAd(new NativeAdLoader2.NativeAdListener2() {
                        @Override
                        public void onLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd) {
                            if (pendingListener != null) {
                                Logger.log(TAG, "onAdLoaded fb mOnAdLoaded = " + pendingListener);
                                pendingListener.onNativeAdLoaded(new NativeHolder("aan", nativeAd, nativePID.counter));
                                pendingListener = null;
                            } else {
                                aanAd = nativeAd;
                            }
                        }

                        @Override
                        public void onFailed() {
                            aanAd = null;
                        }
                    });
                } else if (nativePID.sdk.equals("axn")) {
                    if (axnLoader == null) {
                        axnLoader = new DfpAdvancedNativeLoader(context, nativePID.pid);
                    }
                    axnLoader.loadAd();
                    axnLoader.getNativeAd(new DfpAdvancedNativeLoader.NativeAdCallback() {
                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd) {
                            if (pendingListener != null) {
                                Logger.log(TAG, "onAdLoaded axn mOnAdLoaded = " + pendingListener);
                                pendingListener.onNativeAdLoaded(new NativeHolder("axn", nativeAd, nativePID.counter));
                                pendingListener = null;
                            } else {
                                axnAd = nativeAd;
                            }
                        }

                        @Override
                        public void onAdFailed() {
                            axnAd = null;
                        }
                    });
                } else if (nativePID.sdk.equals("admob") || nativePID.sdk.equals("adx")) {
                    Logger.log(TAG, "loadNative nativePID.pid = " + nativePID.pid);
                    if (admobNativeLoader == null) {
                        admobNativeLoader = new NativeExpressAdLoader(mContext.getApplicationContext(), nativePID.pid);
                    }
                    admobNativeLoader.loadAd(width, height);
                    admobNativeLoader.takeAdView(new NativeExpressAdLoader.AdLoadListener() {
                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.NativeExpressAdView nativeExpressAdView) {
                            Logger.log(TAG, "onAdLoaded am onAdLoaded = " + pendingListener);
                            if (pendingListener != null) {
                                pendingListener.onNativeAdLoaded(new NativeHolder(nativePID.sdk, nativeExpressAdView, nativePID.counter));
                            } else {
                                admobExpressAd = nativeExpressAdView;
                            }
                        }

                        @Override
                        public void onAdFailed() {
                            admobExpressAd = null;
                        }
                    });
                } else if (nativePID.sdk.equals("mopub")) {
                    Logger.log(TAG, "loadNative nativePID.pid = " + nativePID.pid);
                    if (mopubLoader == null) {
                        mopubLoader = new MoPubNativeAdLoader(context, nativePID.pid);
                    }
                    mopubLoader.loadAd();
                    mopubLoader.getNativeAd(new MoPubNativeAdLoader.MoPubNativeAdCallback() {
                        @Override
                        public void onAdLoaded(NativeAd moPubNative) {
                            pendingSdks.clear();
                            Logger.log(TAG, "onAdLoaded mopub onAdLoaded = " + pendingListener);
                            if (pendingListener != null) {
                                pendingListener.onNativeAdLoaded(new NativeHolder(nativePID.sdk, moPubNative, nativePID.counter));
                                pendingListener = null;
                            } else {
                                mopubAd = moPubNative;
                            }
                        }

                        @Override
                        public void onAdFailed() {
                            mopubAd = null;
                        }
                    });
                } else if (nativePID.sdk.equals("admob_banner")) {
                    Logger.log(TAG, "loadNative nativePID.pid = " + nativePID.pid);
                    if (admobBannerLoader == null) {
                        admobBannerLoader = new BannerAdLoader(mContext.getApplicationContext(), nativePID.pid);
                    }
                    admobBannerLoader.loadBanner(adSize);
                    admobBannerLoader.getBannerView(new BannerAdLoader.BannerAdListener() {
                        @Override
                        public void onLoaded(com.google.android.gms.ads.AdView bannerAdView) {
                            Logger.log(TAG, "onAdLoaded am onAdLoaded = " + pendingListener);
                            if (pendingListener != null) {
                                pendingListener.onNativeAdLoaded(new NativeHolder(nativePID.sdk, bannerAdView, nativePID.counter));
                            } else {
                                admobBannerAd = bannerAdView;
                            }
                        }

                        @Override
                        public void onFailed() {
                            admobBannerAd = null;
                        }
                    });
                } else if (nativePID.sdk.equals("adx_banner")) {
                    Logger.log(TAG, "loadNative nativePID.pid = " + nativePID.pid);
                    if (adxBannerLoader == null) {
                        adxBannerLoader = new AdmobBannerLoader(mContext.getApplicationContext(), nativePID.pid);
                    }
                    adxBannerLoader.loadAd(adSize);
                    adxBannerLoader.fetchAdView(new AdmobBannerLoader.BannerAdListener() {
                        @Override
                        public void onAdReady(com.google.android.gms.ads.AdView bannerAdView) {
                            Logger.log(TAG, "onAdLoaded am onAdLoaded = " + pendingListener);
                            if (pendingListener != null) {
                                pendingListener.onNativeAdLoaded(new NativeHolder(nativePID.sdk, bannerAdView, nativePID.counter));
                            } else {
                                adxBannerAd = bannerAdView;
                            }
                        }

                        @Override
                        public void onAdFailed() {
                            adxBannerAd = null;
                        }
                    });
                } else if (nativePID.sdk.equals("appnext")) {
                    Logger.log(TAG, "loadNative nativePID.pid = " + nativePID.pid);
                    if (appnextLoader == null) {
                        appnextLoader = new AppnextNativeLoader(mContext.getApplicationContext(), nativePID.pid);
                    }
                    appnextLoader.loadAd();
                    appnextLoader.getNativeAd(new AppnextNativeLoader.NativeAdLoadListener() {
                        @Override
                        public void onAdLoaded(com.appnext.nativeads.NativeAd appnextNativeAd) {
                            Logger.log(TAG, "onAdLoaded appnext onAdLoaded = " + pendingListener);
                            if (pendingListener != null) {
                                pendingListener.onNativeAdLoaded(new NativeHolder(nativePID.sdk, appnextNativeAd, nativePID.counter));
                                pendingListener = null;
                            } else {
                                appnextAd = appnextNativeAd;
                            }
                        }

                        @Override
                        public void onAdFailed() {
                            appnextAd = null;
                        }
                    });
                } else if (nativePID.sdk.equals("wemob")) {
                    Logger.log(TAG, "loadNative nativePID.pid = " + nativePID.pid);
                    if (wemobLoader == null) {
                        wemobLoader = new NativeAdLoader(mContext.getApplicationContext(), nativePID.pid);
                    }
                    wemobLoader.loadAd();
                    wemobLoader.getNativeAd(new NativeAdLoader.NativeAdListener2() {
                        @Override
                        public void onNativeAdLoaded(com.wemob.ads.NativeAd nativeAd) {
                            Logger.log(TAG, "onAdLoaded wemob onAdLoaded = " + pendingListener);
                            if (pendingListener != null) {
                                pendingListener.onNativeAdLoaded(new NativeHolder(nativePID.sdk, nativeAd, nativePID.counter));
                                pendingListener = null;
                            } else {
                                wemobAd = nativeAd;
                            }
                        }
                    });
                }
            }
        } else if (mNativeConfig.mode.equals("ran")) {
            // random mode loads no native ads here
        }
    }

    /**
     * True when at least one of the eight listed ad fields holds an ad. It does not touch the
     * counter or run the expiry check, so it can report ads that getNativeAd would then drop as
     * older than 30 minutes.
     */
    public boolean hasLoadedAd() {
        return fbAd != null || admobExpressAd != null || admobBannerAd != null || adxBannerAd != null
                || appnextAd != null || aanAd != null|| axnAd != null || wemobAd != null;
    }

    /**
     * Walks the config entries in order and returns the first stored ad whose sdk matches, setting
     * that field to null so the ad is handed out only once. When nothing matches, it leaves
     * listener waiting for the next loaded ad and returns fallbackAd. It returns null when there
     * is no config or the preferences were never opened.
     */
    public NativeHolder getNativeAd(NativeListener listener) {
        if (mNativeConfig == null) {
            return null;
        }
        // 1800000 ms is 30 minutes. For example, if the last loadAdWithFlag call was 40 minutes
        // ago, stored "fb", "appnext", "aan" and "wemob" ads are dropped before the walk, while
        // the other ad fields are kept.
        long duration = System.currentTimeMillis() - lastLoadTime;
        Logger.log(TAG, "getNative duration = " + duration);
        if (duration > 1800000) {
            fbAd = null;
            appnextAd = null;
            aanAd = null;
            wemobAd = null;
        }
        Logger.log(TAG, "getNative mContext = " + mContext);
        // Reopens the preferences through mContext. When neither a load, a prepare nor a show has
        // set them up, prefs is still null and the method returns.
        if (mContext != null) {
            prefs = mContext.getSharedPreferences("native_config_settings", Context.MODE_PRIVATE);
        }
        Logger.log(TAG, "getNative sp = " + prefs);
        if (prefs == null) {
            return null;
        }
        // increase count
        long lastCount = prefs.getLong(countKey, 0);
        prefs.edit().putLong(countKey, lastCount + 1).apply();

        // Only the three known modes search the stored ads. Any other mode skips straight to
        // leaving the listener waiting.
        if (mNativeConfig.mode.equals("seq") || mNativeConfig.mode.equals("con") || mNativeConfig.mode.equals("ran")) {
            int size = mNativeConfig.pids.size();
            Logger.log(TAG, "getNative mNativeConfig.pids.size() = " + size);
            for (int index = 0; index < size; index++) {
                final NativeConfig.NativePid nativePID = mNativeConfig.pids.get(index);
                if (nativePID.sdk.equals("fb") && !fbDisabled) {
                    Logger.log(TAG, "getNative fbNativeAd = " + fbAd);
                    if (fbAd != null) {
                        Logger.log(TAG, "getNative nativePID.sdk = " + nativePID.sdk);
                        NativeHolder nativeAd = new NativeHolder(nativePID.sdk, fbAd, nativePID.counter);
                        fbAd = null;
                        return nativeAd;
                    }
                } else if (nativePID.sdk.equals("aan")) {
                    Logger.log(TAG, "getNative mAdmobAdvNativeAd = " + aanAd);
                    if (aanAd != null) {
                        Logger.log(TAG, "getNative nativePID.sdk = " + nativePID.sdk);
                        NativeHolder nativeAd = new NativeHolder(nativePID.sdk, aanAd, nativePID.counter);
                        aanAd = null;
                        return nativeAd;
                    }
                } else if (nativePID.sdk.equals("axn")) {
                    Logger.log(TAG, "getNative mDfpAdvNativeAd = " + axnAd);
                    if (axnAd != null) {
                        Logger.log(TAG, "getNative nativePID.sdk = " + nativePID.sdk);
                        NativeHolder nativeAd = new NativeHolder(nativePID.sdk, axnAd, nativePID.counter);
                        axnAd = null;
                        return nativeAd;
                    }
                } else if (nativePID.sdk.equals("admob")) {
                    Logger.log(TAG, "getNative nativeExpressAdView = " + admobExpressAd);
                    if (admobExpressAd != null) {
                        Logger.log(TAG, "getNative nativePID.sdk = " + nativePID.sdk);
                        NativeHolder nativeAd = new NativeHolder(nativePID.sdk, admobExpressAd, nativePID.counter);
                        admobExpressAd = null;
                        return nativeAd;
                    }
                } else if (nativePID.sdk.equals("adx")) {
                    Logger.log(TAG, "getNative nativeExpressAdView = " + admobExpressAd);
                    if (admobExpressAd != null) {
                        Logger.log(TAG, "getNative nativePID.sdk = " + nativePID.sdk);
                        NativeHolder nativeAd = new NativeHolder(nativePID.sdk, admobExpressAd, nativePID.counter);
                        admobExpressAd = null;
                        return nativeAd;
                    }
                } else if (nativePID.sdk.equals("mopub")) {
                    Logger.log(TAG, "getNative moPubNative = " + mopubAd);
                    if (mopubAd != null) {
                        Logger.log(TAG, "getNative nativePID.sdk = " + nativePID.sdk);
                        NativeHolder nativeAd = new NativeHolder(nativePID.sdk, mopubAd, nativePID.counter);
                        mopubAd = null;
                        return nativeAd;
                    }
                } else if (nativePID.sdk.equals("admob_banner")) {
                    Logger.log(TAG, "getNative admob banner = " + admobBannerAd);
                    if (admobBannerAd != null) {
                        Logger.log(TAG, "getNative nativePID.sdk = " + nativePID.sdk);
                        NativeHolder nativeAd = new NativeHolder(nativePID.sdk, admobBannerAd, nativePID.counter);
                        admobBannerAd = null;
                        return nativeAd;
                    }
                } else if (nativePID.sdk.equals("adx_banner")) {
                    Logger.log(TAG, "getNative adx banner = " + adxBannerAd);
                    if (adxBannerAd != null) {
                        Logger.log(TAG, "getNative nativePID.sdk = " + nativePID.sdk);
                        NativeHolder nativeAd = new NativeHolder(nativePID.sdk, adxBannerAd, nativePID.counter);
                        adxBannerAd = null;
                        return nativeAd;
                    }
                } else if (nativePID.sdk.equals("appnext")) {
                    Logger.log(TAG, "getNative appnext native = " + appnextAd);
                    if (appnextAd != null) {
                        Logger.log(TAG, "getNative nativePID.sdk = " + nativePID.sdk);
                        NativeHolder nativeAd = new NativeHolder(nativePID.sdk, appnextAd, nativePID.counter);
                        appnextAd = null;
                        return nativeAd;
                    }
                } else if (nativePID.sdk.equals("wemob")) {
                    Logger.log(TAG, "getNative wemob native = " + wemobAd);
                    if (wemobAd != null) {
                        Logger.log(TAG, "getNative nativePID.sdk = " + nativePID.sdk);
                        NativeHolder nativeAd = new NativeHolder(nativePID.sdk, wemobAd, nativePID.counter);
                        wemobAd = null;
                        return nativeAd;
                    }
                }
            }
        }

        // The listener replaces any earlier one. It is reached only when the walk found nothing,
        // so a caller gets an ad either from the return value or later through the callback.
        pendingListener = listener;
        return fallbackAd;
    }

    /**
     * Returns the sdk key of the first config entry that has a stored ad. It does not consume the
     * ad, change the counter or apply the 30-minute expiry, so it reports what getNativeAd would
     * find before that call's expiry check runs. It returns null when there is no config or
     * nothing matches.
     */
    public String getNativeType() {
        if (mNativeConfig == null) {
            return null;
        }
        if (mNativeConfig.mode.equals("seq") || mNativeConfig.mode.equals("con") || mNativeConfig.mode.equals("ran")) {
            int size = mNativeConfig.pids.size();
            Logger.log(TAG, "getNativeType mNativeConfig.pids.size() = " + size);
            for (int index = 0; index < size; index++) {
                final NativeConfig.NativePid nativePID = mNativeConfig.pids.get(index);
                if (nativePID.sdk.equals("fb") && !fbDisabled) {
                    Logger.log(TAG, "getNativeType fbNativeAd = " + fbAd);
                    if (fbAd != null) {
                        return "fb";
                    }
                } else if (nativePID.sdk.equals("admob")) {
                    Logger.log(TAG, "getNativeType nativeExpressAdView = " + admobExpressAd);
                    if (admobExpressAd != null) {
                        return "admob";
                    }
                } else if (nativePID.sdk.equals("adx")) {
                    Logger.log(TAG, "getNativeType nativeExpressAdView = " + admobExpressAd);
                    if (admobExpressAd != null) {
                        return "adx";
                    }
                } else if (nativePID.sdk.equals("mopub")) {
                    Logger.log(TAG, "getNativeType moPubNative = " + mopubAd);
                    if (mopubAd != null) {
                        return "mopub";
                    }
                } else if (nativePID.sdk.equals("admob_banner")) {
                    Logger.log(TAG, "getNativeType admob banner = " + admobBannerAd);
                    if (admobBannerAd != null) {
                        return "admob_banner";
                    }
                } else if (nativePID.sdk.equals("adx_banner")) {
                    Logger.log(TAG, "getNativeType adx banner = " + adxBannerAd);
                    if (adxBannerAd != null) {
                        return "adx_banner";
                    }
                } else if (nativePID.sdk.equals("appnext")) {
                    Logger.log(TAG, "getNativeType appnext native = " + appnextAd);
                    if (appnextAd != null) {
                        return "appnext";
                    }
                } else if (nativePID.sdk.equals("aan")) {
                    Logger.log(TAG, "getNativeType admob advanced native = " + aanAd);
                    if (aanAd != null) {
                        return "aan";
                    }
                } else if (nativePID.sdk.equals("axn")) {
                    Logger.log(TAG, "getNativeType dfp advanced native = " + axnAd);
                    if (axnAd != null) {
                        return "axn";
                    }
                }
            }
        }

        return null;
    }

    /**
     * Set by setInterstitialCallback. It receives onAdLoaded from interstitial load listeners, and
     * onAdFailed when a shown interstitial is dismissed or closed.
     */
    private InterstitialCallback adConfirmBackAdCallback;
    /**
     * Weak reference, so storing the activity does not keep it alive. Only the mopub interstitial
     * loader receives it, and get() may return null once the activity has been collected.
     */
    private WeakReference<Activity> mActivity;

    /**
     * True when any interstitial loader created by loadInterstitials reports a loaded ad. The
     * shared "adm" loader counts only when the config lists "adm", because that loader is a
     * singleton and not owned by this instance.
     */
    public boolean hasAnyAdReady() {
        boolean hasInterReady = (fbInterLoader != null && fbInterLoader.isAdLoaded()) || (admobInterLoader != null && admobInterLoader.isLoaded())
                || (adxInterLoader != null && adxInterLoader.isLoaded()) || (appnextInterLoader != null && appnextInterLoader.isLoaded())
                || (applovinLoader != null && applovinLoader.isLoaded()) || (mopubInterLoader != null && mopubInterLoader.isAdLoaded())
                || (wemobInterLoader != null && wemobInterLoader.isAdLoaded()) || (altaLoader != null && altaLoader.isLoaded())
                || (dfpLoader != null && dfpLoader.isAdLoaded()) || (cldmLoader != null && cldmLoader.isAdLoaded())
                || (mNativeConfig != null && mNativeConfig.hasSdk("adm") && InterstitialLoader.getInstance().isAdReady());

        return hasInterReady;
    }

    /**
     * Prepares interstitials with "fb" entries enabled.
     */
    public void prepareInterstitial(final Context context) {
        prepareInterstitialWithFlag(context, false);
    }

    /**
     * skipFb true skips "fb" entries, as in loadAdInternal.
     */
    public void prepareInterstitialWithFlag(final Context context, final boolean skipFb) {
        // Records the "fb" skip flag, keeps a weak reference when the context is an activity, and
        // stores the application context for later preference and loader use.
        fbDisabled = skipFb;
        if (context instanceof Activity) {
            mActivity = new WeakReference<>((Activity) context);
        }
        mContext = context.getApplicationContext();

        // Drops these loaders so that loadInterstitials builds new ones with the pids of the
        // current config. Any load that was in flight on a dropped loader is no longer reachable
        // from here.
        adxInterLoader = null;
        admobInterLoader = null;
        fbInterLoader = null;
        appnextInterLoader = null;
        applovinLoader = null;
        mopubInterLoader = null;
        altaLoader = null;
        dfpLoader = null;
        cldmLoader = null;

        // Opened before loadInterstitials because that method reads prefs directly without
        // reopening them.
        prefs = context.getSharedPreferences("native_config_settings", Context.MODE_PRIVATE);

        loadInterstitials();
    }

    /**
     * Runs its steps in order: parse the config if missing, apply the 24-hour counter reset, draw
     * the random enable flag, stop when the flag is false or the counter has reached maxCount,
     * then start loads according to the mode.
     */
    private void loadInterstitials() {
        Logger.log(TAG, "loadInterstitial start");
        if (mNativeConfig == null) {
            init();
        }
        if (mNativeConfig == null) {
            return;
        }
        // This is the same per-slot 24-hour reset as in loadAdInternal.
        long lastCountReset = prefs.getLong("key_max_count_reset_" + slotId, 0);
        if (System.currentTimeMillis() - lastCountReset > 86400000) {
            // reset count
            prefs.edit()
                    .putLong(countKey, 0)
                    .putLong("key_max_count_reset_" + slotId, System.currentTimeMillis())
                    .apply();
        }
        // A new draw is stored on every prepare, so whether interstitials load is decided again
        // each time rather than once per install.
        refreshInterEnable();

        boolean enableInter = prefs.getBoolean(interKey, false);
        Logger.log(TAG, "loadInterstitial enableInter = " + enableInter);
        if (!enableInter) {
            return;
        }

        // check count
        long lastCount = prefs.getLong(countKey, 0);
        Logger.log(TAG, "loadInterstitial lastCount = " + lastCount + " mKeyCount " + countKey);
        if (lastCount >= mNativeConfig.maxCount) {
            Logger.log(TAG, "loadInterstitial > maxCount");
            return;
        }
        Logger.log(TAG, "loadInterstitial mNativeConfig.mode = " + mNativeConfig.mode);
        if (mNativeConfig.mode.equals("seq")) {
            // sequential mode loads no interstitials
        } else if (mNativeConfig.mode.equals("con")) {
            int size = mNativeConfig.pids.size();
            Logger.log(TAG, "loadInterstitial mNativeConfig.pids.size() = " + size);
            for (int index = 0; index < size; index++) {
                NativeConfig.NativePid item = mNativeConfig.pids.get(index);
                Logger.log(TAG, "loadInterstitial nativePID.sdk = " + item.sdk);
                Logger.log(TAG, "loadInterstitial nativePID.pid = " + item.pid);
                if (item.sdk.equals("fb") && !fbDisabled) {
                    if (fbInterLoader == null) {
                        fbInterLoader = new FbInterstitialLoader(mContext, item.pid);
                    }
                    fbInterLoader.loadAd();
                    StatisticManager.reportLoadBackFb(mContext, mNativeConfig.name);
                } else if (item.sdk.equals("admob")) {
                    if (admobInterLoader == null) {
                        admobInterLoader = new InterstitialAdLoader2(mContext, item.pid);
                    }
                    admobInterLoader.loadInterstitial();
                    StatisticManager.reportLoadBackAdmob(mContext, mNativeConfig.name);
                } else if (item.sdk.equals("adx")) {
                    if (adxInterLoader == null) {
                        adxInterLoader = new AdmobInterstitialLoader(mContext, item.pid);
                    }
                    adxInterLoader.loadAd();
                    StatisticManager.reportLoadBackAdx(mContext, mNativeConfig.name);
                } else if (item.sdk.equals("appnext") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (appnextInterLoader == null) {
                        appnextInterLoader = new AppNextInterstitialLoader(mContext, item.pid);
                    }
                    appnextInterLoader.loadAd();
                    StatisticManager.reportLoadIntAppnext(mContext, mNativeConfig.name);
                } else if (item.sdk.equals("applovin")) {
                    if (applovinLoader == null) {
                        applovinLoader = new ApplovinInterstitialLoader(mContext, item.pid);
                    }
                    applovinLoader.loadAd();
                    StatisticManager.reportLoadIntApplovin(mContext, mNativeConfig.name);
                } else if (item.sdk.equals("mopub")) {
                    if (mopubInterLoader == null) {
                        mopubInterLoader = new MoPubInterstitialLoader(mContext, item.pid);
                    }
                    // The mopub loader gets the stats name and, when one was recorded, the
                    // activity from the weak reference, both before loadAd starts.
                    mopubInterLoader.setStatsId(mNativeConfig.name);
                    if (mActivity != null) {
                        mopubInterLoader.setActivity(mActivity.get());
                    }
                    mopubInterLoader.loadAd();
                } else if (item.sdk.equals("wemob")) {
                    if (wemobInterLoader == null) {
                        wemobInterLoader = new InterstitialAdLoader(mContext, item.pid);
                    }
                    wemobInterLoader.loadAd();
                    StatisticManager.reportLoadBackWemob(mContext, mNativeConfig.name);
                } else if (item.sdk.equals("adm")) {
                    InterstitialLoader.getInstance().loadAd(new InterstitialLoader.InterstitialLoadListener() {
                        @Override
                        public void onLoaded() {
                            if (adConfirmBackAdCallback != null) {
                                adConfirmBackAdCallback.onAdLoaded();
                            }
                        }

                        @Override
                        public void onFailed(String errorMessage) {
                        }
                    });
                    StatisticManager.reportLoadIntAdm(mContext, mNativeConfig.name);
                } else if (item.sdk.equals("alta")) {
                    if (altaLoader == null) {
                        altaLoader = new AltaInterstitialLoader(mContext, item.pid);
                    }
                    altaLoader.loadAd();
                } else if (item.sdk.equals("dfp")) {
                    if (dfpLoader == null) {
                        dfpLoader = new DfpInterstitialLoader(mContext, item.pid);
                    }
                    dfpLoader.loadAd();
                } else if (item.sdk.equals("cldm")) {
                    if (cldmLoader == null) {
                        cldmLoader = new CloudInterstitialLoader(mContext, item.pid);
                    }
                    cldmLoader.loadAd();
                }
            }
        } else if (mNativeConfig.mode.equals("ran")) {
            int size = mNativeConfig.pids.size();
            int randomPlacement = AdUtils.randomIndex(size);
            Logger.log(TAG, "loadInterstitial... size:" + size + ", randomPlacement:" + randomPlacement);
            if (randomPlacement >= 0 && randomPlacement < size) {
                NativeConfig.NativePid item = mNativeConfig.pids.get(randomPlacement);
                Logger.log(TAG, "loadInterstitial nativePID.sdk = " + item.sdk);
                Logger.log(TAG, "loadInterstitial nativePID.pid = " + item.pid);
                if (item.sdk.equals("fb") && !fbDisabled) {
                    if (fbInterLoader == null) {
                        fbInterLoader = new FbInterstitialLoader(mContext, item.pid);
                    }
                    fbInterLoader.loadAd();
                    StatisticManager.reportLoadBackFb(mContext, mNativeConfig.name);
                } else if (item.sdk.equals("admob")) {
                    if (admobInterLoader == null) {
                        admobInterLoader = new InterstitialAdLoader2(mContext, item.pid);
                    }
                    admobInterLoader.loadInterstitial();
                    StatisticManager.reportLoadBackAdmob(mContext, mNativeConfig.name);
                } else if (item.sdk.equals("adx")) {
                    if (adxInterLoader == null) {
                        adxInterLoader = new AdmobInterstitialLoader(mContext, item.pid);
                    }
                    adxInterLoader.loadAd();
                    StatisticManager.reportLoadBackAdx(mContext, mNativeConfig.name);
                } else if (item.sdk.equals("appnext") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (appnextInterLoader == null) {
                        appnextInterLoader = new AppNextInterstitialLoader(mContext, item.pid);
                    }
                    appnextInterLoader.loadAd();
                    StatisticManager.reportLoadIntAppnext(mContext, mNativeConfig.name);
                } else if (item.sdk.equals("applovin")) {
                    if (applovinLoader == null) {
                        applovinLoader = new ApplovinInterstitialLoader(mContext, item.pid);
                    }
                    applovinLoader.loadAd();
                    StatisticManager.reportLoadIntApplovin(mContext, mNativeConfig.name);
                } else if (item.sdk.equals("mopub")) {
                    if (mopubInterLoader == null) {
                        mopubInterLoader = new MoPubInterstitialLoader(mContext, item.pid);
                    }
                    mopubInterLoader.setStatsId(mNativeConfig.name);
                    if (mActivity != null) {
                        mopubInterLoader.setActivity(mActivity.get());
                    }
                    mopubInterLoader.loadAd();
                } else if (item.sdk.equals("adm")) {
                    InterstitialLoader.getInstance().loadAd(new InterstitialLoader.InterstitialLoadListener() {
                        @Override
                        public void onLoaded() {
                            if (adConfirmBackAdCallback != null) {
                                adConfirmBackAdCallback.onAdLoaded();
                            }
                        }

                        @Override
                        public void onFailed(String errorMessage) {
                        }
                    });
                    StatisticManager.reportLoadIntAdm(mContext, mNativeConfig.name);
                } else if (item.sdk.equals("alta")) {
                    if (altaLoader == null) {
                        altaLoader = new AltaInterstitialLoader(mContext, item.pid);
                    }
                    altaLoader.loadAd();
                } else if (item.sdk.equals("dfp")) {
                    if (dfpLoader == null) {
                        dfpLoader = new DfpInterstitialLoader(mContext, item.pid);
                    }
                    dfpLoader.loadAd();
                } else if (item.sdk.equals("cldm")) {
                    if (cldmLoader == null) {
                        cldmLoader = new CloudInterstitialLoader(mContext, item.pid);
                    }
                    cldmLoader.loadAd();
                }
            }
        }
    }

    /**
     * Draws AdUtils.randomHit with the configured percent and stores the result under interKey,
     * replacing the previous draw. Nothing is stored when mContext is null, in which case the
     * earlier stored value, or the default false, decides in loadInterstitials.
     */
    private void refreshInterEnable() {
        if (mContext != null) {
            prefs = mContext.getSharedPreferences("native_config_settings", Context.MODE_PRIVATE);
            boolean enableInter = prefs.getBoolean(interKey, false);
            Logger.log(TAG, "checkInterEnable enableInter = " + enableInter);
            int percent = mNativeConfig.percent;
            Logger.log(TAG, "checkInterEnable percent = " + percent);
            boolean rnd = AdUtils.randomHit(percent);
            // This stores the result of AdUtils.randomHit for the configured percent.
            // loadInterstitials goes on only when it is true.
            prefs.edit().putBoolean(interKey, rnd).apply();
        }
    }

    /**
     * Walks the config entries in order and shows the first loaded interstitial, then returns.
     * Before checking each loader it attaches a listener that forwards load and dismiss events to
     * adConfirmBackAdCallback. "seq" mode shows nothing, and with no config or no preferences the
     * method returns at once.
     */
    public void showInterstitial() {
        if (mNativeConfig == null) {
            return;
        }
        if (mContext != null) {
            prefs = mContext.getSharedPreferences("native_config_settings", Context.MODE_PRIVATE);
        }
        if (prefs == null) {
            return;
        }
        if (mNativeConfig.mode.equals("seq")) {
            // sequential mode shows no interstitials
        } else if (mNativeConfig.mode.equals("con") || mNativeConfig.mode.equals("ran")) {
            int size = mNativeConfig.pids.size();
            Logger.log(TAG, "getInterstitial mNativeConfig.pids.size() = " + size);
            for (int index = 0; index < size; index++) {
                final NativeConfig.NativePid item = mNativeConfig.pids.get(index);
                if (item.sdk.equals("fb") && !fbDisabled) {
                    if (fbInterLoader != null) {
                        // The listener is attached whether or not an ad is loaded yet, so a load
                        // that finishes later still reports onAdLoaded to the callback. Dismissal
                        // is reported through onAdFailed.
                        fbInterLoader.setListener(new FbInterstitialLoader.FbInterstitialCallback() {
                            @Override
                            public void onLoaded() {
                                if (adConfirmBackAdCallback != null) {
                                    adConfirmBackAdCallback.onAdLoaded();
                                }
                            }

                            @Override
                            public void onDismissed() {
                                if (adConfirmBackAdCallback != null) {
                                    adConfirmBackAdCallback.onAdFailed();
                                }
                            }
                        });
                    }
                    if (fbInterLoader != null && fbInterLoader.isAdLoaded()) {
                        boolean interShow = fbInterLoader.showAd();
                        // The counter is read before checking the show result but written only
                        // when showAd returned true. For example, a count of 1 becomes 2, which
                        // then counts against maxCount for both natives and interstitials.
                        long lastCount = prefs.getLong(countKey, 0);
                        if (interShow) {
                            prefs.edit().putLong(countKey, lastCount + 1).apply();
                            // The show report needs a context. When mContext is null the counter
                            // still goes up, but no report is sent.
                            if (mContext != null) {
                                StatisticManager.reportShowBackFb(mContext, mNativeConfig.name);
                            }
                            return;
                        }
                    }
                } else if (item.sdk.equals("admob")) {
                    if (admobInterLoader != null) {
                        admobInterLoader.setListener(new InterstitialAdLoader2.InterstitialAdListener2() {
                            @Override
                            public void onLoaded() {
                                if (adConfirmBackAdCallback != null) {
                                    adConfirmBackAdCallback.onAdLoaded();
                                }
                            }

                            @Override
                            public void onClosed() {
                                if (adConfirmBackAdCallback != null) {
                                    adConfirmBackAdCallback.onAdFailed();
                                }
                            }
                        });
                    }
                    if (admobInterLoader != null && admobInterLoader.isLoaded()) {
                        boolean interShow = admobInterLoader.showIfLoaded();
                        long lastCount = prefs.getLong(countKey, 0);
                        if (interShow) {
                            prefs.edit().putLong(countKey, lastCount + 1).apply();
                            if (mContext != null) {
                                StatisticManager.reportShowBackAdmob(mContext, mNativeConfig.name);
                            }
                            return;
                        }
                    }
                } else if (item.sdk.equals("adx")) {
                    if (adxInterLoader != null) {
                        adxInterLoader.setListener(new AdmobInterstitialLoader.InterstitialLoadListener() {
                            @Override
                            public void onLoaded() {
                                Logger.log(TAG, "onInterstitialLoaded...");
                                if (adConfirmBackAdCallback != null) {
                                    adConfirmBackAdCallback.onAdLoaded();
                                }
                            }

                            @Override
                            public void onDismissed() {
                                if (adConfirmBackAdCallback != null) {
                                    adConfirmBackAdCallback.onAdFailed();
                                }
                            }
                        });
                    }
                    if (adxInterLoader != null && adxInterLoader.isLoaded()) {
                        boolean interShow = adxInterLoader.showAd();
                        long lastCount = prefs.getLong(countKey, 0);
                        if (interShow) {
                            prefs.edit().putLong(countKey, lastCount + 1).apply();
                            if (mContext != null) {
                                StatisticManager.reportShowBackAdx(mContext, mNativeConfig.name);
                            }
                            return;
                        }
                    }
                } else if (item.sdk.equals("appnext") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (appnextInterLoader != null) {
                        appnextInterLoader.setListener(new AppNextInterstitialLoader.AppNextListener() {
                            @Override
                            public void onLoaded() {
                                if (adConfirmBackAdCallback != null) {
                                    adConfirmBackAdCallback.onAdLoaded();
                                }
                            }

                            @Override
                            public void onDismissed() {
                                if (adConfirmBackAdCallback != null) {
                                    adConfirmBackAdCallback.onAdFailed();
                                }
                            }
                        });
                    }
                    if (appnextInterLoader != null && appnextInterLoader.isLoaded()) {
                        boolean interShow = appnextInterLoader.showAd();
                        long lastCount = prefs.getLong(countKey, 0);
                        if (interShow) {
                            prefs.edit().putLong(countKey, lastCount + 1).apply();
                            if (mContext != null) {
                                StatisticManager.reportShowIntAppnext(mContext, mNativeConfig.name);
                            }
                            return;
                        }
                    }
                } else if (item.sdk.equals("applovin")) {
                    if (applovinLoader != null) {
                        applovinLoader.setListener(new ApplovinInterstitialLoader.ApplovinAdListener() {
                            @Override
                            public void onLoaded() {
                                if (adConfirmBackAdCallback != null) {
                                    adConfirmBackAdCallback.onAdLoaded();
                                }
                            }

                            @Override
                            public void onDismissed() {
                                if (adConfirmBackAdCallback != null) {
                                    adConfirmBackAdCallback.onAdFailed();
                                }
                            }
                        });
                    }
                    if (applovinLoader != null && applovinLoader.isLoaded()) {
                        boolean interShow = applovinLoader.showAd();
                        long lastCount = prefs.getLong(countKey, 0);
                        if (interShow) {
                            prefs.edit().putLong(countKey, lastCount + 1).apply();
                            if (mContext != null) {
                                StatisticManager.reportShowIntApplovin(mContext, mNativeConfig.name);
                            }
                            return;
                        }
                    }
                } else if (item.sdk.equals("mopub")) {
                    if (mopubInterLoader != null) {
                        mopubInterLoader.setListener(new MoPubInterstitialLoader.MoPubInterstitialCallback() {
                            @Override
                            public void onAdLoaded() {
                                if (adConfirmBackAdCallback != null) {
                                    adConfirmBackAdCallback.onAdLoaded();
                                }
                            }

                            @Override
                            public void onAdShown() {
                            }

                            @Override
                            public void onAdDismissed() {
                                if (adConfirmBackAdCallback != null) {
                                    adConfirmBackAdCallback.onAdFailed();
                                }
                            }
                        });
                    }
                    // The mopub branch raises the counter on a successful show but sends no show
                    // report from here, and its onAdShown callback does nothing.
                    if (mopubInterLoader != null && mopubInterLoader.isAdLoaded()) {
                        boolean interShow = mopubInterLoader.showAd();
                        long lastCount = prefs.getLong(countKey, 0);
                        if (interShow) {
                            prefs.edit().putLong(countKey, lastCount + 1).apply();
                            return;
                        }
                    }
                } else if (item.sdk.equals("wemob")) {
                    // The wemob loader gets no listener here, so its load and dismiss events do
                    // not reach adConfirmBackAdCallback.
                    if (wemobInterLoader != null && wemobInterLoader.isAdLoaded()) {
                        boolean interShow = wemobInterLoader.showAd();
                        long lastCount = prefs.getLong(countKey, 0);
                        if (interShow) {
                            prefs.edit().putLong(countKey, lastCount + 1).apply();
                            if (mContext != null) {
                                StatisticManager.reportShowBackWemob(mContext, mNativeConfig.name);
                            }
                            return;
                        }
                    }
                } else if (item.sdk.equals("adm")) {
                    // "adm" shows through the shared singleton. A successful show is reported but
                    // does not raise the counter, and dismissal is forwarded to the callback as
                    // onAdFailed.
                    if (InterstitialLoader.getInstance().isAdReady()) {
                        boolean interShown = InterstitialLoader.getInstance().show(new InterstitialLoader.ShowListener() {
                            @Override
                            public void onShown() {

                            }

                            @Override
                            public void onDismissedListener() {
                                if (adConfirmBackAdCallback != null) {
                                    adConfirmBackAdCallback.onAdFailed();
                                }
                            }

                            @Override
                            public void onClicked() {

                            }
                        });
                        if (interShown) {
                            if (mContext != null) {
                                StatisticManager.reportShowIntAdm(mContext, mNativeConfig.name);
                            }
                            return;
                        }
                    }
                } else if (item.sdk.equals("alta")) {
                    if (altaLoader != null) {
                        altaLoader.setListener(new AltaInterstitialLoader.AltaAdListener() {
                            @Override
                            public void onLoaded() {
                                Logger.log(TAG, "onInterstitialLoaded...");
                                if (adConfirmBackAdCallback != null) {
                                    adConfirmBackAdCallback.onAdLoaded();
                                }
                            }

                            @Override
                            public void onDismissed() {
                                if (adConfirmBackAdCallback != null) {
                                    adConfirmBackAdCallback.onAdFailed();
                                }
                            }
                        });
                    }
                    if (altaLoader != null && altaLoader.isLoaded()) {
                        boolean interShow = altaLoader.showAd();
                        long lastCount = prefs.getLong(countKey, 0);
                        if (interShow) {
                            prefs.edit().putLong(countKey, lastCount + 1).apply();
                            return;
                        }
                    }
                } else if (item.sdk.equals("dfp")) {
                    if (dfpLoader != null) {
                        dfpLoader.setListener(new DfpInterstitialLoader.DfpInterstitialCallback() {
                            @Override
                            public void onLoaded() {
                                Logger.log(TAG, "onInterstitialLoaded...");
                                if (adConfirmBackAdCallback != null) {
                                    adConfirmBackAdCallback.onAdLoaded();
                                }
                            }

                            @Override
                            public void onDismissed() {
                                if (adConfirmBackAdCallback != null) {
                                    adConfirmBackAdCallback.onAdFailed();
                                }
                            }
                        });
                    }
                    if (dfpLoader != null && dfpLoader.isAdLoaded()) {
                        boolean interShow = dfpLoader.showAd();
                        long lastCount = prefs.getLong(countKey, 0);
                        if (interShow) {
                            prefs.edit().putLong(countKey, lastCount + 1).apply();
                            return;
                        }
                    }
                } else if (item.sdk.equals("cldm")) {
                    if (cldmLoader != null) {
                        cldmLoader.setListener(new CloudInterstitialLoader.InterstitialListener() {
                            @Override
                            public void onAdLoaded() {
                                Logger.log(TAG, "onInterstitialLoaded...");
                                if (adConfirmBackAdCallback != null) {
                                    adConfirmBackAdCallback.onAdLoaded();
                                }
                            }

                            @Override
                            public void onAdClosed() {
                                if (adConfirmBackAdCallback != null) {
                                    adConfirmBackAdCallback.onAdFailed();
                                }
                            }
                        });
                    }
                    if (cldmLoader != null && cldmLoader.isAdLoaded()) {
                        boolean interShow = cldmLoader.showAd();
                        long lastCount = prefs.getLong(countKey, 0);
                        if (interShow) {
                            prefs.edit().putLong(countKey, lastCount + 1).apply();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Storing the callback also triggers showInterstitial right away, so registering a callback is
     * what shows an already loaded interstitial. Passing null still attempts a show, but no events
     * are forwarded.
     */
    public void setInterstitialCallback(InterstitialCallback callback) {
        adConfirmBackAdCallback = callback;
        showInterstitial();
    }

    /**
     * Receives a native ad that finished loading after getNativeAd had returned without one.
     */
    public interface NativeListener {
        void onNativeAdLoaded(NativeHolder holder);
    }

    /**
     * onAdLoaded fires when an interstitial finishes loading. onAdFailed fires when a shown
     * interstitial is dismissed or closed, so callers treat it as the end of the interstitial.
     */
    public interface InterstitialCallback {
        void onAdLoaded();
        void onAdFailed();
    }
}
