/*
 * Hosts SettingsFragment in a single container under a toolbar whose up arrow finishes the
 * activity.
 */
package com.pribeno.optimizer.a.ui.act;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.ui.fragment.SettingsFragment;

/**
 * Hosts the settings fragment under a toolbar with up navigation.
 */
public class SActivity extends BActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Guarded because getSupportActionBar can return null; without an action bar the title and
        // up arrow are skipped.
        if (actionBar != null) {
            actionBar.setTitle(R.string.settings);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // There is no savedInstanceState check, so on recreation the restored fragment is replaced
        // by a fresh SettingsFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                new SettingsFragment(), "SettingsFragment").commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
