/*
 * Hosts the app's main screen, a three-page ViewPager of home, clean and storage fragments kept in
 * step with a bottom navigation bar, and runs the startup work around it. onCreate shows a pending
 * splash interstitial, registers for EventBus events until onDestroy, starts a service, builds the
 * pager and bar, restores the saved tab, and then runs ad loading, shortcut, permission-dialog and
 * intent-routing steps. The "intent_goto" extra is routed to a feature screen both here and in
 * onNewIntent. A consent check then reports each stage to statistics, and a user choice goes
 * through grantConsent or revokeConsent to stored prefs and the ad SDKs. Main-thread EventBus
 * handlers react to memory-usage, app-lock and color events.
 */
package com.pribeno.optimizer.a.ui.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.inner.util.AdsPrefs;
import com.appnext.base.Appnext;
import com.cloudtech.ads.core.CTService;
import com.cloudtech.ads.utils.HttpRequester;
import com.google.ads.consent.ConsentSdk;
import com.google.ads.consent.ConsentSpUtils;
import com.pribeno.lock.app.activities.LockDeleteSelfPasswordActivity;
import com.pribeno.lock.app.activities.LockMasterActivity;
import com.pribeno.lock.app.prefs.LockPrefs;
import com.pribeno.optimizer.a.svc.StayService;
import com.pribeno.optimizer.R;
import com.pribeno.optimizer.util.LocalRegionChecker;
import com.pribeno.optimizer.util.MemoryUsage;
import com.pribeno.optimizer.util.AppIconUtil;
import com.pribeno.optimizer.util.PermissionUtils;
import com.pribeno.optimizer.util.PowerBoostOverlay;
import com.pribeno.optimizer.app.mod.BoostManager;
import com.pribeno.optimizer.app.mod.ModuleEvents;
import com.pribeno.optimizer.app.ui.dialog.PermissionDialog;
import com.pribeno.optimizer.app.ui.fragment.CleanFragment;
import com.pribeno.optimizer.app.ui.fragment.HomeFragment;
import com.pribeno.optimizer.app.ui.fragment.StorageFragment;
import com.pribeno.optimizer.clean.ui.v.widgets.BottomNavigationBar;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.optimizer.event.ColorChangeEvent;
import com.pribeno.optimizer.event.AppLockEvent;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends BActivity, from which getRateDialog, dismissed in onDestroy, is inherited.
 */
public class HMActivity extends BActivity {

    /**
     * The pager and the bar drive each other: page changes reach the bar as a page-change
     * listener, and bar taps move the pager.
     */
    private ViewPager viewPager;
    private BottomNavigationBar bottomNavBar;

    /**
     * Kept as a field so the listener's onDialogLoaded can query and show the dialog on the same
     * instance that ran checkConsent.
     */
    private ConsentSdk consentSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the splash step left an interstitial ready, it is shown over the new screen and its
        // instance is released right after.
        if (NativeModel.getInstance(this, NativeModel.splashInterstitial).hasAnyAdReady()) {
            NativeModel.getInstance(this, NativeModel.splashInterstitial).showInterstitial();
            NativeModel.release(this, NativeModel.splashInterstitial);
        }
        // Pairs with unregister in onDestroy; the three @Subscribe handlers receive events only
        // between the two calls.
        EventBus.getDefault().register(this);
        StayService.start(this);
        // getInstance can return null, so both this call and the memory-usage handler check it
        // first.
        if (BoostManager.getInstance() != null) {
            BoostManager.getInstance().boost();
        }
        setContentView(R.layout.activity_main_lzx);
        final AdsPrefs adsPrefs = AdsPrefs.getInstance();
        adsPrefs.setEnabled(false);
        viewPager = findViewById(R.id.viewpager);
        AppSettings appSettings = new AppSettings(this);
        bottomNavBar = findViewById(R.id.bottom_navigation_bar);
        bottomNavBar.setVisibility(View.VISIBLE);
        // Each position gets a new fragment instance; FragmentPagerAdapter calls getItem only when
        // the fragment manager holds no fragment for that page, and getCount of 3 keeps positions
        // outside 0 to 2, which would return null, from being requested.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return HomeFragment.newInstance();
                } else if (position == 1) {
                    return CleanFragment.newInstance();
                } else if (position == 2) {
                    return StorageFragment.newInstance();
                }
                return null;
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        // With three pages and a limit of 3, every page stays alive once created, so switching
        // tabs does not tear fragments down.
        viewPager.setOffscreenPageLimit(3);
        // Three parallel arrays with one entry per tab in pager order; the boolean array sets a
        // flag only on the second tab, and only while the guide has not been marked shown.
        bottomNavBar.setItems(new int[]{2131558483, 2131558487, 2131558485},
                new int[]{2131558484, 2131558488, 2131558486},
                new boolean[]{false, !appSettings.isGuideShown(), false});
        viewPager.addOnPageChangeListener(bottomNavBar);
        // Attached only while the guide is unshown; selecting page 1 stores the guide as shown and
        // reselects that bar item with false as the second argument. The listener stays on for
        // this instance, so later visits to page 1 repeat this, while the next onCreate does not
        // attach it.
        if (!appSettings.isGuideShown()) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (position == 1) {
                        new AppSettings(HMActivity.this).setGuideShown(true);
                        bottomNavBar.selectItem(position, false);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        bottomNavBar.setOnItemSelectedListener(new BottomNavigationBar.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                viewPager.setCurrentItem(position, true);
            }
        });
        // Reads the index written by onSaveInstanceState under the same key; a missing key falls
        // back to 0, the home tab.
        if (savedInstanceState != null) {
            int tabIndex = savedInstanceState.getInt("selected_fragment_item", 0);
            bottomNavBar.setSelectedItem(tabIndex);
        }
        initAds();
        // Remote config can only switch the charge lock off here; an enabled config leaves the
        // stored setting as it is.
        if (!ConfContainerHolderSingleton.isChargeLockEnabled()) {
            appSettings.setChargeLockEnabled(false);
        }
        createShortcut();
        // The dialog appears on every onCreate while the stored status is 2 and usage stats access
        // is still missing, unless a recreated screen has it back already.
        if (appSettings.getPermissionStatus() == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // need to request usage permission
            if (!PermissionUtils.hasUsageStatsPermission(this)
                    && getSupportFragmentManager().findFragmentByTag("permission_dialog") == null) {
                PermissionDialog.newInstance(false, 3).show(getSupportFragmentManager(), "permission_dialog");
            }
        }
        // onNewIntent runs the same routing, so a target works whether the activity is created or
        // reused; a recreated screen has opened its target already.
        if (savedInstanceState == null) {
            openTargetFromIntent(getIntent());
        }



        //google consent
        String[] publisherIds = {"pub-0000000000000000"};
        StatisticManager.reportConsentSdkInitialized(this);
        consentSdk = new ConsentSdk.Builder(this, publisherIds,
                "https://privacy.example/policy.html")
                .build();
        StatisticManager.reportRequestLoadDialog(getApplicationContext());
        consentSdk.checkConsent(new ConsentSdk.ConsentListener() {
            @Override
            public void onFailed(String reason, String code) {
                super.onFailed(reason, code);
                // Code "1001" is counted as a dialog build error; any other code is reported as a
                // failed consent-info update.
                if (code.equals("1001")) {
                    Logger.debug("HMActivity", "DIALOG_BUILD_ERROR");
                    StatisticManager.reportDialogBuildError(getApplicationContext(), reason);
                } else {
                    Logger.debug("HMActivity", "INFO_UPDATE_ERROR");
                    StatisticManager.reportUpdateConsentInfoFailed(getApplicationContext(), reason);
                }
            }

            @Override
            public void onDialogClosed(String choice) {
                super.onDialogClosed(choice);
                // Shares the agreed and disagreed branches with onChoiceMade; only this callback
                // reports a close without a choice for any other string, and reportDialogClosed is
                // sent in every case.
                switch (choice) {
                    case "agreed":
                        Logger.debug("HMActivity", "onPersonalizedAgreed");
                        grantConsent();
                        StatisticManager.reportConsentAgreed(getApplicationContext());
                        break;
                    case "disagreed":
                        Logger.debug("HMActivity", "onPersonalizedDisAgreed");
                        revokeConsent();
                        StatisticManager.reportConsentDisAgreed(getApplicationContext());
                        break;
                    default:
                        Logger.debug("HMActivity", "onPersonalizedClosed");
                        StatisticManager.reportRequestCloseWithoutChoose(getApplicationContext());
                        break;
                }
                StatisticManager.reportDialogClosed(getApplicationContext());
            }

            @Override
            public void onChoiceMade(String choice) {
                super.onChoiceMade(choice);
                // Any value other than "agreed" or "disagreed" changes no consent state here, but
                // reportConsentChosen is still sent.
                switch (choice) {
                    case "agreed":
                        Logger.debug("HMActivity", "onPersonalizedAgreed");
                        grantConsent();
                        StatisticManager.reportConsentAgreed(getApplicationContext());
                        break;
                    case "disagreed":
                        Logger.debug("HMActivity", "onPersonalizedDisAgreed");
                        revokeConsent();
                        StatisticManager.reportConsentDisAgreed(getApplicationContext());
                        break;
                    default:
                        break;
                }
                StatisticManager.reportConsentChosen(getApplicationContext());
            }

            @Override
            public void onDialogLoaded() {
                super.onDialogLoaded();
                Logger.debug("HMActivity", "onDialogLoaded");
                // The dialog is shown only when the SDK holds no earlier user choice;
                // reportDialogLoaded is sent either way.
                if (!consentSdk.hasUserChoice()) {
                    consentSdk.showDialog();
                    StatisticManager.reportRequestShowDialog(getApplicationContext());
                }
                StatisticManager.reportDialogLoaded(getApplicationContext());
            }

            @Override
            public void onDialogOpened() {
                super.onDialogOpened();
                Logger.debug("HMActivity", "onDialogOpened");
                StatisticManager.reportDialogOpened(getApplicationContext());
            }

            @Override
            public void onLocationNotInEea() {
                super.onLocationNotInEea();
                Logger.debug("HMActivity", "isRequestLocationNotInEea");
                StatisticManager.reportRequestLocationNotInEea(getApplicationContext());
            }

            @Override
            public void onLocationInEea() {
                super.onLocationInEea();
                Logger.debug("HMActivity", "isRequestLocationInEea");
                StatisticManager.reportRequestLocationInEea(getApplicationContext());
            }
        });
    }

    /**
     * Stores consent status 0, marks consent as given in AppLovin, sets the Appnext "consent"
     * parameter to "true" and uploads a positive "GDPR" consent; both upload callbacks are empty,
     * so the upload result has no effect.
     */
    public void grantConsent() {
        ConsentSpUtils.saveConsentStatus(this, 0);
        com.applovin.sdk.AppLovinPrivacySettings.setHasUserConsent(true, getApplicationContext());
        Appnext.setParam("consent", "true");
        CTService.uploadConsent(this, true, "GDPR", new HttpRequester.Listener() {
            @Override
            public void onGetDataSucceed(byte[] bytes) {

            }

            @Override
            public void onGetDataFailed(String s) {
            }
        });
    }

    /**
     * Mirror of grantConsent with status 1, false and "false"; an agreed choice followed later by
     * a disagreed one leaves the last call's values in place.
     */
    public void revokeConsent() {
        ConsentSpUtils.saveConsentStatus(this, 1);
        com.applovin.sdk.AppLovinPrivacySettings.setHasUserConsent(false, getApplicationContext());
        Appnext.setParam("consent", "false");
        CTService.uploadConsent(this, false, "GDPR", new HttpRequester.Listener() {
            @Override
            public void onGetDataSucceed(byte[] bytes) {

            }

            @Override
            public void onGetDataFailed(String s) {
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so getIntent within this instance returns the latest intent
        // rather than the one that created the activity.
        setIntent(intent);
        openTargetFromIntent(intent);
    }

    /**
     * Reads "intent_goto"; a missing or empty value returns at once. Names are matched ignoring
     * case, so "clean" or "CLEAN" both retarget to CJActivity. The incoming intent itself is
     * retargeted with setClass and started, so its extras and flags reach the target screen.
     * PowerBoost and unknown names return before startActivity.
     */
    private void openTargetFromIntent(Intent intent) {
        String openComp = null;
        if (intent.hasExtra("intent_goto")) {
            openComp = intent.getStringExtra("intent_goto");
            Logger.info("HMActivity", "check go to:" + openComp);
        }
        if (TextUtils.isEmpty(openComp)) {
            return;
        }
        if (openComp.equalsIgnoreCase("Boost")) {
            intent.setClass(this, DBActivity.class);
        } else if (openComp.equalsIgnoreCase("Clean")) {
            intent.setClass(this, CJActivity.class);
        } else if (openComp.equalsIgnoreCase("Cooler")) {
            intent.setClass(this, CActivity.class);
        } else if (openComp.equalsIgnoreCase("BatterySaver")) {
            intent.setClass(this, BMActivity.class);
        } else if (openComp.equalsIgnoreCase("NotificationCleaner")) {
            // Picks NCActivity when the notification cleaner setting is on and NCEActivity
            // otherwise, so the same extra opens different screens depending on stored state.
            AppSettings settings = new AppSettings(this);
            if (settings.isNotificationCleanerEnabled()) {
                intent.setClass(this, NCActivity.class);
            } else {
                intent.setClass(this, NCEActivity.class);
            }
        } else if (openComp.equalsIgnoreCase("Setting")) {
            intent.setClass(this, SActivity.class);
        } else if (openComp.equalsIgnoreCase("PowerBoost")) {
            // The restart prompt's power boost runs in an overlay over this screen.
            new PowerBoostOverlay().boostRunningApps(this);
            return;
        } else {
            return;
        }
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ModuleEvents.ThemeChangedEvent event) {
        // Converts the event's memory info to a percentage and hands it to BoostManager when an
        // instance exists; nothing is stored on this activity.
        int usage = MemoryUsage.usagePercent(event.memoryInfo);
        if (BoostManager.getInstance() != null) {
            BoostManager.getInstance().updateUsage(usage);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Logger.info("HMActivity", "onDestroy");
        // Adds the shortcut again through AppIconUtil on destroy, as createShortcut also does on
        // every creation.
        AppIconUtil.addShortcut(getApplicationContext(), "HMActivity");
        // A dialog still showing when its activity is destroyed leaks its window, so any visible
        // rate dialog is dismissed here.
        AlertDialog dialog = getRateDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so the tab index is part of the saved state that onCreate reads
        // back.
        outState.putInt("selected_fragment_item", bottomNavBar.getSelectedItemIndex());
        super.onSaveInstanceState(outState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppLockEvent event) {
        Logger.info("HMActivity", "EnterAppLock: enterAppLock" + event);
        StatisticManager.reportCreatePassword("click_app_lock");
        // "is_lock" defaults to true, so with nothing stored the user is sent to
        // LockMasterActivity; once it is stored as false, LockDeleteSelfPasswordActivity opens
        // instead with the package and origin extras below.
        boolean firstLock = LockPrefs.getInstance().getBoolean("is_lock", true);
        if (firstLock) {
            openAppLock();
        } else {
            Intent intent = new Intent(this, LockDeleteSelfPasswordActivity.class);
            intent.putExtra("lock_package_name", "com.lzx.lock");
            intent.putExtra("lock_from", "lock_from_lock_main_activity");
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ColorChangeEvent event) {
        Logger.info("HMActivity", "changeColor"+ event.darkColor);
        // setStatusBarColor needs Lollipop and takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set; the status bar gets darkColor while the bar gets
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(event.darkColor);
            }
        }
        // bottomNavBar is assigned after EventBus registration in onCreate, so the check skips the
        // bar while it is still null.
        if(bottomNavBar != null) {
            bottomNavBar.setBackgroundColor(event.color);
        }
    }

    /**
     * The home list shows the "splash_native" ad; when home opens without the splash having
     * loaded one, it is loaded here.
     */
    private void initAds() {
        NativeModel homeNative = NativeModel.getInstanceById("splash_native");
        if (!homeNative.hasLoadedAd()) {
            homeNative.loadAdWithFlag(this, LocalRegionChecker.isTargetRegion(this));
        }
    }

    private void openAppLock() {
        Intent intent = new Intent(this, LockMasterActivity.class);
        startActivity(intent);
    }

    private void createShortcut() {
        AppSettings settings = new AppSettings(this);
        // Runs on every onCreate, but the launcher broadcasts go out only once:
        // setShortcutCreated(true) is saved before sending, so a broadcast the launcher ignores is
        // not retried later.
        if (settings.isBoostChargeEnabled() && !settings.isShortcutCreated()) {
            settings.setShortcutCreated(true);
            // The shortcut opens OTBActivity in a new task, clearing activities above an existing
            // instance and without a transition animation.
            Intent targetIntent = new Intent(this, OTBActivity.class);
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            targetIntent.setAction(Intent.ACTION_VIEW);
            // Remove any existing shortcut before installing it again
            Intent uninstallIntent = new Intent();
            uninstallIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);
            uninstallIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
            uninstallIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
            // "duplicate" set to false asks the launcher not to keep more than one copy of this
            // shortcut.
            uninstallIntent.putExtra("duplicate", false);
            sendBroadcast(uninstallIntent);

            Intent shortcutintent = new Intent();
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));

            Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
            shortcutintent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcutintent.putExtra("duplicate", false);
            Logger.info("HMActivity", "addShortcut");
            sendBroadcast(shortcutintent);
        }
        // Runs on every call, whatever the boost-charge and shortcut-created settings say.
        AppIconUtil.addShortcut(this, "HMActivity");
    }
}
