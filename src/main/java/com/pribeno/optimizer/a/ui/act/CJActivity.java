/*
 * Sets up the action bar, reports the entry point, registers on the EventBus, and adds
 * CleanFragment only on a fresh start. A RateUsEvent posted while registered runs BActivity's rate
 * dialog check on the main thread.
 */
package com.pribeno.optimizer.a.ui.act;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.ui.fragment.CleanFragment;
import com.pribeno.optimizer.event.RateUsEvent;
import com.pribeno.utils.analytics.StatisticManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Junk clean screen: hosts CleanFragment.
 */
public class CJActivity extends BActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_junk);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.junk_clean);
        actionBar.setDisplayHomeAsUpEnabled(true);

        StatisticManager.reportEnterJunkClean(this, getIntent().getStringExtra("entry_point"));
        // Registered for the activity's whole life, until onDestroy, so events arrive even while
        // it is in the background.
        EventBus.getDefault().register(this);

        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                    CleanFragment.newInstance(), "CleanFragment").commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no event reaches an activity being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen like back.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * MAIN delivery runs the dialog check on the UI thread, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RateUsEvent event) {
        showRateDialogIfNeeded(this);
    }
}
