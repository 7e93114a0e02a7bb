/*
 * Presents a single opt-in screen. Its enable button switches on auto boost, and also charge lock
 * and charge monitor when ConfContainerHolderSingleton reports them on, recording each choice
 * through StatisticManager. Both the enable and the close button start HMActivity and then finish
 * this activity, and back is swallowed, so a choice is the only way out. The underlined text opens
 * PIActivity on top without ending the guide. The entry is reported once at the end of every
 * onCreate.
 */
package com.pribeno.optimizer.a.ui.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

import com.pribeno.optimizer.R;

/**
 * The guide that the splash opens in place of home: it offers auto boost, and the charge lock and
 * monitor, then goes on to home.
 */
public class CombinedGuideActivity extends BActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setStatusBarColor exists only from Lollipop. It is set before super.onCreate and the
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.fb_guide_activity);

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Settings are written only here, on the enable path; nothing is stored until the
                // user taps.
                AppSettings settings = new AppSettings(CombinedGuideActivity.this);
                // The enable button turns on fast boost before leaving. The close button leaves
                // without changing it.
                settings.setAutoBoostEnabled(true);

                // The fixed label "EnableActivity" is the source passed with all three enable
                // reports from this screen.
                StatisticManager.reportEnableAutoBoost(view.getContext(), "EnableActivity");
                // The guide also offers the charge lock and monitor where remote config has them.
                if (ConfContainerHolderSingleton.isChargeLockEnabled()) {
                    StatisticManager.reportEnableSmartLock(view.getContext(), "EnableActivity");
                    settings.setChargeLockEnabled(true);
                }
                if (ConfContainerHolderSingleton.isChargeMonitorFunctionEnable()) {
                    StatisticManager.reportEnableChargeMonitor(view.getContext(), "EnableActivity");
                    settings.setChargeMonitorEnabled(true);
                }

                // Finishing after starting home removes the guide from the back stack, so back
                // from home does not reopen it.
                CombinedGuideActivity.this.startActivity(new Intent(CombinedGuideActivity.this, HMActivity.class));
                CombinedGuideActivity.this.finish();
            }
        });

        findViewById(R.id.guide_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the cancel is reported; no setting changes on this path.
                StatisticManager.reportCancelEnableAutoBoost(CombinedGuideActivity.this);

                CombinedGuideActivity.this.startActivity(new Intent(CombinedGuideActivity.this, HMActivity.class));
                CombinedGuideActivity.this.finish();
            }
        });


        TextView printView = findViewById(R.id.print_view);

        // The text comes from the layout. Wrapping it in a SpannableString lets one UnderlineSpan
        // cover it from index 0 to its length, with flags 0; empty text gives a zero-length span
        // and nothing visible.
        SpannableString content = new SpannableString(printView.getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        printView.setText(content);
        // Opens PIActivity without finishing, so returning from it comes back to this guide.
        printView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CombinedGuideActivity.this, PIActivity.class));
            }
        });

        // Runs on every onCreate, including one after a configuration change, since nothing checks
        // savedInstanceState.
        StatisticManager.reportEnterEnableAutoBoost(this);
    }

    /**
     * Left empty so back does nothing; the guide can only be left through its two buttons.
     */
    @Override
    public void onBackPressed() {
    }
}
