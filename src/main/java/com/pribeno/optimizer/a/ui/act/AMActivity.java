/*
 * Sets up a toolbar screen and reports the starting intent's "entry_point" extra to
 * StatisticManager. It then places a new AppManagerFragment in the container. Back and up both
 * finish the activity, and onDestroy releases the app manager native ad slot.
 */
package com.pribeno.optimizer.a.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.pribeno.optimizer.app.ui.fragment.AppManagerFragment;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;

import com.pribeno.optimizer.R;

/**
 * Hosts the apps manager fragment.
 */
public class AMActivity extends BActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Logger.debug("xxx", "AMActivity onCreate -- thread current id" + Thread.currentThread().getName());

        setContentView(R.layout.activity_apps_manager);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();

        // The report is sent only when the extra is present, so a launch without it records
        // nothing.
        if (intent != null && intent.hasExtra("entry_point")){
            String entryPoint = intent.getStringExtra("entry_point");
            StatisticManager.reportSetting(entryPoint);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.app_manager);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The fragment is added under the tag "AMFragment". A fresh AppManagerFragment replaces
        // the container's content on every onCreate, including after recreation.
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fr_container,
                new AppManagerFragment(),
                "AMFragment").commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        //respond to menu item selection
        if (id == android.R.id.home && !isFinishing()) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the app manager native ad kept by NativeModel once this screen is gone.
        NativeModel.release(this, NativeModel.appManagerNative);
    }

    @Override
    public void onBackPressed() {
        // Back finishes directly and skips the default back handling.
        finish();
    }
}
