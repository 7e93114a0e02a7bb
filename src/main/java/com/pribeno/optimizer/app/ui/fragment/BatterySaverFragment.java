/*
 * Each time the view is created, the fragment copies the repository's app list. An empty list
 * shows the result at once; otherwise the list is handed to
 * AppKiller.MemoryInfoProvider.killSelectedApps with a SaverHandler. Only the finish message leads
 * back into showResult, which updates the summary, installs ResultAdapter with the header, and
 * sends the rate-us event, the result report and any interstitial that is ready. onDestroyView
 * releases the adapter if one was made.
 */
package com.pribeno.optimizer.app.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.mod.RunningAppsRepository;
import com.pribeno.optimizer.app.mod.mm.AppKiller;
import com.pribeno.optimizer.app.mod.mm.RunningAppInfo;
import com.pribeno.optimizer.event.RateUsEvent;
import com.pribeno.optimizer.ui.adapter.ResultAdapter;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Battery saver: kills the apps kept in RunningAppsRepository (chosen in BatteryUsageFragment, or
 * matched by AutoSaverReceiver), then shows the saver result cards of ResultAdapter under the
 * summary header. With no apps it shows the result at once.
 */
public class BatterySaverFragment extends Fragment {

    private static final String Tag = "BOFragment";

    /**
     * Holds the fragment weakly; the kill messages are 3 start, 4 one app, 5 all killed.
     */
    private static final class SaverHandler extends Handler {
        /**
         * A weak reference lets the fragment be collected if it goes away while a kill is still
         * running.
         */
        private WeakReference<BatterySaverFragment> fragmentRef;

        public SaverHandler(BatterySaverFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BatterySaverFragment fragment = fragmentRef.get();
            // Start messages and per-app messages are ignored; only the finish message shows the
            // result, and nothing happens if the fragment has already been collected.
            if (fragment != null && msg.what == AppKiller.MemoryInfoProvider.MSG_BOOST_FINISHED) {
                Logger.log(Tag, "MSG_ON_KILL_FINISHED");
                fragment.showResult();
            }
        }
    }

    private View headerView;
    private TextView summaryText;
    private RecyclerView recyclerView;
    private ResultAdapter resultAdapter;
    /**
     * The fragment's own list, filled from the repository, so the count shown does not change if
     * the repository changes later.
     */
    private List<RunningAppInfo> apps = new ArrayList<>();

    public static BatterySaverFragment newInstance() {
        return new BatterySaverFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_battery_saver, container, false);
        headerView = view.findViewById(R.id.saver_header);
        summaryText = view.findViewById(R.id.saver_summary);
        recyclerView = view.findViewById(R.id.saver_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Cleared first because the field outlives the view; without this, a recreated view would
        // append the apps a second time.
        apps.clear();
        apps.addAll(RunningAppsRepository.getRunningApps());
        if (apps.isEmpty()) {
            showResult();
        } else {
            // The hibernating text gets the number of apps, for example 3.
            summaryText.setText(getString(R.string.saver_hibernating, apps.size()));
            // The handler is made here on the main thread, so handleMessage and showResult run on
            // the main thread.
            AppKiller.MemoryInfoProvider.killSelectedApps(apps, new SaverHandler(this));
        }
        return view;
    }

    /**
     * The header moves into the list as its first card (ResultAdapter detaches it from the page).
     */
    private void showResult() {
        // The kill can finish after the user has left; with no activity, or one that is finishing,
        // getString and the ad calls would have nothing to work on, so the result is skipped.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // An empty list gives the phone-looks-great text; otherwise the hibernated text shows the
        // app count, for example 3.
        summaryText.setText(apps.isEmpty() ? getString(R.string.phone_looks_great)
                : getString(R.string.saver_hibernated, apps.size()));
        resultAdapter = new ResultAdapter(getActivity(), headerView);
        recyclerView.setAdapter(resultAdapter);

        EventBus.getDefault().post(new RateUsEvent());
        StatisticManager.reportShowSaverResult(getActivity());
        // The interstitial shows only if one is already loaded; none is requested here.
        NativeModel saverInInterstitial = NativeModel.getInstance(getActivity(), NativeModel.saverInInterstitial);
        if (saverInInterstitial.hasAnyAdReady()) {
            saverInInterstitial.showInterstitial();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // resultAdapter stays null when the view goes away before the kill has finished.
        if (resultAdapter != null) {
            resultAdapter.release();
        }
    }
}
