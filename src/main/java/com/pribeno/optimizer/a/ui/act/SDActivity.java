/*
 * Shows a bottom sheet that lists the currently running apps in a horizontal row, with a count
 * summary, and then either closes or hands off to the battery saver screen. onCreate builds the
 * sheet and wires three exits: the close button, the close button's countdown, and the battery
 * saver button. The userClicked flag is shared by these handlers so that the countdown only opens
 * the battery saver if nobody tapped first. The sheet is shown before the running-app list is
 * read, and an empty list dismisses it at once. Dismissing the sheet in any way finishes the
 * activity.
 */
package com.pribeno.optimizer.a.ui.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.mod.RunningAppsRepository;
import com.pribeno.optimizer.app.mod.mm.RunningAppInfo;
import com.pribeno.optimizer.ui.adapter.RunningAppAdapter;
import com.pribeno.optimizer.app.ui.v.widgets.CountDownCloseButton;
import com.pribeno.utils.analytics.StatisticManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a bottom sheet with the running apps and offers to open the battery saver.
 */
public class SDActivity extends BActivity {

    private RecyclerView recyclerView;
    private TextView summaryText;
    private CountDownCloseButton closeButton;
    private AppCompatTextView batterySaverButton;
    private List<RunningAppInfo> runningApps = new ArrayList<>();

    private boolean userClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);

        // Cleared on each creation because the countdown callback reads it to decide whether to
        // open the battery saver automatically.
        userClicked = false;

        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View contentView = inflater.inflate(R.layout.layout_dialog_running_app, null);
        dialog.setContentView(contentView);
        // Dismissal by any route, including the back key, ends the activity, so the activity does
        // not stay behind without its sheet.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        recyclerView = contentView.findViewById(R.id.recycler_view);
        // The running apps are laid out as one horizontal row in normal (non-reversed) order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        summaryText = contentView.findViewById(R.id.summary_text);
        closeButton = contentView.findViewById(R.id.close_button);

        // Without a close button there is no countdown, so the battery saver is then only opened
        // by the battery saver button.
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the finishing check so that a countdown expiring after this tap
                    // still sees that the user acted.
                    userClicked = true;
                    if (isFinishing()) {
                        return;
                    }
                    // An exception thrown by dismiss is swallowed so that the close report and
                    // finish still run.
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    StatisticManager.reportSaverDialogClose(v.getContext());
                    finish();
                }
            });

            closeButton.setOnCountDownListener(new CountDownCloseButton.OnCountDownListener() {
                @Override
                public void onCountDownFinished() {
                    // The countdown auto-opens the saver only when neither button was tapped and
                    // the activity is still alive, and it reports "SkipOver" where a tap reports
                    // "ButtonClick".
                    if (!userClicked && !isFinishing()) {
                        StatisticManager.reportAutoSaverShow(SDActivity.this, "SkipOver");
                        openBatterySaver();
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                        finish();
                    }
                }
            });
            // The countdown starts before the running apps are read, so an empty list still
            // finishes the activity through the dismiss below.
            closeButton.startCountDown();
        }

        batterySaverButton = contentView.findViewById(R.id.battery_result);
        if (batterySaverButton != null) {
            batterySaverButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userClicked = true;
                    if (isFinishing()) {
                        return;
                    }
                    StatisticManager.reportAutoSaverShow(v.getContext(), "ButtonClick");
                    openBatterySaver();
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    finish();
                }
            });
        }

        // Touches outside the sheet do not close it, so it is closed only by the buttons, the
        // countdown, the back key or an empty list.
        dialog.setCanceledOnTouchOutside(false);
        if (isFinishing() || dialog == null) {
            //nothing to do
        } else {
            dialog.show();
        }

        // The sheet is already showing at this point; if no running apps are found, it is
        // dismissed and the activity finishes.
        runningApps.clear();
        runningApps.addAll(RunningAppsRepository.getRunningApps());
        if (runningApps.size() <= 0 || isFinishing()) {
            // When this runs, the dismiss listener and the finish call both end the activity.
            dialog.dismiss();
            finish();
            return;
        }

        if (batterySaverButton != null) {
            // The label is formatted from the saver name, the running-app count as text (for
            // example "5" for five apps) and an empty third argument.
            batterySaverButton.setText(getString(R.string.smart_battery_button_format, getString(R.string.battery_saver),
                    String.valueOf(runningApps.size()), ""));
        }

        // The summary takes its number from the repository's app count, not from the size of
        // runningApps, so the two figures can differ.
        updateSummary(RunningAppsRepository.getAppCount());
        recyclerView.setAdapter(new RunningAppAdapter(runningApps));
        StatisticManager.reportSaverDialogShow(getApplicationContext());
    }

    /**
     * The extras tell HMActivity which screen to open and where the request came from.
     * FLAG_ACTIVITY_SINGLE_TOP reuses an HMActivity that is already on top instead of stacking a
     * new one.
     */
    private void openBatterySaver() {
        Intent intent = new Intent(this, HMActivity.class);
        intent.putExtra("intent_goto", "BatterySaver");
        intent.putExtra("entry_point", "auto_battery_saver");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * When number is positive, builds three styled runs: opening text, the repository count in red
     * bold, and closing text. For example, a count of 3 gives start text, then "3", then end text.
     * When number is zero or negative, only the "looks great" text is shown. The red count is read
     * from the repository again rather than taken from number.
     */
    private void updateSummary(int number) {
        if (isFinishing()) {
            return;
        }
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(this,
                R.style.text_appearance_tail_message);

        if (number > 0) {
            TextAppearanceSpan spanWraper = new TextAppearanceSpan(this,
                    R.style.text_appearance_red_bold);
            // Each run takes its range from the length before and after the append, so a span
            // covers exactly that run's text.
            int start = spannable.length();
            spannable.append(getString(R.string.dialog_battery_info_start));
            spannable.setSpan(textAppearanceSpan, start, spannable.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            start = spannable.length();
            spannable.append(String.valueOf(RunningAppsRepository.getAppCount()));
            spannable.setSpan(spanWraper, start, spannable.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            start = spannable.length();
            spannable.append(getString(R.string.dialog_battery_info_end));
            // A span set again would move, so the end text takes a span of its own.
            spannable.setSpan(new TextAppearanceSpan(this, R.style.text_appearance_tail_message), start,
                    spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            int start = spannable.length();
            spannable.append(getString(R.string.phone_looks_great));
            spannable.setSpan(textAppearanceSpan, start, spannable.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (summaryText != null) {
            summaryText.setText(spannable);
        }
    }

    @Override
    protected void onDestroy() {
        // Passing 0 for both animations means the activity closes without a transition animation.
        overridePendingTransition(0, 0);
        super.onDestroy();
    }
}
