/*
 * Keeps one map of AppEntry by package name, refreshed each time a Session resumes. load reads the
 * installed apps on the single worker thread. onEntriesLoaded then merges them on the main thread,
 * reusing old entries, tells resumed sessions, and queues computeSizes, which measures each app on
 * the worker and posts each size back. The expected order is newSession, resume, rebuild after
 * onLoadEntriesCompleted, rebuild again as sizes arrive, then pause or release. Only resumed
 * sessions get callbacks.
 */
package com.pribeno.optimizer.clean.mod.apps;

import android.app.usage.StorageStats;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.pribeno.optimizer.util.FileSizeUtil;
import com.pribeno.optimizer.util.PermissionUtils;
import com.pribeno.optimizer.util.StorageStatsUtils;
import com.pribeno.utils.log.Logger;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The installed apps of the app manager: one shared set of entries with labels, icons and sizes.
 * Apps and sizes are read off the main thread and every entry field is written on the main
 * thread. Each list opens a Session, which filters and sorts the entries and hears back through
 * its Callbacks on the main thread.
 */
public class AppRepository {
    private static final String TAG = "AppRepository";

    /**
     * Decides whether an entry appears in a session's rebuilt list.
     */
    public interface Filter {
        boolean filterApp(AppEntry entry);
    }

    public interface Callbacks {
        void onRebuildComplete(ArrayList<AppEntry> entries);

        void onPackageSizeChanged(String packageName);

        void onAllSizesComputed();

        void onLoadEntriesCompleted();

        /** The session was resumed. */
        void onStart();

        /** The session was paused. */
        void onStop();

        /** A reload found apps installed or removed since the last one. */
        void onSomethingChanged(boolean changed);
    }

    /**
     * One installed app. A single AppEntry object is shared by every session's list and is kept
     * across reloads while the app stays installed.
     */
    public static class AppEntry {
        public ApplicationInfo info;
        public CharSequence label;
        public CharSequence summary;
        public Drawable icon;
        /** Bytes of code, data and cache; -1 until known. */
        public long size = -1;
        /**
         * The formatted form of size; it is set together with size on the main thread and is null
         * until measured.
         */
        public String sizeStr;
        /**
         * Used for ordering by FREQUENCY_COMPARATOR; it stays 0 unless set from outside this
         * class.
         */
        public int launchCount;

        AppEntry(ApplicationInfo info) {
            this.info = info;
        }
    }

    /**
     * A default-locale Collator sorts labels by language rules rather than by character codes.
     */
    private static final Collator COLLATOR = Collator.getInstance();

    public static final Comparator<AppEntry> NAME_COMPARATOR = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry a, AppEntry b) {
            // Needs both labels set; load sets one on every entry before any list is built.
            return COLLATOR.compare(a.label.toString(), b.label.toString());
        }
    };

    public static final Comparator<AppEntry> DEFAULT_COMPARATOR = NAME_COMPARATOR;

    /** Biggest first, unknown sizes last, then by name. */
    public static final Comparator<AppEntry> SIZE_COMPARATOR = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry a, AppEntry b) {
            // Worked example: sizes 500 and -1 give Long.compare(-1, 500) < 0, so the 500-byte app
            // comes first; since measured sizes are never negative, unknown ones sort last.
            return a.size != b.size ? Long.compare(b.size, a.size) : NAME_COMPARATOR.compare(a, b);
        }
    };

    /** Most launched first, then by name. */
    public static final Comparator<AppEntry> FREQUENCY_COMPARATOR = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry a, AppEntry b) {
            // Launch counts 7 and 2 put the 7 first; equal counts fall back to the name.
            return a.launchCount != b.launchCount ? Integer.compare(b.launchCount, a.launchCount) : NAME_COMPARATOR.compare(a, b);
        }
    };

    /**
     * The apps of a list mode: 1 user apps (updated system apps included), 2 all apps, 3 system
     * apps.
     */
    public static Filter getFilter(final int mode) {
        return new Filter() {
            @Override
            public boolean filterApp(AppEntry entry) {
                // An updated system app counts as a user app.
                boolean system = (entry.info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        && (entry.info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
                // Mode 2 keeps everything and mode 3 keeps only system apps; any other mode, 1
                // included, keeps only non-system apps.
                return mode == 2 || system == (mode == 3);
            }
        };
    }

    private static AppRepository instance;

    private final Context context;
    private final PackageManager pm;
    /**
     * Every entry-field write and every callback is posted here, so all of them run on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so the app read and the size pass never overlap; a size pass always runs after
     * the read that queued it.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final ArrayList<Session> sessions = new ArrayList<>();
    /**
     * Replaced with a fresh map on each load, never edited in place.
     */
    private HashMap<String, AppEntry> entries = new HashMap<>();
    /**
     * Once true it stays true, so during a reload rebuild still serves the previous entries
     * instead of null.
     */
    private boolean loaded;
    private boolean loading;

    private AppRepository(Context context) {
        // The application context is kept, so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
        pm = this.context.getPackageManager();
    }

    public static synchronized AppRepository getInstance(Context context) {
        if (instance == null) {
            instance = new AppRepository(context);
        }
        return instance;
    }

    public Session newSession(Callbacks callbacks) {
        Session session = new Session(callbacks);
        sessions.add(session);
        return session;
    }

    /**
     * Loads the icon on the caller's thread and caches it on the entry; because reloads reuse
     * entries, the icon survives them.
     */
    public void ensureIcon(AppEntry entry) {
        if (entry.icon == null) {
            entry.icon = entry.info.loadIcon(pm);
        }
    }

    /**
     * Reads the installed apps again, keeping the entries of the apps that are still there, then
     * measures every app. A load already under way serves every session that resumes meanwhile.
     */
    private void load() {
        // loading is cleared before the size pass is queued, so a resume during measuring starts a
        // new read that runs after the measuring on the single worker.
        if (loading) {
            return;
        }
        loading = true;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AppEntry> found = new ArrayList<>();
                // Flags 0 ask for basic info on every installed app.
                for (ApplicationInfo info : pm.getInstalledApplications(0)) {
                    AppEntry entry = new AppEntry(info);
                    entry.label = info.loadLabel(pm);
                    entry.summary = info.packageName;
                    found.add(entry);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onEntriesLoaded(found);
                    }
                });
            }
        });
    }

    private void onEntriesLoaded(List<AppEntry> found) {
        HashMap<String, AppEntry> merged = new HashMap<>();
        for (AppEntry entry : found) {
            AppEntry old = entries.get(entry.info.packageName);
            // Reusing the old object keeps its size, sizeStr and icon, and keeps references in
            // sessions' lists pointing at live entries; only info and label take the fresh values.
            // Apps not found this time drop out, because only found apps enter merged.
            if (old != null) {
                old.info = entry.info;
                old.label = entry.label;
                entry = old;
            }
            merged.put(entry.info.packageName, entry);
        }
        entries = merged;
        loaded = true;
        loading = false;
        for (Session session : activeSessions()) {
            session.callbacks.onLoadEntriesCompleted();
        }
        // The size pass gets its own copy of the entries, so a later load replacing entries does
        // not disturb the loop.
        computeSizes(new ArrayList<>(merged.values()));
    }

    /**
     * From Android O on, sizes need usage access; without it they stay unknown.
     */
    private void computeSizes(final List<AppEntry> apps) {
        // Without usage access on O or later the list is empty, so the worker only posts
        // onAllSizesComputed and every size stays -1.
        final List<AppEntry> measured = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || PermissionUtils.hasUsageStatsPermission(context) ? apps : new ArrayList<AppEntry>();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                for (final AppEntry entry : measured) {
                    try {
                        final long size = measure(entry.info);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                entry.size = size;
                                entry.sizeStr = FileSizeUtil.formatSize(context, size);
                                for (Session session : activeSessions()) {
                                    session.callbacks.onPackageSizeChanged(entry.info.packageName);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // A failure is logged; that app keeps size -1 and the loop moves on to the
                        // next app.
                        Logger.log(TAG, "size of " + entry.info.packageName + ": " + e);
                    }
                }
                // Handler posts run in order, so this runs after every per-app size update queued
                // above.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Session session : activeSessions()) {
                            session.callbacks.onAllSizesComputed();
                        }
                    }
                });
            }
        });
    }

    /**
     * Code, data and cache on every volume from Android O on; below O, the APK alone.
     */
    private long measure(ApplicationInfo info) throws Exception {
        List<StorageStats> stats = StorageStatsUtils.getAllAppStorageStats(context, info.packageName);
        if (stats == null) {
            // A null list means no per-volume stats, so the size falls back to the length of the
            // APK file.
            return new File(info.sourceDir).length();
        }
        long size = 0;
        for (StorageStats s : stats) {
            // Summed over all volumes; for example 10 MB of code, 4 MB of data and 1 MB of cache
            // count as 15 MB.
            size += s.getAppBytes() + s.getDataBytes() + s.getCacheBytes();
        }
        return size;
    }

    private List<Session> activeSessions() {
        // A copy, so a callback that pauses or releases a session does not change the list being
        // looped over.
        ArrayList<Session> active = new ArrayList<>();
        for (Session session : sessions) {
            if (session.resumed) {
                active.add(session);
            }
        }
        return active;
    }

    /**
     * One screen's view of the shared entries: its callbacks, whether it is resumed, and the list
     * it last built.
     */
    public class Session {
        private final Callbacks callbacks;
        /**
         * Empty until the first rebuild after loading; getEntries returns this same list object,
         * not a copy.
         */
        private ArrayList<AppEntry> lastList = new ArrayList<>();
        private boolean resumed;

        Session(Callbacks callbacks) {
            this.callbacks = callbacks;
        }

        public ArrayList<AppEntry> getEntries() {
            return lastList;
        }

        /**
         * The filtered, sorted apps; null while the apps are still loading (onLoadEntriesCompleted
         * follows).
         */
        public ArrayList<AppEntry> rebuild(Filter filter, Comparator<AppEntry> comparator) {
            if (!loaded) {
                return null;
            }
            ArrayList<AppEntry> list = new ArrayList<>();
            for (AppEntry entry : entries.values()) {
                if (filter.filterApp(entry)) {
                    list.add(entry);
                }
            }
            // Sorts a freshly built list, so lists handed out earlier keep their old order.
            Collections.sort(list, comparator);
            lastList = list;
            return list;
        }

        /** Starts this session's callbacks and reloads the apps. */
        public void resume() {
            // Set before load so this session counts as active when the posted results arrive.
            resumed = true;
            callbacks.onStart();
            load();
        }

        public void pause() {
            resumed = false;
            callbacks.onStop();
        }

        public void release() {
            // Pausing first sends onStop and stops further callbacks before the session leaves the
            // list.
            pause();
            sessions.remove(this);
        }
    }
}
