/*
 * Offers the notification cleaner between splash and home. "Try" opens HMActivity with extras
 * asking it to route on to the cleaner with entry point "Guide", and close opens plain HMActivity.
 * Each path finishes the guide.
 */
package com.pribeno.optimizer.a.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pribeno.optimizer.R;

/**
 * Notification-cleaner guide, shown by the splash instead of home. Both buttons lead on to home;
 * "Try" also opens the notification cleaner through home's routing.
 */
public class NCGActivity extends BActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_guide);

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NCGActivity.this, HMActivity.class);
                // These extra keys and values have to match what HMActivity reads for its routing.
                intent.putExtra("intent_goto", "NotificationCleaner");
                intent.putExtra("entry_point", "Guide");
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.guide_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(NCGActivity.this, HMActivity.class));
                finish();
            }
        });
    }

    /**
     * Empty so back cannot skip the choice.
     */
    @Override
    public void onBackPressed() {
    }
}
