/*
 * Splash screen that counts the launch and starts loading the splash native ad and an
 * interstitial. The content slides up over 1.2 s, after which the logo appears. The logo then
 * fades in from 1.2 s to 2.4 s, and the bubbles appear when it ends. A 3 s value animator starting
 * at 2.4 s serves only as a timer, so navigateNext runs about 5.4 s in. There it picks one guide,
 * or home plus an optional ad page, bumps the show count and finishes.
 */
package com.pribeno.optimizer.a.ui.act;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribeno.optimizer.app.ui.v.widgets.BubbleView;
import com.pribeno.optimizer.util.LocalRegionChecker;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;
import com.pribeno.utils.remoteconf.config.AutoBoostConfigure;

/**
 * 开屏页
 */
public class CVActivity extends BActivity{
    private TextView versionText;
    private BubbleView bubbleView;
    private LinearLayout contentLayout;
    private ImageView logoView;
    private ValueAnimator valueAnimator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427337);
        // Each launch counts as an app open towards the rate dialog.
        addAppOpenTimes();

        StatisticManager.reportAttributeResource(this, "app_icon");

        boolean isTargetRegion = LocalRegionChecker.isTargetRegion(this);
        // Starts the load early so navigateNext's hasLoadedAd check, and CVAActivity after it, may
        // find a ready ad.
        NativeModel.getInstanceById("splash_native").loadAdWithFlag(this, isTargetRegion);

        versionText = findViewById(2131296850);
        versionText.setText("1.3.9");
        bubbleView = findViewById(2131296761);
        contentLayout = findViewById(2131296329);

        logoView = findViewById(2131296760);

        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        // If there is no display, the Point stays at 0,0, so the slide starts at 0 and does not
        // move.
        if (defaultDisplay != null) {
            defaultDisplay.getSize(screenSize);
        }
        int screenHeight = screenSize.y;

        // Integer division: a height of 1920 starts the content 192 px lower, and 1925 also gives
        // 192.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(contentLayout, "translationY", screenHeight / 10, 0);
        translationAnimator.setDuration(1200l);
        translationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                logoView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        translationAnimator.start();

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(logoView, "alpha", 0.0f, 1.0f);
        alphaAnimator.setDuration(1200l);
        // Starts as the slide ends, so the logo, made visible at that moment, fades in from fully
        // transparent.
        alphaAnimator.setStartDelay(1200l);
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                bubbleView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        alphaAnimator.start();

        // Only used as a timer: leaves the splash screen when it ends.
        valueAnimator = ValueAnimator.ofFloat(50, 100);
        valueAnimator.setDuration(3000);
        // The delay equals both 1200 ms animations together, so the timer ends 5400 ms after they
        // start.
        valueAnimator.setStartDelay(2400);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                navigateNext();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        valueAnimator.start();

        // Released in navigateNext only on the path that opens the native ad page.
        NativeModel.getInstance(this, NativeModel.splashInterstitial).prepareInterstitialWithFlag(this, isTargetRegion);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early stops the timer without moving on; a cancel would still end it.
        valueAnimator.removeAllListeners();
        valueAnimator.cancel();
    }

    /**
     * The branches are checked in order and only the first match runs. Each guide needs the count
     * to be a multiple of 3: a count of 3 gives 3 % 3 == 0 and may show a guide, while 4 gives 1
     * and goes home.
     */
    private void navigateNext() {
        AppSettings appSettings = new AppSettings(this);
        int count = appSettings.getShowCount();
        // A guide may be offered on every third launch.
        boolean showDefaultHomeAlert = (count % 3) == 0;

        Logger.log("CVActivity", "count:" + count + ", showChange:" + showDefaultHomeAlert);
        // The auto-boost guide needs the remote switch on, and neither the guide nor fast boost
        // shown before; it is marked right after it starts, so it shows once.
        if (showDefaultHomeAlert && AutoBoostConfigure.getCurrentConfigure().enable
                && !appSettings.isAutoBoostGuided() && !appSettings.isFastBoostShown()) {
            Intent gotoDialog = new Intent(this, CombinedGuideActivity.class);
            startActivity(gotoDialog);
            appSettings.markAutoBoostGuided();
        } else if (showDefaultHomeAlert &&
                !appSettings.isChargeGuideShown()
                && ( (ConfContainerHolderSingleton.isChargeLockEnabled() && !appSettings.isChargeLockEnabled())
                    || ConfContainerHolderSingleton.isChargeMonitorFunctionEnable())
                && !appSettings.isChargeMonitorEnabled()
                ) {
            Intent gotoDialog = new Intent(this, CombinedGuideActivity.class);
            startActivity(gotoDialog);
            appSettings.markChargeGuideShown();
        } else if (showDefaultHomeAlert && appSettings.isNotificationCleanerAvailable()
                && !appSettings.isNotificationCleanShown()
                && !appSettings.isNotificationCleanGuided()) {
            Intent gotoDialog = new Intent(this, NCGActivity.class);
            startActivity(gotoDialog);
            appSettings.markNotificationCleanGuided();
        } else {
            // Home starts first and the ad page after it, so the ad sits on top and closing it
            // reveals home.
            Intent gotoHome = new Intent(this, HMActivity.class);
            startActivity(gotoHome);
            if (NativeModel.getInstanceById("splash_native").hasLoadedAd()) {
                Logger.log("CVActivity", "NativeModel POSITION_WELCOME_FULL_NATIVE loaded");
                Intent gotoAdPage = new Intent(this, CVAActivity.class);
                startActivity(gotoAdPage);
                NativeModel.release(this, NativeModel.splashInterstitial);
            }
        }

        // Incremented on every path, guide or home, so the next launch reads count + 1.
        appSettings.setShowCount(count + 1);
        // Finishing removes the splash, so back from the next screen does not return here.
        finish();
    }
}
