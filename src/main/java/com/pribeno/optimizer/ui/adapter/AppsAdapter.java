/*
 * Supplies RecyclerView rows for app entries that come from an AppRepository session, and keeps
 * them in step with that session's callbacks. Load, rebuild and size callbacks replace or rebuild
 * the apps list, and package callbacks change or remove single rows and post a
 * PackageChangedEvent. The host drives the session through resume, pause and stop, and resume also
 * subscribes to AppSelectionManager, whose state each row's checkbox mirrors by package name. The
 * sort mode chooses the comparator, and frequency mode (4) also reads launch counts from usage
 * stats and sorts again.
 */
package com.pribeno.optimizer.ui.adapter;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.clean.mod.apps.AppRepository;
import com.pribeno.optimizer.clean.mod.apps.AppSelectionManager;
import com.pribeno.optimizer.util.PermissionUtils;
import com.pribeno.optimizer.event.PackageChangedEvent;
import com.pribeno.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements AppSelectionManager.OnPackageChangedListener, AppRepository.Callbacks {
    private OnAppClickListener clickListener;
    private OnLoadFinishedListener finishedListener;
    /**
     * Can become null when a rebuild returns null with needClear set, and every reader checks for
     * that.
     */
    private ArrayList<AppRepository.AppEntry> apps;
    private final Context context;
    private final AppRepository.Session appListSession;
    private final AppRepository appRepository;
    /**
     * Filter key passed to AppRepository.getFilter on each rebuild.
     */
    private int mode;

    /**
     * Stays false until the session reports that entries are loaded, and while false an empty list
     * is not rebuilt.
     */
    private boolean loaded;
    private boolean resumed;
    /**
     * Starts at -1, which selects the default comparator, so any first real mode other than -1
     * counts as a change.
     */
    private int sortMode = -1;

    public AppsAdapter(AppRepository appRepository, Context context, int mode) {
        long iTime = System.currentTimeMillis();
        this.appRepository = appRepository;
        // The adapter registers itself as the session's callbacks, so the rebuild and package
        // events below arrive through this session.
        appListSession = appRepository.newSession(this);
        this.mode = mode;
        this.context = context;

        apps = appListSession.getEntries();

        Logger.log("xxx", "AppsAdapter cons cost:" + (System.currentTimeMillis()-iTime));
    }

    public void setOnAppClickListener(OnAppClickListener listener) {
        clickListener = listener;
    }

    public void setOnLoadFinishedListener(OnLoadFinishedListener listener) {
        finishedListener = listener;
    }

    /**
     * A repeated value does nothing. A new value rebuilds the list with needClear set and then,
     * for frequency mode, fills in launch counts and sorts again.
     */
    public void setSortMode(int sortMode) {
        if (sortMode == this.sortMode) {
            return;
        }
        this.sortMode = sortMode;
        rebuildList(true);
        // The frequency mode reads the launch counts now, not only once the sizes are computed.
        if (apps != null) {
            updateUsageCounts();
        }
    }

    /**
     * Skips only when loading is unfinished and the current list exists but is empty. Mode 1 sorts
     * by size, 2 by name and 4 by frequency, while 3 and any other value, including -1, use the
     * default comparator. A null result clears the rows only when needClear is true, and otherwise
     * the current list stays.
     */
    public void rebuildList(boolean needClear) {
        if (!loaded && apps != null) {
            if (apps.isEmpty()) {
                Logger.log("AppsAdapter", "Don't rebuild the list until all the app entries are loaded");
                return;
            }
        }

        Logger.log("AppsAdapter", "Rebuilding app list...");
        Comparator<AppRepository.AppEntry> comparator;
        switch (sortMode) {
            case 1:
                comparator = AppRepository.SIZE_COMPARATOR;
                break;
            case 2:
                comparator = AppRepository.NAME_COMPARATOR;
                break;
            case 3:
                comparator = AppRepository.DEFAULT_COMPARATOR;
                break;
            case 4:
                comparator = AppRepository.FREQUENCY_COMPARATOR;
                break;
            default:
                comparator = AppRepository.DEFAULT_COMPARATOR;
                break;
        }
        ArrayList<AppRepository.AppEntry> result = appListSession.rebuild(AppRepository.getFilter(mode), comparator);
        if (result == null && !needClear) {
            return;
        }
        apps = result;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_main, parent, false);
        return new AppViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payload) {
        onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof AppViewHolder)) {
            return;
        }

        final AppViewHolder appViewHolder = (AppViewHolder) holder;
        final AppRepository.AppEntry app = apps.get(position);
        // Holds the entry's lock while its fields are read, keeping them consistent with other
        // code that synchronizes on the same entry.
        synchronized (app) {
            appViewHolder.entry = app;

            if (app.label != null) {
                appViewHolder.title.setText(app.label);
            }

            // Called before icon is read so that the entry's icon field is filled in first if
            // possible.
            appRepository.ensureIcon(app);

            if (app.icon != null) {
                appViewHolder.icon.setImageDrawable(app.icon);
            }

            // There are three states: a known size string shows the size text, API 26 and later
            // without usage-stats permission hides both views, and otherwise the spinner shows. In
            // the first state setSizeText displays sizeStr, so its argument is not used.
            if (app.sizeStr != null) {
                appViewHolder.setSizeText("Invalid Size");
                appViewHolder.progressBar.setVisibility(View.GONE);
                appViewHolder.size.setVisibility(View.VISIBLE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !PermissionUtils.hasUsageStatsPermission(context)) {
                appViewHolder.progressBar.setVisibility(View.GONE);
                appViewHolder.size.setVisibility(View.GONE);
            } else {
                appViewHolder.progressBar.setVisibility(View.VISIBLE);
                appViewHolder.size.setVisibility(View.GONE);
            }

            appViewHolder.summary.setText(app.summary);
            // The old listener is removed first so that syncing a recycled checkbox does not
            // select or unselect the package of the row it showed before.
            appViewHolder.checkBox.setOnCheckedChangeListener(null);
            if (AppSelectionManager.getInstance(context)
                    .isSelected(app.info.packageName)) {
                if (!appViewHolder.checkBox.isChecked()) {
                    appViewHolder.checkBox.setChecked(true);
                }
            } else {
                if (appViewHolder.checkBox.isChecked()) {
                    appViewHolder.checkBox.setChecked(false);
                }
            }
            // The new listener captures this row's entry, so a later tap changes the selection for
            // this package only.
            appViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    final Context context = buttonView.getContext();
                    if (context == null || app.info == null) {
                        return;
                    }
                    if (isChecked) {
                        AppSelectionManager.getInstance(context).select(app.info.packageName);
                    } else {
                        AppSelectionManager.getInstance(context).unselect(app.info.packageName);
                    }
                }
            });

            appViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onAppClick(app);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return apps != null ? apps.size() : 0;
    }

    @Override
    public void onRebuildComplete(ArrayList<AppRepository.AppEntry> entries) {
        Logger.log("TRACE", "onRebuildComplete: " + entries.size());
        apps = entries;
        notifyDataSetChanged();
    }

    @Override
    public void onPackageSizeChanged(String packageName) {
        Logger.log("AppsAdapter", "onPackageSizeChanged...");
        if (apps == null) {
            return;
        }
        for (int i = 0; i < apps.size(); i++) {
            AppRepository.AppEntry app = apps.get(i);
            if (app.info.packageName.equals(packageName)) {
                notifyItemChanged(i, packageName);
                break;
            }
        }
    }

    @Override
    public void onAllSizesComputed() {
        Logger.log("AppsAdapter", "onAllSizesComputed");
        rebuildList(false);
        updateUsageCounts();
        notifyDataSetChanged();
    }

    /**
     * Looks up yearly usage buckets for the last year. Each package that is not a system package
     * is matched against the entries, and its launch count is copied in by reflection. A package
     * counts as a system package when it has FLAG_SYSTEM without FLAG_UPDATED_SYSTEM_APP, or when
     * it cannot be found. An empty query opens the usage access settings screen, and the list is
     * still sorted afterwards.
     */
    private void updateUsageCounts() {
        // Only the frequency mode needs launch counts, and usage stats exist only from Lollipop
        // on. A list that a rebuild left null has no counts to take.
        if (sortMode == 4 && apps != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Calendar beginCal = Calendar.getInstance();
            beginCal.add(Calendar.YEAR, -1);

            UsageStatsManager usageStats = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            List<UsageStats> usageList = usageStats.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, beginCal.getTimeInMillis(), System.currentTimeMillis());
            if (usageList.size() == 0) {
                context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            }
            boolean isSystemPackage;
            ApplicationInfo appInfo = null;
            PackageManager manager = context.getPackageManager();
            for (UsageStats usageStat : usageList) {
                try {
                    appInfo = manager.getApplicationInfo(usageStat.getPackageName(), PackageManager.GET_META_DATA);
                    isSystemPackage = false;
                    if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                            && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        isSystemPackage = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    isSystemPackage = true;
                }

                if (!isSystemPackage) {
                    try {
                        for (AppRepository.AppEntry app : apps) {
                            if (app.info.packageName.equals(appInfo.packageName)) {
                                // launch count is only reachable through the hidden field
                                Class clazz = usageStat.getClass();
                                // If reading the field fails, the error is printed and the
                                // remaining entries are not matched for that usage record.
                                Field field = clazz.getDeclaredField("mLaunchCount");
                                app.launchCount = field.getInt(usageStat);
                            }
                        }
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

            sortApps();
        }
    }

    /**
     * Sorts the list in place by launch frequency and redraws all rows.
     */
    private void sortApps() {
        Collections.sort(apps, AppRepository.FREQUENCY_COMPARATOR);
        notifyDataSetChanged();
    }

    @Override
    public void onLoadEntriesCompleted() {
        Logger.log("AppsAdapter", "onLoadEntriesCompleted");
        loaded = true;
        rebuildList(false);
        if (finishedListener != null) {
            finishedListener.onLoadFinished();
        }
    }

    /**
     * resumed is true after resume and false after pause; only the first resume after a pause
     * resumes the session and forces a rebuild.
     */
    public void resume(int sortMode) {
        // On the first resume the mode is assigned directly, so that rebuild does not read launch
        // counts, whereas a later resume goes through setSortMode.
        long iTime = System.currentTimeMillis();
        Logger.log("AppsAdapter", "Resume!  mResumed=" + resumed);
        if (!resumed) {
            resumed = true;
            this.sortMode = sortMode;
            appListSession.resume();
            rebuildList(true);
        } else {
            setSortMode(sortMode);
        }
        Logger.log("xxx", "AppsAdapter resume cost:" + (System.currentTimeMillis()-iTime));
        // The listener is added on every call, not only after a pause, and is removed only in
        // stop.
        AppSelectionManager.getInstance(context)
                .addListener(this);
    }

    /**
     * Only the first pause after a resume pauses the session, so repeated calls do nothing.
     */
    public void pause() {
        if (resumed) {
            resumed = false;
            appListSession.pause();
        }
    }

    /**
     * Releases the session and stops listening for selection changes, and this class never creates
     * a new session afterwards.
     */
    public void stop() {
        appListSession.release();
        AppSelectionManager.getInstance(context)
                .removeListener(this);
    }

    @Override
    public void onPackageUpdated(String packageName) {
        if (apps == null) {
            return;
        }
        int len = apps.size();
        for (int i = 0; i < len; i++) {
            AppRepository.AppEntry app = apps.get(i);
            if (app.info.packageName.equals(packageName)) {
                notifyItemChanged(i, packageName);
                break;
            }
        }
        EventBus.getDefault().post(new PackageChangedEvent());
    }

    @Override
    public void onPackageAdded(String packageName) {
        if (apps == null) {
            return;
        }
        int len = apps.size();
        for (int i = 0; i < len; i++) {
            AppRepository.AppEntry app = apps.get(i);
            // A null package name or an incomplete entry removes the row at i and returns
            // before the event is posted.
            if (packageName == null || app == null || app.info == null) {
                apps.remove(i);
                notifyItemRemoved(i);
                return;

            }

            if (app.info.packageName.equals(packageName)) {
                notifyItemChanged(i, packageName);
                break;
            }
        }

        EventBus.getDefault().post(new PackageChangedEvent());
    }

    @Override
    public void onPackageRemoved(String packageName) {
        if (apps == null) {
            return;
        }
        int len = apps.size();
        for (int i = 0; i < len; i++) {
            AppRepository.AppEntry app = apps.get(i);

            // As in onPackageAdded, a null package name or an incomplete entry removes that row
            // and returns without posting the event.
            if (packageName == null || app == null || app.info == null) {
                apps.remove(i);
                notifyItemRemoved(i);
                return;
            }

            if (app.info.packageName.equals(packageName)) {
                apps.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
        EventBus.getDefault().post(new PackageChangedEvent());
    }

    /**
     * These remaining repository callbacks need no action in this adapter.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onSomethingChanged(boolean unused) {
    }

    public interface OnAppClickListener {
        void onAppClick(AppRepository.AppEntry app);
    }

    public interface OnLoadFinishedListener {
        void onLoadFinished();
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView title;
        public TextView size;
        public TextView summary;
        public CheckBox checkBox;
        public ProgressBar progressBar;

        /**
         * Set during binding before setSizeText can read it.
         */
        AppRepository.AppEntry entry;

        public AppViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            size = itemView.findViewById(R.id.size);
            summary = itemView.findViewById(R.id.summary);
            checkBox = itemView.findViewById(R.id.check_box);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }

        /**
         * A size string always takes priority. The given text is shown only when size is -1, and
         * any other size leaves the text unchanged.
         */
        public void setSizeText(CharSequence sizeText) {
            if (entry.sizeStr != null) {
                SpannableString format = new SpannableString(entry.sizeStr);
                size.setText(format);
                Logger.log("AppsAdapter", "sizeStr = " + format);
            } else if (entry.size == -1) {
                size.setText(sizeText);
            }
        }
    }
}
