/*
 * Runs a scan screen that collects running apps, then shows a four-column grid of those apps
 * ranked by score, letting the user pick apps to optimize. Scan messages reach UsageHandler
 * through AppKiller.MemoryInfoProvider, but only when optimization was requested, and they fill
 * runningAppsByPackage. A BatteryStatsUpdateEvent from the bus filters MemoryMonitor's score items
 * down to those packages and sets dataReady. A delayed message sets analyzeRequested six seconds
 * after the view is created. The grid appears only once both flags are set, whichever comes last.
 * When optimization is not needed or no apps qualify, the optimize state is reset and
 * OptimizeFinishedEvent is posted instead.
 */
package com.pribeno.optimizer.app.ui.fragment;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.mod.MemoryMonitor;
import com.pribeno.optimizer.app.mod.RunningAppsRepository;
import com.pribeno.optimizer.app.mod.ScoreItem;
import com.pribeno.optimizer.app.mod.mm.AppKiller;
import com.pribeno.optimizer.app.mod.mm.RunningAppInfo;
import com.pribeno.optimizer.ui.adapter.SelectableItemAdapter;
import com.pribeno.optimizer.app.ui.v.widgets.ScanningAnimatorView;
import com.pribeno.optimizer.util.BatterySaverUtil;
import com.pribeno.optimizer.event.BatteryStatsUpdateEvent;
import com.pribeno.optimizer.event.OptimizeFinishedEvent;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.AdUtils;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BatteryUsageFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the fragment through a WeakReference, so a queued message, such as the six-second
     * delay, does not keep a destroyed fragment alive. Messages arriving after it is collected are
     * dropped.
     */
    private static final class UsageHandler extends Handler {
        private WeakReference<BatteryUsageFragment> fragmentRef;

        public UsageHandler(BatteryUsageFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BatteryUsageFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case AppKiller.MemoryInfoProvider.MSG_SCAN_STARTED:
                    Logger.log(Tag, "MSG_ON_GET_STARTED");
                    // A new scan starts from an empty map, so apps from an earlier scan do not mix
                    // into the results.
                    fragment.clearApps();
                    break;
                case AppKiller.MemoryInfoProvider.MSG_SCAN_APP:
                    Logger.log(Tag, "MSG_ON_GET_APP");
                    fragment.addRunningApp((RunningAppInfo) msg.obj);
                    break;
                case AppKiller.MemoryInfoProvider.MSG_SCAN_FINISHED:
                    Logger.log(Tag, "MSG_ON_GET_FINISHED");
                    // The end of a scan only asks MemoryMonitor to refresh; the list is built
                    // later in onEvent(BatteryStatsUpdateEvent).
                    fragment.onScanFinished();
                    break;
                case MSG_ANALYZE_DELAY_REACHED:
                    Logger.log(Tag, "MSG_ANALYZE_DELAY_REACHED");
                    fragment.onAnalyzeDelayed();
                    break;
            }
        }
    }

    private static final String Tag = "BAFragment";
    private static final String KEY_NEED_DO_OPTIMIZE = "need_do_optimize";
    /**
     * Local message code, handled in the same switch as the scan codes.
     */
    private static final int MSG_ANALYZE_DELAY_REACHED = 1000;

    private View loadingView;
    private TextView summaryText;
    private TextView selectionText;
    private RecyclerView appList;
    private AppCompatTextView cleanButton;
    private ScanningAnimatorView scanView;

    private UsageHandler handler;
    /**
     * Keyed by package name; it filters score items to running apps and maps the user's selection
     * back to RunningAppInfo objects.
     */
    private HashMap<String, RunningAppInfo> runningAppsByPackage = new HashMap<>();
    private List<ScoreItem> usageList = new ArrayList<>();
    private boolean needOptimize;
    /**
     * dataReady and analyzeRequested are the two conditions updateUsageList waits for; both are
     * reset whenever the view is created.
     */
    private boolean dataReady = false;
    private boolean analyzeRequested = false;

    private SelectableItemAdapter appAdapter;

    public BatteryUsageFragment() {

    }

    /**
     * Stores the flag in the arguments Bundle, which onCreateView reads, so the fragment is
     * expected to be made here.
     */
    public static BatteryUsageFragment newInstance(boolean needOptimize) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_NEED_DO_OPTIMIZE, needOptimize);
        BatteryUsageFragment fragment = new BatteryUsageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (v == cleanButton) {
            // Each selected ScoreItem is mapped back to its running app by package name before
            // saving.
            List<ScoreItem> selected = appAdapter.getSelectedItems();
            List<RunningAppInfo> realSelected = new ArrayList<>();
            for (ScoreItem item : selected) {
                realSelected.add(runningAppsByPackage.get(item.getPackageName()));
            }

            RunningAppsRepository.saveSelectedApps(realSelected);
            // The optimize status is the sum of the selected items' angles, as computed by
            // BatterySaverUtil.
            RunningAppsRepository.setOptimizeStatus(BatterySaverUtil.calcAngleSum(selected));

            EventBus.getDefault().post(new OptimizeFinishedEvent());

            // The settings and the report need a context, so they are skipped once the fragment is
            // detached; the event above is still posted.
            if(getContext()!=null){
                StatisticManager.reportClickSaverButton(getActivity(),false);
                new AppSettings(getContext()).saveBatterySaveTime();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // getArguments is non-null only when the fragment was built through newInstance.
        needOptimize = getArguments().getBoolean(KEY_NEED_DO_OPTIMIZE);

        final View root = inflater.inflate(R.layout.layout_battery_usage, container, false);
        loadingView = root.findViewById(R.id.app_loading);

        cleanButton = root.findViewById(R.id.mm_clean);
        cleanButton.setOnClickListener(this);

        summaryText = root.findViewById(R.id.mm_summary);
        selectionText = root.findViewById(R.id.ps_note);

        appList = root.findViewById(R.id.mm_list);

        // Four columns; the decoration below hard-codes the same count in col, and both must
        // change together.
        GridLayoutManager lm = new GridLayoutManager(getContext(), 4);
        appList.setLayoutManager(lm);
        appList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int offset = getResources().getDimensionPixelSize(R.dimen.ps_icon_margin);

                int pos = parent.getChildAdapterPosition(view);
                int totalCount = parent.getAdapter().getItemCount();
                int top;
                // The first item gets double the top spacing; every other item gets one offset.
                if (pos == 0) {
                    top = offset * 2;
                } else {
                    top = offset;
                }
                outRect.top = top;

                int col = 4;
                // Example: with 10 items rowsCount = ceil(10/4) = 3; position 8 gives row
                // ceil(9/4) = 3, so it is in the last row and gets 60dp plus two offsets below it,
                // while position 3 gives row 1 and gets one offset.
                int rowsCount = (int) Math.ceil(totalCount / (float) col);
                int row = (int) Math.ceil((pos + 1) / (float) col);

                int bottom;
                if (row == rowsCount) {
                    bottom = AdUtils.dpToPx(getContext(), 60.0F) + offset * 2;
                } else {
                    bottom = offset;
                }
                outRect.bottom = bottom;
                outRect.left = outRect.right = offset * 2;
            }
        });
        scanView = root.findViewById(R.id.scan_view);

        handler = new UsageHandler(this);
        // Without this registration no scan messages arrive, so only the delayed message drives
        // the flow.
        if (needOptimize) {
            AppKiller.MemoryInfoProvider.register(handler);
        }

        // After 6000 ms onAnalyzeDelayed either lets the list show or, when no optimization is
        // needed, ends the flow right away.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_ANALYZE_DELAY_REACHED), 6000);

        // Starts the scan animation once, after the first layout, then removes itself. JELLY_BEAN
        // and later use the newer removal method; older versions use the deprecated name.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                scanView.start();
            }
        });

        // Reset on each view creation so state from an earlier view cannot trigger display early.
        analyzeRequested = false;
        dataReady = false;

        return root;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryStatsUpdateEvent event) {
        Logger.log(Tag, "OnBatteryStatsUpdate ....");
        List<ScoreItem> list = MemoryMonitor.getInstance().getScoreItems();
        usageList.clear();
        // Rebuilt from scratch on every event. Items marked excluded, and packages not seen in the
        // scan, are dropped.
        for (ScoreItem item : list) {
            // 剔除已排除项和未在运行的应用
            if (!item.excluded && runningAppsByPackage.containsKey(item.getPackageName())) {
                usageList.add(item);
            }
        }

        // Ordered by ScoreItem's own compareTo.
        Collections.sort(usageList);

        for (ScoreItem item : usageList) {
            Logger.log(Tag, "sipper: " + item.getName() + ", pkg:" + item.getPackageName() + ", percent:" + item.getScore());
        }

        // Display also needs analyzeRequested. For example, stats at 2s wait until the 6s delay
        // shows the list, while stats arriving at 8s show it immediately.
        dataReady = true;
        updateUsageList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Stops the animation along with the view, since the list may never have been shown to
        // stop it.
        scanView.stop();
    }

    private void clearApps() {
        runningAppsByPackage.clear();
    }

    private void onScanFinished() {
        MemoryMonitor.getInstance().refresh();
    }

    private void addRunningApp(RunningAppInfo appInfo) {
        runningAppsByPackage.put(appInfo.packageName, appInfo);
    }

    /**
     * When optimizing, this marks the delay as reached and tries to show the list. Otherwise it
     * resets the stored state and posts OptimizeFinishedEvent with nothing selected.
     */
    private void onAnalyzeDelayed() {
        if (needOptimize) {
            analyzeRequested = true;
            updateUsageList();
        } else {
            RunningAppsRepository.setOptimizeStatus(0);
            RunningAppsRepository.resetOptimizeState();
            EventBus.getDefault().post(new OptimizeFinishedEvent());
        }
    }

    private void updateUsageList() {
        if (getActivity() == null) {
            return;
        }

        // Runs only after both the delay and the stats data. An empty filtered list ends the flow
        // rather than showing an empty grid.
        if (analyzeRequested && dataReady) {
            if (usageList.size() > 0) {
                showAppList(usageList);
            } else {
                // 没有可显示的应用，结束优化
                RunningAppsRepository.setOptimizeStatus(0);
                RunningAppsRepository.resetOptimizeState();

                EventBus.getDefault().post(new OptimizeFinishedEvent());
            }
        }
    }

    private void showAppList(List<ScoreItem> infoList) {
        if (getActivity() == null) {
            return;
        }

        // hide loading
        scanView.stop();
        loadingView.setVisibility(View.INVISIBLE);

        // A new adapter is built on each call, so any earlier selection is dropped.
        appAdapter = new SelectableItemAdapter(infoList);
        appAdapter.setSelectionListener(new SelectableItemAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int selectedCount) {
                Logger.log(Tag, "onSelectionChanged:" + selectedCount);
                if (cleanButton != null) {
                    cleanButton.setEnabled(selectedCount > 0);
                    // The button label is filled with the clean text and the live selection count;
                    // a count of zero also disables the button.
                    cleanButton.setText(getString(R.string.ps_clean_button, getString(R.string.mm_clean), String.valueOf(selectedCount), ""));
                }
                updateSelectionText(selectedCount);
            }
        });

        appList.setAdapter(appAdapter);
        int count = 0;
        if (infoList == null || infoList.isEmpty()) {
            count = 0;
        } else {
            count = infoList.size();
        }
        // The summary shows the number of listed apps; the null and empty checks make it 0 in
        // those cases.
        summaryText.setText(getString(R.string.ps_clean_result, count));

        if (cleanButton != null) {
            cleanButton.setVisibility(View.VISIBLE);
            // Initial label uses the full list size, before any selection change has been
            // reported.
            cleanButton.setText(getString(R.string.ps_clean_button, getString(R.string.mm_clean), String.valueOf(count), ""));
        }
    }

    /**
     * Builds a styled line: with a selection it shows prefix, the adapter's selected sweep angle,
     * then postfix, each under its own text appearance; with none it shows the hint.
     */
    private void updateSelectionText(int selectedCount) {
        if (getActivity() == null || appAdapter == null) {
            return;
        }

        TextAppearanceSpan statePrefix = new TextAppearanceSpan(getContext(), R.style.Text_XS_Blue);
        TextAppearanceSpan charPercent = new TextAppearanceSpan(getContext(), R.style.Text_S_Red);
        TextAppearanceSpan statePostfix = new TextAppearanceSpan(getContext(), R.style.Text_XS_Blue);
        SpannableStringBuilder sb = new SpannableStringBuilder();

        if (selectedCount > 0) {
            int start;

            // Each piece records its start offset before appending, so the span covers exactly the
            // text just added.
            start = sb.length();
            sb.append(getString(R.string.ps_selected_prefix));
            sb.setSpan(statePrefix, start, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            start = sb.length();
            sb.append(String.valueOf(appAdapter.getSelectedSweepAngle()));
            sb.setSpan(charPercent, start, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            start = sb.length();
            sb.append(getString(R.string.ps_selected_postfix));
            sb.setSpan(statePostfix, start, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            int start = sb.length();
            sb.append(getString(R.string.ps_hint));
            sb.setSpan(statePrefix, start, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        selectionText.setText(sb);
    }
}
