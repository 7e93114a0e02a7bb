/*
 * Battery level screen that can show over the lock screen. show starts it in a new task without
 * animation, so a non-activity context can call it. onCreate shows the level from MemoryMonitor,
 * then follows BatteryInfoEvent. The ad comes from the lockScreenNative slot either at once, when
 * getNativeAd returns one, or later through the listener; showAd places it in both cases.
 * onDestroy unregisters, releases the slot and destroys the ad.
 */
package com.pribeno.optimizer.a.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.mod.MemoryMonitor;
import com.pribeno.optimizer.event.BatteryInfoEvent;
import com.pribeno.utils.ads.NativeHolder;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Charge lock: shown over the lock screen while charging (screen lock enabled). Shows the battery
 * level, kept current by BatteryInfoEvent, and the lock-screen native ad that the receivers
 * pre-load.
 */
public class CLActivity extends BActivity {

    private TextView levelText;
    private ViewGroup adContainer;
    private NativeHolder adInfo;

    public static void show(Context context) {
        Intent intent = new Intent(context, CLActivity.class);
        // Needed because callers may start it from a receiver or service context, which has no
        // task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the content view, so the window may show over the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_charge_lock);
        levelText = findViewById(R.id.charge_level);
        adContainer = findViewById(R.id.ad_container);
        findViewById(R.id.charge_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the screen; it does not unlock the keyguard itself.
                finish();
            }
        });

        // Shows a first value before any BatteryInfoEvent has arrived.
        showLevel(MemoryMonitor.getInstance().getBatteryLevel());
        EventBus.getDefault().register(this);

        // May return null when nothing is ready; the listener then fills adInfo later.
        adInfo = NativeModel.getInstance(this, NativeModel.lockScreenNative).getNativeAd(new NativeModel.NativeListener() {
            @Override
            public void onNativeAdLoaded(NativeHolder nativeHolder) {
                adInfo = nativeHolder;
                showAd();
            }
        });
        // Covers the case where getNativeAd already returned an ad.
        showAd();
    }

    private void showLevel(int level) {
        levelText.setText(getString(R.string.charge_lock_level, level));
    }

    /**
     * The lock-screen slot loads without "fb" (the receivers pass the flag), so its ads are the
     * ready-made views of the admob family.
     */
    private void showAd() {
        // Nothing is shown while there is no ad or the screen is closing; an ad that is not a View
        // is also left unshown.
        if (adInfo == null || isFinishing() || !(adInfo.ad instanceof View)) {
            return;
        }
        Logger.log("CLActivity", "lock ad loaded: " + adInfo.type);
        View adView = (View) adInfo.ad;
        // A view can have only one parent, so it is first detached from wherever it was placed
        // before.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Clears the container so a later ad replaces the earlier one instead of stacking on it.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryInfoEvent event) {
        // Whole-number percentage; e.g. level 45 of scale 50 gives 4500 / 50 = 90.
        showLevel(event.level * 100 / event.scale);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered only after super.onDestroy, then the slot is released and the held ad
        // destroyed.
        EventBus.getDefault().unregister(this);
        NativeModel.release(this, NativeModel.lockScreenNative);
        if (adInfo != null) {
            adInfo.destroy();
        }
    }
}
