/*
 * Builds the home screen: a toolbar with a settings menu and an optional lock icon sits above a
 * vertical list. The list's adapter is created only after the list's first layout, because it is
 * given the measured list height. A click listener handed to that adapter sends two buttons to
 * their activities, showing a permission dialog first when usage-stats access is missing. The
 * fragment registers on the default EventBus in onCreateView and unregisters in onDestroyView; in
 * between, color and theme events restyle the toolbar and pass data on to the adapter. The adapter
 * field is null before that first layout and after onDestroyView, so every use of it checks for
 * null.
 */
package com.pribeno.optimizer.app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.pribeno.lock.app.prefs.LockPrefs;
import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.mod.ModuleEvents;
import com.pribeno.optimizer.a.ui.act.AMActivity;
import com.pribeno.optimizer.a.ui.act.BMActivity;
import com.pribeno.optimizer.a.ui.act.SActivity;
import com.pribeno.optimizer.ui.adapter.HomeAdapter;
import com.pribeno.optimizer.app.ui.dialog.PermissionDialog;
import com.pribeno.optimizer.util.PermissionUtils;
import com.pribeno.optimizer.event.AppLockEvent;
import com.pribeno.optimizer.event.ColorChangeEvent;
import com.pribeno.optimizer.event.ScrollEvent;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

    /**
     * Stays null until the first global layout callback runs, and is set back to null in
     * onDestroyView.
     */
    private HomeAdapter adapter;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private int itemSpacing;
    private ImageView lockIcon;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        // Read before the decoration below can run, because every offset it computes is a multiple
        // of this pixel size.
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.item_offset);

        toolbar = root.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.home_menu);
        toolbar.setOnMenuItemClickListener(this);
        recyclerView = root.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                    RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int position = parent.getChildAdapterPosition(view);
                int itemCount = parent.getAdapter().getItemCount();

                // The first item spans the full width; the last one gets extra bottom space
                outRect.top = (position == 0) ? 0 : itemSpacing;
                // Example with itemSpacing 8 px and 5 items: item 0 gets top 0, bottom 8 and sides
                // 0; items 1 to 3 get top 8, bottom 8 and sides 16; item 4 gets top 8, bottom 16
                // and sides 16. With a single item, position 0 is also the last one, so it gets
                // bottom 16 and no other offset.
                outRect.bottom =
                        position == itemCount - 1 ? itemSpacing * 2 : itemSpacing;
                outRect.right = position == 0 ? 0 : itemSpacing * 2;
                outRect.left = position == 0 ? 0 : itemSpacing * 2;
            }
        });

        // The adapter needs the measured list height, so it is created after the first layout
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so that only one adapter is created.
                        // The non-deprecated removal method exists only from JELLY_BEAN, and
                        // because the branch is guarded, the NewApi lint warning is suppressed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            recyclerView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            recyclerView.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }

                        int height = recyclerView.getHeight();
                        Logger.d("HFragment", "height:" + height);

                        // The adapter gets the module state as it stands at this moment.
                        // clickListener is a field initializer, so it is already set when this
                        // callback runs.
                        adapter = new HomeAdapter(getContext(), height,
                                ModuleEvents.getInstance().getState(), clickListener);

                        recyclerView.setAdapter(adapter);
                    }
                });

        // Each scroll state change posts a ScrollEvent while AppSettings reports no scroll yet.
        // Nothing here records the scroll, so the event repeats until hasScrolled() returns true.
        // The getContext() check skips the callback once the fragment is detached.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (getContext() != null) {
                    AppSettings settings = new AppSettings(getContext());
                    if (settings != null) {
                        if (!settings.hasScrolled()) {
                            ScrollEvent event = new ScrollEvent();
                            event.scrolled = true;
                            EventBus.getDefault().post(event);
                        }
                    }
                }
            }
        });

        // The lock icon is optional in the layout. Its image is read from LockPrefs here and again
        // on each resume, and a tap only posts an AppLockEvent.
        lockIcon = root.findViewById(R.id.toolbar_lock_icon);
        if(lockIcon != null) {
            updateLockIcon();

            lockIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new AppLockEvent());
                }
            });
        }

        // Registering last pairs with the unregister in onDestroyView, so the event handlers below
        // only run while this view exists.
        EventBus.getDefault().register(this);
        return root;
    }

    private void updateLockIcon() {
        if(lockIcon != null) {
            // The default of true means the locked image shows when the preference has never been
            // written.
            if(LockPrefs.getInstance().getBoolean("is_lock", true)) {
                lockIcon.setImageResource(R.drawable.ic_lock_locked);
            } else {
                lockIcon.setImageResource(R.drawable.ic_lock_unlocked);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

        // Setting the field to null makes later resumes and events skip the destroyed adapter. A
        // new adapter is built on the next onCreateView.
        if (adapter != null) {
            adapter.onDestroy();
            adapter = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume the list may not have been laid out yet, so the adapter can still be
        // null here.
        if (adapter != null) {
            adapter.refresh();
        }

        updateLockIcon();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent(getContext(), SActivity.class);
            getContext().startActivity(intent);
        }
        // Returns false even for the settings item, so the click is reported as not consumed.
        return false;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fb_a_m:
                    AppSettings appSettings = new AppSettings(getContext());

                    // Permission flow: on LOLLIPOP and above without usage access, the dialog
                    // shows once, guarded by the flag. On O and above it shows again on every tap
                    // while access is missing. Otherwise AMActivity opens. Example: API 28, no
                    // access, flag already set gives the second branch and the dialog again. API
                    // 23, no access, flag set opens AMActivity.
                    if (!appSettings.isAmPermissionRequested() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !PermissionUtils.hasUsageStatsPermission(
                            getActivity())) {
                        appSettings.setAmPermissionRequested(true);
                        PermissionDialog.newInstance(true, 1)
                                .show(getFragmentManager(), "permission_dialog");
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            && !PermissionUtils.hasUsageStatsPermission(view.getContext())) {
                        appSettings.setAmPermissionRequested(true);
                        PermissionDialog.newInstance(true, 1)
                                .show(getFragmentManager(), "permission_dialog");
                    } else {
                        Intent intent =
                                new Intent(view.getContext(), AMActivity.class);
                        intent.putExtra("entry_point", "HomeEntry");
                        // setFlags replaces any flags set so far. SINGLE_TOP reuses the activity
                        // when it is already on top instead of stacking a copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        view.getContext().startActivity(intent);
                    }

                    break;
                case R.id.fb_b_m:
                    AppSettings settings = new AppSettings(getContext());

                    // This button has only the once-per-flag check. After the flag is set,
                    // BMActivity opens even without usage access.
                    if (!settings.isBmPermissionRequested() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            && !PermissionUtils.hasUsageStatsPermission(getActivity())) {
                        settings.setBmPermissionRequested(true);
                        PermissionDialog.newInstance(true, 2)
                                .show(getFragmentManager(), "permission_dialog");
                    } else {
                        Intent intent =
                                new Intent(view.getContext(), BMActivity.class);
                        intent.putExtra("entry_point", "HomeEntry");
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        view.getContext().startActivity(intent);
                    }

                    break;
            }
        }
    };

    /**
     * MAIN delivery keeps the toolbar and adapter updates on the UI thread whatever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ColorChangeEvent event) {
        Logger.d("HFragment", "ChangeColor: " + event.color);

        if (toolbar != null) {
            toolbar.setBackgroundColor(event.color);
        }

        if (adapter != null) {
            adapter.onColorChanged(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ModuleEvents.ThemeChangedEvent event) {
        if (adapter != null) {
            // Only the event's memory info reaches the adapter; nothing else about the theme is
            // applied here.
            adapter.updateMemoryInfo(event.memoryInfo);
        }
    }
}
