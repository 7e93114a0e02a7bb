/*
 * Shows a screen with a toolbar that has an up button and a WebView that loads the policy page
 * from a fixed remote address.
 */
package com.pribeno.optimizer.a.ui.act;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

public class PIActivity extends BActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427349);
        Toolbar toolbar = findViewById(2131296814);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The title and up arrow are set only when the support action bar exists.
        if (actionBar != null) {
            actionBar.setTitle(2131689830);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ((WebView) findViewById(2131296860)).loadUrl("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/superoptimizerpolicy.html?alt=media&token=YOUR_DOWNLOAD_TOKEN");
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
