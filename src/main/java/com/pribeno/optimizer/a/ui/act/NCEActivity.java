/*
 * Gates the notification cleaner on notification-listener access. The button sends the user to the
 * system's listener settings, and onResume checks whether this package is now an enabled listener.
 * Once it is, the cleaner is marked enabled, NCActivity opens with the same entry_point, and this
 * screen finishes so back does not land on it again.
 */
package com.pribeno.optimizer.a.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.pribeno.optimizer.settings.AppSettings;

import com.pribeno.optimizer.R;

/**
 * Enables the notification cleaner: asks for notification access, and once it is granted turns the
 * cleaner on and opens it.
 */
public class NCEActivity extends BActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_enable);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.notification_cleaner);

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is awaited here; the grant is noticed only when the screen resumes.
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first display, so if access was granted earlier this screen
        // forwards at once.
        if (NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {
            new AppSettings(this).setNotificationCleanerEnabled(true);
            Intent intent = new Intent(this, NCActivity.class);
            intent.putExtra("entry_point", getIntent().getStringExtra("entry_point"));
            startActivity(intent);
            finish();
        }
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
