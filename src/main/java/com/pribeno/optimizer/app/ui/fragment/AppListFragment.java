/*
 * Each instance owns an AppsAdapter built from the shared AppRepository and the mode given to
 * create. The fragment's lifecycle drives that adapter: onResume resumes it with the current sort,
 * onPause pauses it, and onDestroyView stops it. When the adapter reports that loading is done,
 * the spinner hides and a ShowButtonEvent goes out on the EventBus. A sort chosen from the menu is
 * stored and passed straight to the adapter.
 */
package com.pribeno.optimizer.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.clean.mod.apps.AppRepository;
import com.pribeno.optimizer.event.ShowButtonEvent;
import com.pribeno.optimizer.ui.adapter.AppsAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * One tab of the app manager: the installed apps of one mode (1 user, 2 all, 3 system) with
 * checkboxes, sorted by size, name or launch count from the menu.
 */
public class AppListFragment extends Fragment implements AppsAdapter.OnLoadFinishedListener {
    /**
     * Bundle key for the mode; onCreateView reads it back, so the mode survives the fragment being
     * recreated.
     */
    private static final String ARG_MODE = "mode";

    private AppsAdapter adapter;
    private View loadingView;
    /** AppsAdapter's sort modes: 1 size, 2 name, 4 launch count. */
    private int sortMode = 1;

    /**
     * The mode goes into the arguments and not into a field because the framework recreates
     * fragments through the no-argument constructor and keeps only their arguments.
     */
    public static AppListFragment create(int mode) {
        AppListFragment fragment = new AppListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_list, container, false);
        loadingView = view.findViewById(R.id.loading);
        // getArguments() must hold ARG_MODE, so the fragment has to be made with create; a new
        // adapter is built each time the view is created.
        adapter = new AppsAdapter(AppRepository.getInstance(getContext()), getActivity(), getArguments().getInt(ARG_MODE));
        adapter.setOnLoadFinishedListener(this);
        RecyclerView list = view.findViewById(R.id.app_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing sortMode keeps a sort chosen before a pause. The field is not saved in the
        // instance state, so after recreation it starts at 1 (size) again.
        adapter.resume(sortMode);
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // stop is tied to the view because the adapter belongs to the view and is rebuilt in
        // onCreateView.
        adapter.stop();
    }

    /** The list is there: the uninstall button shows. */
    @Override
    public void onLoadFinished() {
        loadingView.setVisibility(View.GONE);
        EventBus.getDefault().post(new ShowButtonEvent());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.app_sort_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // For example, choosing name sets 2, and setSortMode below re-sorts the list at once.
        if (id == R.id.sort_size) {
            sortMode = 1;
        } else if (id == R.id.sort_name) {
            sortMode = 2;
        } else if (id == R.id.sort_launch_count) {
            sortMode = 4;
        } else {
            // Ids this fragment does not handle go to the superclass, and its result is returned,
            // so other menu handlers still see them.
            return super.onOptionsItemSelected(item);
        }
        adapter.setSortMode(sortMode);
        return true;
    }
}
