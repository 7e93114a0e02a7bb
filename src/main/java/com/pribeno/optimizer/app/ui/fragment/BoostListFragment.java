/*
 * Lists the running apps that a background scan finds, lets the user pick some and starts the
 * boost with them. AppKiller posts scan messages to BoostListHandler, which adds each app to the
 * adapter as it arrives and shows the boost button when the scan ends. The adapter's selection
 * totals come back through onSummaryUpdated, the SelectionListener callback, which is attached
 * only while the fragment is resumed. Pressing the button stores the selection in RunningAppCache,
 * where BoostAnimationFragment reads it, and posts BoostStateEvent(false). In best status, or on
 * Android O and later without usage-stats access, no scan runs and the event is posted at once.
 */
package com.pribeno.optimizer.app.ui.fragment;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.mod.BoostManager;
import com.pribeno.optimizer.app.mod.RunningAppCache;
import com.pribeno.optimizer.app.mod.mm.AppKiller;
import com.pribeno.optimizer.app.mod.mm.RunningAppInfo;
import com.pribeno.optimizer.ui.adapter.SelectableAppAdapter;
import com.pribeno.optimizer.util.FormatUtils;
import com.pribeno.optimizer.util.PermissionUtils;
import com.pribeno.optimizer.event.BoostStateEvent;
import com.pribeno.optimizer.event.CleanDoneEvent;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.AdUtils;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BoostListFragment extends Fragment implements View.OnClickListener, SelectableAppAdapter.SelectionListener {
    private RecyclerView appList;
    private SelectableAppAdapter appAdapter;
    private TextView sizeText;
    private TextView countText;
    private AppCompatTextView actionButton;
    private int spacing;
    private RelativeLayout container;

    public static BoostListFragment newInstance(boolean bestStatus) {
        BoostListFragment fragment = new BoostListFragment();
        Bundle args = new Bundle();
        args.putBoolean("best_status", bestStatus);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The listener is set only while resumed and cleared in onPause, so selection callbacks don't
     * update the views of a paused fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != appAdapter) {
            appAdapter.setSelectionListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != appAdapter) {
            appAdapter.setSelectionListener(null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.boost_list_page, container, false);

        boolean bestStatus = getArguments().getBoolean("best_status");
        // Both early returns skip the view setup, so actionButton, appList and the adapter stay
        // null; this is why several methods check for null.
        if (bestStatus) {
            EventBus.getDefault().post(new BoostStateEvent(bestStatus));
            return view;
        }

        // Without usage-stats access on Android O and later, the list step is skipped: the
        // provider is refreshed, the boost is recorded and the next step is requested straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !PermissionUtils.hasUsageStatsPermission(getContext())) {
            AppKiller.MemoryInfoProvider.refresh();
            AppSettings setting = new AppSettings(getContext());
            setting.recordBoost();
            EventBus.getDefault().post(new BoostStateEvent(false));
            return view;
        }

        actionButton = view.findViewById(R.id.btn_boost);
        actionButton.setOnClickListener(this);

        spacing = getResources().getDimensionPixelSize(R.dimen.boost_item_padding);
        appList = view.findViewById(R.id.recycler);
        appList.setLayoutManager(new LinearLayoutManager(getContext()));

        appList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int itemPosition = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount();

                // The first row gets double spacing above, the last row double spacing plus 60 dp
                // below, and every row double spacing at the sides. With spacing 8, a lone row
                // gets 16 above and 16 px plus 60 dp below.
                outRect.top = itemPosition == 0 ? 2 * spacing : spacing;
                outRect.bottom = itemPosition == (count - 1) ? (2 * spacing + AdUtils.dpToPx(getContext(), 60)) : spacing;
                outRect.left = outRect.right = 2 * spacing;
            }
        });

        countText = view.findViewById(R.id.selected_count);
        sizeText = view.findViewById(R.id.selected_memory);
        this.container = view.findViewById(R.id.container);

        // Scan results arrive as messages on BoostListHandler. The zero summary that follows
        // disables the button until a selection with packages is reported.
        AppKiller.MemoryInfoProvider.startQuery(new BoostListHandler(this));
        countText.setText(String.valueOf(0));
        onSummaryUpdated(0, 0, 0);
        return view;
    }

    @Override
    public void onSummaryUpdated(int recordCount, int packageCount, long totalSize) {
        // The text is built as number, then unit and a newline, then the RAM usage label, each
        // part in its own style.
        String[] sizeAndUnit = FormatUtils.formatBytesParts(totalSize);

        if (getContext() == null) return;
        TextAppearanceSpan storage = new TextAppearanceSpan(getContext(), R.style.StorageSize);
        TextAppearanceSpan unit = new TextAppearanceSpan(getContext(), R.style.StorageUnit);
        TextAppearanceSpan label = new TextAppearanceSpan(getContext(), R.style.StorageLabel);
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        int start = ssb.length();
        ssb.append(sizeAndUnit[0]);
        ssb.setSpan(storage, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        start = ssb.length();
        ssb.append(sizeAndUnit[1] + "\n");
        ssb.setSpan(unit, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        start = ssb.length();
        ssb.append(getContext().getString(R.string.text_ram_usage));
        ssb.setSpan(label, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        sizeText.setText(ssb);

        if (null != actionButton) {
            // The button is enabled only when the selection holds at least one package, and its
            // text repeats the formatted number and unit.
            actionButton.setEnabled(packageCount != 0);
            actionButton.setText(getString(R.string.button_boost
                    , getString(R.string.boost)
                    , sizeAndUnit[0], sizeAndUnit[1]));
        }
    }


    private void showActionButton() {
        if ((null == getContext()) || (null == actionButton)) return;
        actionButton.setVisibility(View.VISIBLE);
    }

    private void completeAction() {
        if (getContext() != null) {
            BoostManager.getInstance().startBoost();

            AppSettings settings = new AppSettings(getContext());
            settings.recordBoost();
            EventBus.getDefault().post(new CleanDoneEvent());

            // The selection is cached and BoostStateEvent(false) posted only when an adapter
            // exists, which means at least one app was scanned. The boost is started and recorded
            // either way.
            if (null != appAdapter) {
                ArrayList<RunningAppInfo> selectedApps = appAdapter.getSelectedApps();
                RunningAppCache.getInstance().setApps(selectedApps);
                EventBus.getDefault().post(new BoostStateEvent(false));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only a click on the action button is reported, but completeAction runs for any view this
        // listener is set on.
        if (v == actionButton) {
            StatisticManager.reportClickBoostButton(getActivity());
        }
        completeAction();
    }

    protected void addAppInfo(RunningAppInfo info) {
        // The adapter is created with the first scanned app; later apps are added to it and the
        // list scrolls back to the top.
        if (null == appAdapter) {
            ArrayList<RunningAppInfo> apps = new ArrayList<>();
            apps.add(info);
            appAdapter = new SelectableAppAdapter(apps, this);
            appList.setAdapter(appAdapter);
        } else {
            appAdapter.addItem(info);
            appList.scrollToPosition(0);
        }

        countText.setText(String.valueOf(appAdapter.getItemCount()));
    }

    /**
     * Weak reference, so queued scan messages don't keep the fragment alive; messages that arrive
     * after it is collected are dropped.
     */
    private static final class BoostListHandler extends Handler {

        private WeakReference<BoostListFragment> fragRef;

        public BoostListHandler(BoostListFragment fragment) {
            fragRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BoostListFragment fragment = fragRef.get();
            if (null == fragment) return;

            switch (msg.what) {
                case AppKiller.MemoryInfoProvider.MSG_SCAN_STARTED:
                    Logger.log("BSFragment", "MSG_ON_GET_STARTED");
                    break;
                case AppKiller.MemoryInfoProvider.MSG_SCAN_APP:
                    Logger.log("BSFragment", "MSG_ON_GET_APP");
                    // Each MSG_SCAN_APP message carries one RunningAppInfo in obj.
                    RunningAppInfo info = (RunningAppInfo) msg.obj;
                    fragment.addAppInfo(info);
                    break;
                case AppKiller.MemoryInfoProvider.MSG_SCAN_FINISHED:
                    fragment.showActionButton();
                    Logger.log("BSFragment", "MSG_ON_GET_FINISHED");
                    break;
            }
        }
    }

}
