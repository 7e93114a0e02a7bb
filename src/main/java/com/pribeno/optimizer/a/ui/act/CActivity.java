/*
 * Runs a cooling pass through coolHandler. onCreate shows the temperature, pre-loads two native ad
 * slots and starts a running-app scan. When the scan finishes, the handler stops every app found
 * and counts progress, and on completion showResult records the cool time and puts
 * CoolerResultAdapter on the list. onDestroy drops pending messages and releases the adapter.
 */
package com.pribeno.optimizer.a.ui.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.mod.AppSession;
import com.pribeno.optimizer.app.mod.mm.AppKiller;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.optimizer.ui.adapter.CoolerResultAdapter;
import com.pribeno.optimizer.util.LocalRegionChecker;
import com.pribeno.optimizer.util.TemperatureUtils;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;

/**
 * CPU cooler: shows the CPU temperature, stops the running apps that heat it, records the cool
 * time, then shows the cooler result cards under the header.
 */
public class CActivity extends BActivity {

    private static final String TAG = "CActivity";

    private View headerView;
    private TextView statusText;
    private RecyclerView recyclerView;
    private CoolerResultAdapter resultAdapter;
    /**
     * Taken from the last progress message; stays 0 if no app was stopped.
     */
    private int stoppedApps;

    /** AppKiller's messages: scan finished, one app stopped (arg2 = count), all stopped. */
    private final Handler coolHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AppKiller.MemoryInfoProvider.MSG_SCAN_FINISHED) {
                // Every scanned app is passed, with no selection, and this same handler receives
                // the progress and finished messages.
                AppKiller.MemoryInfoProvider.killSelectedApps(AppKiller.MemoryInfoProvider.getRunningApps(), this);
            } else if (msg.what == AppKiller.MemoryInfoProvider.MSG_BOOST_PROGRESS) {
                // Overwritten on each step, so the value of the last step is kept.
                stoppedApps = msg.arg2;
            } else if (msg.what == AppKiller.MemoryInfoProvider.MSG_BOOST_FINISHED) {
                showResult();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooler);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.card_cooler_title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        StatisticManager.reportEnterCooler(this, getIntent().getStringExtra("entry_point"));

        headerView = findViewById(R.id.cooler_header);
        statusText = findViewById(R.id.cooler_status);
        recyclerView = findViewById(R.id.cooler_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        TextView temperatureText = findViewById(R.id.cooler_temperature);
        // The temperature shown is the value AppSession holds at creation; it is not updated after
        // cooling.
        temperatureText.setText(TemperatureUtils.formatTemperature(this, AppSession.getInstance().getCpuTemperature(), false));

        // The result cards' ads load while the apps are stopped.
        NativeModel.getInstance(this, NativeModel.coolerResultNative).loadAdWithSizeAndFlag(this,
                LocalRegionChecker.isTargetRegion(this), com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        // The second result slot loads without the region flag.
        NativeModel.getInstance(this, NativeModel.resultNative2).loadAdWithSize(this, com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);

        // The scan starts last, after the views are bound, so the handler's messages find them.
        AppKiller.MemoryInfoProvider.startQuery(coolHandler);
    }

    private void showResult() {
        // Messages can still arrive after finish was called; the cool is then neither recorded nor
        // shown.
        if (isFinishing()) {
            return;
        }
        Logger.log(TAG, "cooled, apps stopped: " + stoppedApps);
        // Recorded only when the whole pass completes, not when the screen is left early.
        new AppSettings(this).recordCool();
        // The count fills the string's placeholder; e.g. 3 apps stopped gives the text with 3.
        statusText.setText(getString(R.string.cooler_cooled, stoppedApps));
        // The header moves into the list as its first card.
        resultAdapter = new CoolerResultAdapter(this, headerView, recyclerView);
        recyclerView.setAdapter(resultAdapter);
        StatisticManager.reportShowCoolerResult(this);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending message, so showResult cannot run after destroy.
        coolHandler.removeCallbacksAndMessages(null);
        if (resultAdapter != null) {
            // The adapter exists only if the result was shown.
            resultAdapter.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen like back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
