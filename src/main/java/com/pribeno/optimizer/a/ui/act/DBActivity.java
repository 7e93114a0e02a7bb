/*
 * Runs the memory boost screen inside one fragment container: onCreate measures memory once and
 * shows BoostListFragment, and a BoostStateEvent arriving on EventBus swaps in
 * BoostAnimationFragment. The activity stays registered on EventBus from onCreate to onDestroy,
 * which also lets a RateUsEvent raise the rating dialog. Three NativeModel slots are loaded in
 * onCreate and the same three are released in onDestroy.
 */
package com.pribeno.optimizer.a.ui.act;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.mod.BoostManager;
import com.pribeno.optimizer.app.mod.mm.AppKiller;
import com.pribeno.optimizer.app.ui.fragment.BoostAnimationFragment;
import com.pribeno.optimizer.app.ui.fragment.BoostListFragment;
import com.pribeno.optimizer.event.BoostStateEvent;
import com.pribeno.optimizer.event.RateUsEvent;
import com.pribeno.optimizer.util.LocalRegionChecker;
import com.pribeno.optimizer.util.MemoryUsage;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Memory boost: the running-app list first, then, once the boost starts, its animation and the
 * result cards. When memory needs no boost the list goes straight to the result.
 */
public class DBActivity extends BActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.boost);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The entry_point extra is passed as given; a caller that sets none reports null.
        StatisticManager.reportEnterBoost(this, getIntent().getStringExtra("entry_point"));
        EventBus.getDefault().register(this);

        // The result cards and the interstitial shown on the way to them load while the list shows.
        NativeModel.getInstance(this, NativeModel.boostResultNative).loadAdWithSizeAndFlag(this,
                LocalRegionChecker.isTargetRegion(this), com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        NativeModel.getInstance(this, NativeModel.resultNative2).loadAdWithSize(this, com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        NativeModel.getInstance(this, NativeModel.boostInInterstitial).prepareInterstitial(this);

        // On recreation the fragment manager restores the fragment already shown, so the list is
        // only added, and memory only measured, on first creation.
        if (savedInstanceState == null) {
            int percent = MemoryUsage.usagePercent(AppKiller.MemoryInfoProvider.getMemoryInfo());
            // bestStatus is the inverse of needsBoost, so it is true below 60 percent or within 30
            // minutes of the last boost. For example, 72 percent with a boost ten minutes ago
            // gives true.
            boolean bestStatus = !BoostManager.getInstance().needsBoost(percent);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                    BoostListFragment.newInstance(bestStatus),
                    "BLFragment").commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops events reaching an activity that is being torn down.
        EventBus.getDefault().unregister(this);
        // Frees exactly the three slots loaded in onCreate.
        NativeModel.release(this, NativeModel.boostResultNative);
        NativeModel.release(this, NativeModel.resultNative2);
        NativeModel.release(this, NativeModel.boostInInterstitial);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The list has started the boost (or found nothing to do): the animation page takes its place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BoostStateEvent event) {
        Logger.debug("DBActivity", "onEvent--BoostStateEvent ---" + event.bestStatus);
        // commitAllowingStateLoss because the event can arrive after the state was saved, when
        // commit would throw IllegalStateException; the swap may then be lost if the activity is
        // restored from that state.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                BoostAnimationFragment.newInstance(event.bestStatus),
                "BAFragment").commitAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RateUsEvent event) {
        // Whether the dialog actually shows is decided by BActivity's showRateDialogIfNeeded.
        showRateDialogIfNeeded(this);
    }
}
