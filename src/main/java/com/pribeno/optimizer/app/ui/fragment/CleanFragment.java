/*
 * A scan runs on a plain thread each time the view is created, and again when storage permission
 * is granted, and posts its groups to the main handler. showJunk fills the list and enables the
 * Clean button, whose label follows the checked size through JunkSelectionChangedEvent. clean
 * collects the ticked items, deletes them on a worker thread, adds up the bytes each one returns,
 * and posts showResult. showResult saves the running total, swaps in CleanResultAdapter and
 * reports. Once resultAdapter is set, later scans and permission prompts are ignored.
 */
package com.pribeno.optimizer.app.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.a.ui.act.BActivity;
import com.pribeno.optimizer.app.mod.jk.JunkScanner;
import com.pribeno.optimizer.app.mod.jk.type.BaseJunkInfo;
import com.pribeno.optimizer.app.ui.adp.items.MultiCheckJunkTypeItem;
import com.pribeno.optimizer.event.JunkSelectionChangedEvent;
import com.pribeno.optimizer.event.RateUsEvent;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.optimizer.ui.adapter.CleanResultAdapter;
import com.pribeno.optimizer.ui.adapter.JunkTypeAdapter;
import com.pribeno.optimizer.util.FileSizeUtil;
import com.pribeno.optimizer.util.LocalRegionChecker;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Junk clean (the home's Clean tab, and the page of CJActivity): scans for junk, lists it by type
 * with everything ticked, deletes what is ticked, then shows the freed size over the clean result
 * cards.
 */
public class CleanFragment extends Fragment {

    private static final String TAG = "CleanFragment";

    /**
     * Bound to the main looper, so worker threads can post UI work back through it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View headerView;
    private TextView totalText;
    private TextView statusText;
    private RecyclerView recyclerView;
    private Button cleanButton;
    /**
     * Starts empty, so updateCleanButton and clean both sum to 0 if they run before the first scan
     * returns.
     */
    private List<MultiCheckJunkTypeItem> groups = new ArrayList<>();
    /**
     * Non-null only after a clean has finished; showJunk, setUserVisibleHint and
     * onRequestPermissionsResult check it so nothing overwrites the result.
     */
    private CleanResultAdapter resultAdapter;

    public static CleanFragment newInstance() {
        return new CleanFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result cards' ads load while the user looks at the junk.
        Context context = getContext();
        // The first ad request carries whether the device is in the target region; both ads use
        // the medium rectangle size.
        NativeModel.getInstance(context, NativeModel.cleanResultNative).loadAdWithSizeAndFlag(context,
                LocalRegionChecker.isTargetRegion(context), com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        NativeModel.getInstance(context, NativeModel.resultNative2).loadAdWithSize(context, com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clean, container, false);
        headerView = view.findViewById(R.id.junk_header);
        totalText = view.findViewById(R.id.junk_total);
        statusText = view.findViewById(R.id.junk_status);
        recyclerView = view.findViewById(R.id.junk_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        cleanButton = view.findViewById(R.id.junk_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clean();
            }
        });
        // Registered once per view and unregistered in onDestroyView, so events only reach a live
        // view.
        EventBus.getDefault().register(this);
        // getUserVisibleHint defaults to true, so a page shown outside a pager asks at once, while
        // in the pager only the visible tab asks.
        if (getUserVisibleHint()) {
            askStoragePermission();
        }
        // The scan runs even without permission; if permission is granted later,
        // onRequestPermissionsResult scans again.
        scan();
        return view;
    }

    /** In the home's pager the storage permission is asked when the Clean tab shows. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // recyclerView is null before onCreateView and after onDestroyView, so a hint set then
        // does not prompt; after a clean, it does not prompt either.
        if (isVisibleToUser && recyclerView != null && resultAdapter == null) {
            askStoragePermission();
        }
    }

    private void askStoragePermission() {
        // Runtime permission applies only from API 23 (M); on older versions the permission is
        // granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant starts a fresh scan whose result replaces the list; a denial, or an empty result
        // array from a cancelled request, keeps what the first scan showed.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && resultAdapter == null) {
            scan();
        }
    }

    private void scan() {
        // The application context is used so the worker thread does not hold the activity;
        // getContext() must be non-null here, which means the fragment is attached.
        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; the result comes back through the main handler.
                final List<MultiCheckJunkTypeItem> found = JunkScanner.scan(context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showJunk(found);
                    }
                });
            }
        }).start();
    }

    private void showJunk(List<MultiCheckJunkTypeItem> found) {
        // The view may be gone, or a clean may have finished, by the time a scan posts; in either
        // case the result is dropped.
        if (recyclerView == null || resultAdapter != null) {
            return;
        }
        // Replaces the groups, so clean and the button label later read the latest scan's groups.
        groups = found;
        long total = 0;
        // For example, group totals of 1000 and 24 bytes give 1024, which FileSizeUtil then
        // formats.
        for (MultiCheckJunkTypeItem group : groups) {
            total += group.getTotalSize();
        }
        Logger.log(TAG, "junk found: " + total);
        totalText.setText(FileSizeUtil.formatSize(getContext(), total));
        statusText.setText(R.string.junk_found);
        recyclerView.setAdapter(new JunkTypeAdapter(groups));
        // Enabled once the list is in; clean disables it for the length of the deletion, so a
        // second tap cannot start another one.
        cleanButton.setEnabled(true);
        updateCleanButton();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JunkSelectionChangedEvent event) {
        updateCleanButton();
    }

    private void updateCleanButton() {
        // Recomputed from every group each time instead of being tracked, so it cannot drift; for
        // example, checked sizes of 300 and 0 label the button with 300 bytes, formatted.
        long checked = 0;
        for (MultiCheckJunkTypeItem group : groups) {
            checked += group.getCheckedSize();
        }
        cleanButton.setText(getString(R.string.junk_clean_button, FileSizeUtil.formatSize(getContext(), checked)));
    }

    /** Deletes the ticked items off the main thread. */
    private void clean() {
        StatisticManager.reportClickJunkClean(getActivity());
        cleanButton.setEnabled(false);
        // Collected on the main thread before the worker starts, so the worker deletes exactly
        // what was ticked at the moment of the tap.
        final List<BaseJunkInfo> checked = new ArrayList<>();
        for (MultiCheckJunkTypeItem group : groups) {
            for (BaseJunkInfo info : group.children) {
                if (info.isChecked()) {
                    checked.add(info);
                }
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                long freed = 0;
                for (BaseJunkInfo info : checked) {
                    // Each item's clean returns the bytes it freed, and these are added up; for
                    // example, 400 and 600 give 1000.
                    freed += info.clean();
                }
                // Copied to a final local because the posted Runnable can only capture effectively
                // final variables.
                final long total = freed;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResult(total);
                    }
                });
            }
        }).start();
    }

    private void showResult(long freed) {
        Context context = getContext();
        // The deletion can outlast the view; with no context or no view, both the result and the
        // saved total are skipped.
        if (context == null || recyclerView == null) {
            return;
        }
        AppSettings settings = new AppSettings(context);
        // Adds to the stored lifetime total; for example, a stored 5000 plus 1000 freed saves
        // 6000.
        settings.saveTotalCleaned(settings.getTotalCleanedSize() + freed);
        settings.recordClean();

        totalText.setText(FileSizeUtil.formatSize(context, freed));
        statusText.setText(R.string.freed);
        // The button is hidden, so the result state cannot start another clean.
        cleanButton.setVisibility(View.GONE);
        // The header moves into the list as its first card.
        resultAdapter = new CleanResultAdapter(getActivity(), headerView);
        recyclerView.setAdapter(resultAdapter);

        ((BActivity) getActivity()).addBoostOrCleanTimes();
        EventBus.getDefault().post(new RateUsEvent());
        StatisticManager.reportShowCleanResult(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onCreateView; a new view registers again.
        EventBus.getDefault().unregister(this);
        if (resultAdapter != null) {
            // destroy lets the result cards free what they hold, and setting the field to null
            // lets a new view scan and list junk again.
            resultAdapter.destroy();
            resultAdapter = null;
        }
        // Null marks the view as gone; showJunk, showResult and setUserVisibleHint all check it.
        recyclerView = null;
    }
}
