/*
 * Shows the boost result as a bottom sheet over an activity that has no content view of its own.
 * It snapshots the running apps from MemoryMonitorModule and shows them in a horizontal list,
 * along with the total memory freed and a count of apps killed. The close button, the countdown
 * end and the freed-memory button each dismiss the sheet and finish the activity; the last two
 * also open FBActivity. Any other dismissal finishes the activity through the dismiss listener.
 */
package com.pribeno.optimizer.a.ui.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pribeno.optimizer.app.mod.mm.RunningAppInfo;
import com.pribeno.optimizer.a.mod.mm.MemoryMonitorModule;
import com.pribeno.optimizer.ui.adapter.RunningAppAdapter;
import com.pribeno.optimizer.app.ui.v.widgets.CountDownCloseButton;
import com.pribeno.optimizer.util.FormatUtils;
import com.pribeno.utils.analytics.StatisticManager;

import java.util.ArrayList;
import java.util.List;

import com.pribeno.optimizer.R;

/**
 * For Booster Result Page.
 */
public class BDActivity extends BActivity {

    List<RunningAppInfo> runningApps;
    private BottomSheetDialog dialog;
    /**
     * Set by each of the three close paths. The close button and countdown handlers return early
     * once it is set, so they never act twice.
     */
    private boolean closed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);
        closed = false;
        runningApps = new ArrayList<>();
        // Copies the module's entries into a new list, so later adds or removals there do not
        // change what the adapter shows.
        runningApps.addAll(MemoryMonitorModule.instance.getRunningApps());
        dialog = new BottomSheetDialog(this);

        View view = LayoutInflater.from(this).inflate(R.layout.activity_booster_result, null);

        if (dialog != null) {
            dialog.setContentView(view);

            // A dismissal that comes from none of the buttons, such as swiping the sheet down or
            // pressing back, still finishes the activity unless it is already finishing.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (isFinishing()) {
                        return;
                    }
                    finish();
                }
            });
        }

        RecyclerView rv = view.findViewById(R.id.rv_app_list);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        TextView titleTv =  view.findViewById(R.id.tv_title);
        CountDownCloseButton countDownCloseButton = view.findViewById(R.id.btn_close);


        if (countDownCloseButton != null) {
            countDownCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (closed || isFinishing()) {
                        return;
                    }

                    // The close button only reports and finishes; unlike the other two paths it
                    // does not open the feedback screen.
                    StatisticManager.reportAutoBoostClose(v.getContext());
                    try {
                        // Dismissal errors are swallowed so that closed is still set and finish()
                        // still runs.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    closed = true;
                    finish();
                }
            });

            countDownCloseButton.setOnCountDownListener(new CountDownCloseButton.OnCountDownListener() {
                @Override
                public void onCountDownFinished() {
                    if (closed || isFinishing()) {
                        return;
                    }

                    // When the countdown runs out, the feedback screen is opened with "SkipOver"
                    // reported as the entry point.
                    openFeedbackActivity("SkipOver");
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    closed = true;
                    finish();
                }
            });
            countDownCloseButton.startCountDown();
        }

        SpannableStringBuilder sp = new SpannableStringBuilder();
        AppCompatTextView saveMemoryBtn = view.findViewById(R.id.tv_save_memory);
        int totalSize = 0;
        // Sums memorySize, which is multiplied by 1024L before formatting, so it is counted in
        // units of 1024 bytes. The long multiply stops int overflow: apps of 20480 and 10240 give
        // 30720 × 1024 = 31457280 bytes.
        for (RunningAppInfo runningAppInfo : runningApps) {
            totalSize += runningAppInfo.memorySize;
        }
        sp.append(getResources().getString(R.string.freed)).append(" ")
                .append(FormatUtils.formatBytes(totalSize * 1024L));
        saveMemoryBtn.setText(sp);
        saveMemoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()) {
                    return;
                }
                // Reported as "ButtonClick". closed is set before the sheet is dismissed so the
                // countdown cannot fire a second close.
                openFeedbackActivity("ButtonClick");
                closed = true;
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                }
                finish();
            }
        });

        if (dialog != null) {
            // Taps outside the sheet do not close it; only the buttons, the countdown or a swipe
            // do.
            dialog.setCanceledOnTouchOutside(false);
        }

        rv.setAdapter(new RunningAppAdapter(runningApps));
        // The sheet is shown only while the activity is not finishing. The adapter is set just
        // before this so the list is filled when the sheet appears.
        if (!isFinishing() && dialog != null) {
            dialog.show();
        }

        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(getApplicationContext(), R.style.bold_text);
        TextAppearanceSpan thinTextAppearanceSpan = new TextAppearanceSpan(getApplicationContext(), R.style
                .normal_thin_text);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // Builds the title as the count followed by the apps_killed text, with the count in bold
        // style and the label in thin style. For example, 5 apps gives a bold "5" followed by the
        // thin label.
        int countStart = spannableStringBuilder.length();
        spannableStringBuilder.append("" + runningApps.size());
        spannableStringBuilder.setSpan(textAppearanceSpan, countStart, spannableStringBuilder.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        int labelStart = spannableStringBuilder.length();
        spannableStringBuilder.append(getApplicationContext().getResources().getString(R.string
                .apps_killed));
        spannableStringBuilder.setSpan(thinTextAppearanceSpan, labelStart, spannableStringBuilder.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


        titleTv.setText(spannableStringBuilder);

        StatisticManager.reportAutoBoostShow(getApplicationContext());
    }

    /**
     * The given entry point goes only into the report. FBActivity always receives "BottomSheet" as
     * its extra and is started with NEW_TASK.
     */
    private void openFeedbackActivity(String entryPoint) {
        StatisticManager.reportAutoBoostClick(this, entryPoint);
        Intent intent = new Intent(this, FBActivity.class);
        intent.putExtra("entry_point", "BottomSheet");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The sheet is dismissed and dropped before super.onDestroy so it does not stay attached
        // to the destroyed activity.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        // 0, 0 turns off the exit animation.
        overridePendingTransition(0, 0);

        super.onDestroy();
    }

}
