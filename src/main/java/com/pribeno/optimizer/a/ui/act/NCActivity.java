/*
 * Lists the notifications that NotificationCleanerService reports, one package-name row each,
 * under a count line, and lets the clean button clear them all. showNotifications rebuilds the
 * count and rows from scratch, so it serves both the first display and the refresh after cleaning.
 * The notification-cleaner native ad is requested in onCreate, and showAd places it whether it
 * comes back at once or later through the listener. Opening the screen marks the cleaner as shown
 * in AppSettings.
 */
package com.pribeno.optimizer.a.ui.act;

import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribeno.optimizer.a.svc.NotificationCleanerService;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.ads.NativeHolder;
import com.pribeno.utils.ads.NativeModel;

import java.util.List;

import com.pribeno.optimizer.R;

/**
 * The notification cleaner: lists the notifications that the listener service holds and clears
 * them, then shows the notification-cleaner ad.
 */
public class NCActivity extends BActivity {

    /**
     * Kept as fields so showNotifications can refresh them after a clean without looking them up
     * again.
     */
    private TextView countText;
    private ViewGroup listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_cleaner);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.notification_cleaner);
        new AppSettings(this).setNotificationCleanShown(true);

        countText = findViewById(R.id.tv_count);
        listView = findViewById(R.id.notification_list);
        Button cleanButton = findViewById(R.id.btn);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: the list is cleared, then re-read so the count shows what is
                // left, and only then is the ad shown.
                NotificationCleanerService.cleanAll();
                showNotifications();
                // showAd is called with what getNativeAd returns and again from the listener when
                // an ad loads; a null return is ignored by showAd.
                showAd(NativeModel.getInstance(NCActivity.this, NativeModel.notificationCleanerNative).getNativeAd(
                        new NativeModel.NativeListener() {
                            @Override
                            public void onNativeAdLoaded(NativeHolder ad) {
                                showAd(ad);
                            }
                        }));
            }
        });
        // Loading starts in onCreate, ahead of any clean, so the slot may already hold an ad when
        // the button is tapped.
        NativeModel.getInstance(this, NativeModel.notificationCleanerNative).loadAdInternal(this, 320, 250, false);
        showNotifications();
    }

    private void showNotifications() {
        List<StatusBarNotification> notifications = NotificationCleanerService.getNotifications();
        countText.setText(getString(R.string.notification_count, notifications.size()));
        // Rows are removed first so a refresh does not append to the old list; an empty list
        // leaves the container empty with a count of zero.
        listView.removeAllViews();
        for (StatusBarNotification notification : notifications) {
            TextView row = new TextView(this);
            // Only the package name is shown, so two notifications from the same app give two
            // identical rows.
            row.setText(notification.getPackageName());
            listView.addView(row);
        }
    }

    /** Ads that are views (the admob and adx kinds) go into the ad container. */
    private void showAd(NativeHolder ad) {
        if (ad != null && ad.ad instanceof View) {
            ViewGroup adContainer = findViewById(R.id.ad_container);
            // Clearing first keeps a second call, from the listener after an immediate one, from
            // stacking two ads.
            adContainer.removeAllViews();
            adContainer.addView((View) ad.ad);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the slot loaded in onCreate.
        NativeModel.release(this, NativeModel.notificationCleanerNative);
    }
}
