/*
 * Battery screen. It registers with EventBus in onCreate and unregisters in onDestroy. It picks a
 * fragment from the launch intent and the last save time, and preloads native and interstitial ads
 * through NativeModel. An "auto_battery_saver" entry goes straight to BatterySaverFragment; any
 * other entry gets BatteryUsageFragment, told whether a save is due. An OptimizeFinishedEvent
 * swaps in BatterySaverFragment, and a RateUsEvent may open BActivity's rate dialog.
 */
package com.pribeno.optimizer.a.ui.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;

import com.pribeno.optimizer.app.ui.fragment.BatterySaverFragment;
import com.pribeno.optimizer.app.ui.fragment.BatteryUsageFragment;
import com.pribeno.optimizer.util.LocalRegionChecker;
import com.pribeno.optimizer.event.OptimizeFinishedEvent;
import com.pribeno.optimizer.event.RateUsEvent;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.pribeno.optimizer.R;

/**
 * Battery monitor
 */
public class BMActivity extends BActivity {

    private Toolbar toolbar;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the newest intent. onCreate does not run again, so the
        // fragment choice is not redone.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        EventBus.getDefault().register(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setTitle(R.string.battery);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        AppSettings appSettings = new AppSettings(this);
        long lastSaveTime = appSettings.getLastBatterySaveTime();
        boolean autoEntry = false;
        // True when no save is recorded (0) or more than 15 minutes (900000 ms) have passed. A
        // save 10 minutes ago gives false, and one 20 minutes ago gives true.
        boolean enterSaver = (lastSaveTime == 0
                || (System.currentTimeMillis() - lastSaveTime) > 15 * 60 * 1000);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            String entryPoint = intent.getStringExtra("entry_point");
            // A recreated screen has reported its entry and counted its save already.
            if (savedInstanceState == null) {
                StatisticManager.reportEnterSaver(this, entryPoint);
            }
            // Only the exact "auto_battery_saver" entry counts as an automatic entry.
            if(entryPoint.equals("auto_battery_saver")) {
                autoEntry = true;
            }
        }

        if (autoEntry) {
            if (savedInstanceState == null) {
                // On a fresh start, stores the current time as the last save and adds one to the
                // saver entry count.
                appSettings.saveBatterySaveTime();
                int enterSaverTimes = appSettings.getBatterySaveTimes();
                appSettings.setBatterySaveTimes(enterSaverTimes + 1);
            }

            BatterySaverFragment fragment = BatterySaverFragment.newInstance();
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.fragment_container,
                    fragment,
                    "BOFragment").commit();
        } else {
            BatteryUsageFragment fragment = BatteryUsageFragment.newInstance(enterSaver);
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.fragment_container,
                    fragment,
                    "BAFragment").commit();
        }

        // Colours the status bar on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (window != null) {
                window.setStatusBarColor(getResources().getColor(R.color.color_1E80FC));
            }
        }

        // The region result is passed as the flag only to the saver result native load and the
        // back interstitial preparation. The other two loads take no flag.
        boolean isCN = LocalRegionChecker.isTargetRegion(this);
        NativeModel saverResultNative = NativeModel.getInstance(this,
                NativeModel.saverResultNative);
        saverResultNative.loadAdWithSizeAndFlag(this, isCN, com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        NativeModel resultNative2 = NativeModel.getInstance(this,
                NativeModel.resultNative2);
        resultNative2.loadAdWithSize(this, com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);

        NativeModel backInterstitial = NativeModel.getInstance(this, NativeModel.saverBackInterstitial);
        backInterstitial.prepareInterstitialWithFlag(this, isCN);

        NativeModel saverInInterstitial = NativeModel.getInstance(this, NativeModel.saverInInterstitial);
        saverInInterstitial.prepareInterstitial(this);
    }

    @Override
    public void onBackPressed() {
        boolean adReady = NativeModel.getInstance(this, NativeModel.saverBackInterstitial).hasAnyAdReady();
        // The interstitial is shown only if one is ready. The default back handling runs either
        // way.
        if (adReady) {
            NativeModel.getInstance(this, NativeModel.saverBackInterstitial).showInterstitial();
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register() call in onCreate.
        EventBus.getDefault().unregister(this);
        NativeModel.release(this, NativeModel.saverResultNative);
        NativeModel.release(this, NativeModel.resultNative2);
        NativeModel.release(this, NativeModel.saverBackInterstitial);
        NativeModel.release(this, NativeModel.saverInInterstitial);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        //respond to menu item selection
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OptimizeFinishedEvent event) {
        Logger.debug("BMActivity", "onEvent--BatterySaverEvent ---" + event);
        BatterySaverFragment fragment = BatterySaverFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fragment_container,
                fragment,
                "BOFragment").commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RateUsEvent event) {
        Logger.debug("BMActivity", "ShowRateUs()...");
        // Goes through BActivity's attribution, country, flag and counter checks before any dialog
        // appears.
        showRateDialogIfNeeded(this);
    }

}
