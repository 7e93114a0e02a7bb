/*
 * Loads interstitials from a remotely configured, ordered list of ad sources and keeps the loaded
 * ones in a priority queue for showing. A load builds one task per source and requests the first
 * at once. Each later source is requested on a reqIntervalSec tick or as soon as the one before it
 * fails. Network loaders report back by posting messages to a main-looper handler, which marks
 * task states and calls checkLoadResult. Results are taken in list order, so a loaded task wins
 * only once every earlier task has failed, except at the retry and timeout checks. While
 * loadingState is idle, the handler ignores timers and results.
 */
package com.pribeno.utils.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

public class InterstitialLoader {
    private static final String L_TAG = "AdMInterstitialLoader";
    private static InterstitialLoader instance = null;
    private InterstitialLoader() {
    }
    private Context context;
    /**
     * Sources in configured order; the index of a source is the priority of its task and
     * candidate.
     */
    List<AdPid> adPids = new ArrayList<>();
    /**
     * One candidate per source for the current run, indexed by priority and rebuilt on each fresh
     * load.
     */
    List<AdCandidate> tasks = new ArrayList<>();
    /**
     * Loaded candidates only, with the lowest priority number at the head through
     * AdCandidate.compareTo.
     */
    PriorityQueue<AdCandidate> candidates = new PriorityQueue<>();
    private InterstitialLoadListener loadListener;
    private LoaderHandler handler;
    /**
     * LOADING from the first request until notifyLoaded or notifyFailed; the handler drops timer
     * and result messages outside that span.
     */
    private int loadingState = LOADING_STATE_IDLE;
    private InterstitialConfig config;

    /**
     * Number of request ticks so far in this run; each tick passes it to runNextTask as the
     * previous priority.
     */
    private int reqCount;
    /**
     * Defaults until a config is applied. Each timer is skipped when its value is zero or less.
     */
    private int reqIntervalSec = 4;
    private int retryIntervalSec = 10;
    private int timeoutSec = 60;
    /**
     * How long a loaded candidate stays showable; read by isLoadedValid.
     */
    private int validMinutes = 15;
    private boolean autoReload = false;
    private boolean reloadWhenEmpty = false;
    private int loadMode = LOAD_MODE_SEQUENCE;
    /**
     * Version of the last applied config; only a strictly greater version is applied.
     */
    private long minConfigTime = 0;

    /**
     * Timer and event codes; loaded and failed results use the literal codes 0 and 1.
     */
    private static final int MSG_REQUEST_TIMING_CHECK = 100;
    private static final int MSG_RETRY_TIMING_CHECK = 101;
    private static final int MSG_TIMEOUT_TIMING_CHECK = 102;
    private static final int MSG_DELAY_DISMISS = 103;
    private static final int MSG_RESULT_READY = 104;
    private static final int MSG_CONFIG_UPDATE = 200;

    private static final int LOADING_STATE_IDLE = 0;
    private static final int LOADING_STATE_LOADING = 1;

    private static final int LOAD_MODE_SEQUENCE = 1;

    /**
     * Lazily creates the one loader. init must still run before loadAd, since context and handler
     * start null.
     */
    public static InterstitialLoader getInstance() {
        if (instance == null) {
            instance = new InterstitialLoader();
        }
        return instance;
    }

    /**
     * The first config read is posted two seconds later on the main looper, and its listener
     * starts a load only if the applied config sets autoReload.
     */
    public void init(Context context) {
        Logger.debug(L_TAG, "init");
        this.context = context.getApplicationContext();
        handler = new LoaderHandler(this);

        //  config
        Message msg = Message.obtain();
        msg.what = MSG_CONFIG_UPDATE;
        msg.obj = new ConfigListener() {
            @Override
            public void onConfigUpdated() {
                if (autoReload) {
                    loadAdInternal(loadListener, false);
                }
            }
        };
        handler.sendMessageDelayed(msg, 2000);
    }

    private synchronized void updateConfig(ConfigListener listener) {
        Logger.debug(L_TAG, "update config");
        // Re-read from the remote config on every call; a null parse leaves the previous settings
        // in place.
        config = InterstitialConfig.parse(ConfContainerHolderSingleton.getNativeConfig("adm_interstitial_config_2"));
        if (config == null) {
            return;
        }
        // Example: with version 5 applied, a config still at 5 is skipped and 6 is applied.
        if (!isAfterConfigTime(config.version)) {
            return;
        }

        reqIntervalSec = config.reqIntervalSec;
        retryIntervalSec = config.returnIfHasSucceed;
        timeoutSec = config.timeout;
        validMinutes = config.invalidInterval;
        autoReload = config.preloadAfterInit;
        reloadWhenEmpty = config.preloadWhenEmpty;
        loadMode = config.preloadCount;
        minConfigTime = config.version;

        List<InterstitialConfig.PlacementId> placements = config.placementIds;
        // The list is rebuilt in placement order, so the first placement gets priority 0. A
        // running task whose index no longer exists fails through requestAd's bad-data path.
        adPids.clear();
        for (int i = 0; placements != null && i < placements.size(); i++) {
            adPids.add(i, new AdPid(placements.get(i).sdk, placements.get(i).pid));
        }
        Logger.debug(L_TAG, "update config succeed, adPids: " + adPids);

        // Called only when a config was actually applied.
        if (listener != null) {
            listener.onConfigUpdated();
        }
    }

    public void loadAd(InterstitialLoadListener listener) {
        loadAdInternal(listener, true);
    }

    private void loadAdInternal(InterstitialLoadListener listener, boolean updateConfig) {
        if (context == null) {
            Logger.warn(L_TAG, "need init before load ad");
            return;
        }

        // Set before the early returns, so a caller that arrives mid-load replaces the earlier
        // listener and gets that run's result instead.
        loadListener = listener;

        //  if had ad ready
        if (hasReadyCandidate()) {
            // A ready ad is reported even during a run, and notifyLoaded then ends that run. The
            // listener gets onLoaded twice: once here and once when MSG_RESULT_READY is handled.
            Logger.debug(L_TAG, "return last loaded ad");
            //  return result directly
            notifyLoaded();
            //  notify again via handler
            if (handler != null) {
                handler.sendEmptyMessage(MSG_RESULT_READY);
            }
            return;
        }

        //  if requesting, wait
        if (isLoading()) {
            Logger.debug(L_TAG, "loading ad, wait");
            return;
        }

        if (updateConfig) {
            updateConfig(null);
        }

        // Reached only after hasReadyCandidate found the queue empty, so clearing candidates
        // discards nothing showable. Tasks and timers from the last run go too.
        releaseAll();
        fillTasks();
        // Priority 0 with prePriority 0 is the one case runNextTask accepts without the +1 step,
        // so the first source is requested at once.
        int prePriority = 0;
        runNextTask(prePriority);
        // Reset after the first request, so the first tick passes 0 and requests priority 1.
        reqCount = 0;
        // The request tick repeats, the retry check fires once, and the timeout check ends the run
        // unless a loaded ad is found. Example with the defaults: ticks at 4, 8 and 12 seconds, a
        // check at 10 and the timeout at 60.
        if (handler != null) {
            //  timing request check
            if (reqIntervalSec > 0) {
                handler.sendEmptyMessageDelayed(MSG_REQUEST_TIMING_CHECK, reqIntervalSec * 1000);
            }

            //  timing check for result
            if (retryIntervalSec > 0) {
                handler.sendEmptyMessageDelayed(MSG_RETRY_TIMING_CHECK, retryIntervalSec * 1000);
            }

            //  timeout timing
            if (timeoutSec > 0) {
                handler.sendEmptyMessageDelayed(MSG_TIMEOUT_TIMING_CHECK, timeoutSec * 1000);
            }
        }
    }

    public boolean show(ShowListener listener) {
        //  show candidate
        showCandidate(listener);
        // Returns true even when no candidate was waiting.
        return true;
    }


    /**
     * Also removes expired ads from the head of the queue.
     */
    public boolean isAdReady() {
        return hasReadyCandidate();
    }

    /***********************************AD CANDIDATE*****************************************/

    private synchronized void enqueue(AdCandidate adCandidate) {
        if (candidates != null) {
            candidates.offer(adCandidate);
        }
    }

    /**
     * Polls expired ads off the head until a valid one or an empty queue is left. Only the head is
     * checked, so an expired ad behind a valid one stays.
     */
    private synchronized boolean hasReadyCandidate() {
        while (candidates != null && !candidates.isEmpty()) {
            Logger.debug(L_TAG, "has " + candidates.size() + " candidate ads");
            AdCandidate head = candidates.peek();
            if (head != null) {
                if (head.isLoadedValid()) {
                    Logger.debug(L_TAG, "candidate ad is ready");
                    return true;
                } else {
                    //  delete expired ad
                    candidates.poll();
                }
            }
        }
        
        return false;
    }

    /**
     * Removes the head candidate and forwards its loader's callbacks to the listener; a click is
     * also reported. Nothing happens on an empty queue.
     */
    private synchronized void showCandidate(final ShowListener listener) {
        //  empty
        if (candidates == null || candidates.isEmpty()) {
            return;
        }

        //  pop candidate
        final AdCandidate candidate = candidates.poll();
        // The head is taken as it stands; its age is checked only by hasReadyCandidate.
        if (candidate != null && candidate.loader != null) {
            //  set listener
            candidate.loader.setShowListener(new AdStateListener() {
                @Override
                public void onAdReady() {
                    if (listener != null) {
                        listener.onShown();
                    }
                    Logger.debug(L_TAG, "shown, pri: " + candidate.priority);
                }

                @Override
                public void onAdClicked() {
                    if (listener != null) {
                        listener.onClicked();
                    }
                    Logger.debug(L_TAG, "clicked, pri: " + candidate.priority);
                    if (context != null) {
                        // The click is reported with the candidate's priority as its label.
                        StatisticManager.reportClickIntAdm(context, "" + candidate.priority);
                    }
                }

                @Override
                public void onAdDismissed() {
                    if (listener != null) {
                        listener.onDismissedListener();
                    }
                    if (handler != null) {
                        // Posted rather than run inline, so onDismissed, which may start a new
                        // load, runs on the main looper after this callback returns.
                        handler.sendEmptyMessage(MSG_DELAY_DISMISS);
                    }
                    Logger.debug(L_TAG, "dismissed, pri: " + candidate.priority);
                }
            });
        }

        Logger.debug(L_TAG, "after show, still has " + candidates.size() + " candidate ads");
    }

    /***********************************ADPID TASK*****************************************/

    private synchronized void fillTasks() {
        // A non-empty list means the tasks of a run still exist; loadAdInternal clears them
        // through releaseAll first.
        if (!tasks.isEmpty()) {
            return;
        }

        if (adPids.isEmpty()) {
            return;
        }

        // Task i stands for adPids entry i, so list order is request order.
        for (int i = 0; i < adPids.size(); i++) {
            //  fill tasks
            AdCandidate task = new AdCandidate(i);
            tasks.add(i, task);
        }
    }

    /**
     * Requests the first idle task only if its priority is exactly one above prePriority, or if
     * both are 0 for the opening request. Example with sources 0 to 3: source 1 failed quickly,
     * which requested source 2. A tick passing 1 then finds source 3 idle, 3 is not 2, and nothing
     * is requested. The next tick passes 2 and requests 3.
     */
    private synchronized void runNextTask(int prePriority) {
        if (tasks.isEmpty()) {
            return;
        }

        AdCandidate task = null;
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).isIdle()) {
                task = tasks.get(i);
                break;
            }
        }

        if (task == null) {
            //  all tasks are running or completed
            Logger.debug(L_TAG, "no task need run!");
            return;
        }

        if (task.priority != (prePriority + 1) && !(task.priority == 0 && prePriority == 0)) {
            // next task is running
            Logger.debug(L_TAG, "next task has been running! curr pri: " + prePriority + " next pri: " + task.priority);
        } else {
            Logger.debug(L_TAG, "run next task! pri: " + task.priority);
            //  request for next adPid
            requestAd(task);
        }
    }

    /***********************************TIMING CHECK*****************************************/

    private void onTimingCheck() {
        Logger.debug(L_TAG, "reqTimingCheck, count: " + reqCount);
        // The tick count stands in for the last requested priority, so tick n requests priority
        // n+1 only if no failure has already moved past it.
        int currTaskPriority = reqCount;
        runNextTask(currTaskPriority);
        reqCount++;

        // Reschedules itself. The handler drops it once the run ends, and cancelTimingCheck
        // removes it when a loaded ad is waiting behind an earlier task.
        if (reqIntervalSec > 0) {
            handler.sendEmptyMessageDelayed(MSG_REQUEST_TIMING_CHECK, reqIntervalSec * 1000);
        }
    }

    /***********************************REQUEST AD*****************************************/

    private void requestAd(final AdCandidate candidate) {
        Logger.debug(L_TAG, "request ad. pri: " + candidate.priority);
        // A priority past the end of adPids, which can happen when a config update shrinks the
        // list mid-run, fails through the same message path as a network failure.
        if (adPids == null || adPids.isEmpty() || candidate.priority > (adPids.size() - 1)) {
            //  bad data
            if (handler != null) {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = candidate;
                handler.sendMessage(message);
            }
            // Without LOADING the handler would drop the failure message, since it ignores results
            // while idle.
            loadingState = LOADING_STATE_LOADING;
            return;
        }

        AdPid pid = adPids.get(candidate.priority);
        AdLoadHandler loader = null;
        // Sources map to network loaders by this fixed set of keys; any other key takes the
        // failure path below.
        if ("adx".equals(pid.source)) {
            loader = new AdmobInterstitialLoader(context, pid.unitId);
        } else if ("applovin".equals(pid.source)) {
            loader = new ApplovinInterstitialLoader(context, pid.unitId);
        } else if ("alta".equals(pid.source)) {
            loader = new AltaInterstitialLoader(context, pid.unitId);
        } else if ("dfp".equals(pid.source)) {
            loader = new DfpInterstitialLoader(context, pid.unitId);
        } else if ("appnext".equals(pid.source)) {
            loader = new AppNextInterstitialLoader(context, pid.unitId);
        } else if ("cldm".equals(pid.source)) {
            loader = new CloudInterstitialLoader(context, pid.unitId);
        }

        if (loader == null) {
            if (handler != null) {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = candidate;
                handler.sendMessage(message);
            }
            loadingState = LOADING_STATE_LOADING;
            return;
        }

        candidate.setLoader(loader);
        // The callbacks only post messages, so task states change on the main-looper handler.
        loader.setAdCallback(new LoadListener() {
            @Override
            public void onLoaded() {
                Logger.debug(L_TAG, "loaded. pri: " + candidate.priority);
                if (handler != null) {
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = candidate;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailed(String error) {
                Logger.debug(L_TAG, "failed to load. pri: " + candidate.priority + " error: " + error);
                if (handler != null) {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = candidate;
                    handler.sendMessage(message);
                }
            }
        });
        loadingState = LOADING_STATE_LOADING;
        candidate.setState(AdCandidate.STATE_LOADING);
    }

    /*********************************CALLBACK & NOTIFICATION**********************************/

    private boolean checkLoadResult(boolean isTimeout) {

        // Walks tasks in priority order. Without isTimeout it stops at the first task still idle
        // or loading, so a later loaded task waits for earlier ones; with isTimeout it passes over
        // those. Example: tasks [FAIL, LOADING, LOADED] give false normally but onLoaded at a
        // timeout check.
        int count = tasks.size();

        AdCandidate candidate;

        for (int index = 0; index < count; index++) {
            candidate = tasks.get(index);
            if (candidate == null) {
                continue;
            }

            if (candidate.state == AdCandidate.STATE_LOADED) {
                cancelTimingMessages();
                notifyLoaded();
                Logger.debug(L_TAG, "ad loaded, return. pri: " + candidate.priority);
                return true;
            } else if (candidate.state == AdCandidate.STATE_FAIL) {
                //  last task failed
                if (index == (count - 1)) {
                    // Only a failure in the final slot ends the run as no fill. Without isTimeout
                    // every earlier task has failed by then, but at a timeout check earlier tasks
                    // may still be loading.
                    notifyFailed("no fill");
                    Logger.debug(L_TAG, "ad load failed, return. pri: " + candidate.priority);
                    return true;
                }
            } else if (!isTimeout) {
                //  wait
                break;
            }
        }
        
        Logger.debug(L_TAG, "ad loading, wait. ");
        return false;
    }

    private void releaseAll() {
        Logger.debug(L_TAG, "release all");
        // Pending timers go first, so a tick from the old run cannot act on the new task list.
        cancelTimingMessages();

        tasks.clear();
        candidates.clear();
        reqCount = 0;
    }

    private void cancelTimingMessages() {
        if (handler != null) {
            handler.removeMessages(MSG_REQUEST_TIMING_CHECK);
            handler.removeMessages(MSG_RETRY_TIMING_CHECK);
            handler.removeMessages(MSG_TIMEOUT_TIMING_CHECK);
        }
    }

    /**
     * Stops only the request tick; the retry and timeout checks stay scheduled.
     */
    private void cancelTimingCheck() {
        if (handler != null) {
            //  stop timing check
            handler.removeMessages(MSG_REQUEST_TIMING_CHECK);
        }
    }

    /**
     * Starts a fresh load with a config re-read once every candidate has been taken, and only when
     * reloadWhenEmpty is set.
     */
    private void onDismissed() {
        if (candidates.isEmpty()) {
            if (reloadWhenEmpty) {
                loadAdInternal(loadListener, true);
            }
        }
    }

    /**
     * Tasks still loading are forgotten; their later results are dropped because notifyFailed
     * leaves loadingState idle.
     */
    private void notifyTimeout() {
        Logger.debug(L_TAG, "notify timeout");
        notifyFailed("load timeout");
        releaseAll();
    }

    /**
     * Returning to idle ends the run for the handler, so results that arrive later are dropped
     * rather than queued.
     */
    private void notifyLoaded() {
        if (loadListener != null) {
            loadListener.onLoaded();
        }
        loadingState = LOADING_STATE_IDLE;
    }

    private void notifyFailed(String error) {
        if (loadListener != null) {
            loadListener.onFailed(error);
        }
        loadingState = LOADING_STATE_IDLE;
    }

    /***********************************HANDLER*****************************************/

    private static class LoaderHandler extends Handler {
        WeakReference<InterstitialLoader> outer;

        public LoaderHandler(InterstitialLoader loader) {
            // Bound to the main looper, so every timer and result is handled on the main thread in
            // posting order.
            super(Looper.getMainLooper());
            outer = new WeakReference<>(loader);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages that arrive after the loader is collected are dropped.
            InterstitialLoader loader = outer.get();
            if (loader == null) {
                return;
            }

            switch (msg.what) {
                // The three timers do nothing once the run has ended.
                case MSG_REQUEST_TIMING_CHECK: {
                    if (!loader.isLoading()) {
                        return;
                    }

                    loader.onTimingCheck();
                    break;
                }

                // Retry check: a single pass that accepts a loaded task whatever its place, and it
                // is never rescheduled.
                case MSG_RETRY_TIMING_CHECK: {
                    if (!loader.isLoading()) {
                        return;
                    }

                    loader.checkLoadResult(true);
                    break;
                }

                case MSG_TIMEOUT_TIMING_CHECK: {
                    if (!loader.isLoading()) {
                        return;
                    }

                    // At timeout a loaded task still wins; otherwise the run fails with "load
                    // timeout".
                    if (!loader.checkLoadResult(true)) {
                        loader.notifyTimeout();
                    }
                    break;
                }

                case MSG_DELAY_DISMISS: {
                    loader.onDismissed();
                    break;
                }

                case MSG_CONFIG_UPDATE: {
                    if (msg.obj != null && msg.obj instanceof ConfigListener) {
                        ConfigListener listener = (ConfigListener) msg.obj;
                        loader.updateConfig(listener);
                    }
                    break;
                }

                case MSG_RESULT_READY: {
                    loader.notifyLoaded();
                    break;
                }

                // Result code 0 from a network loader: loaded.
                case 0: {
                    if (loader.isLoading() && msg.obj != null
                            && msg.obj instanceof AdCandidate) {
                        final AdCandidate candidate = (AdCandidate) msg.obj;

                        candidate.setState(AdCandidate.STATE_LOADED);

                        //  loaded candidate
                        loader.enqueue(candidate);
                        // The loaded task stays queued even when an earlier task still blocks the
                        // result, so it can be shown later. The request tick then stops, and no
                        // further sources are requested by timer.
                        if (!loader.checkLoadResult(false)) {
                            loader.cancelTimingCheck();
                        }
                    }
                    break;
                }

                // Result code 1: failed, from a network loader or from requestAd's bad-data and
                // unknown-source paths.
                case 1: {
                    if (loader.isLoading() && msg.obj != null
                            && msg.obj instanceof AdCandidate) {
                        final AdCandidate candidate = (AdCandidate) msg.obj;

                        candidate.setState(AdCandidate.STATE_FAIL);
                        // While the run is unsettled, the next source is tried right after the
                        // failed one, since runNextTask requests priority+1 if it is still idle.
                        if (!loader.checkLoadResult(false)) {
                            loader.runNextTask(candidate.priority);
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    /***********************************INNER CLASS*****************************************/

    private interface ConfigListener {
        void onConfigUpdated();
    }

    /**
     * One configured source: a key that selects the network loader and the unit id passed to it.
     */
    class AdPid {
        String source;
        String unitId;

        AdPid(String source, String unitId) {
            this.source = source;
            this.unitId = unitId;
        }

        @Override
        public String toString() {
            return "AdPid { " + source + " | " + unitId + " }";
        }
    }

    /**
     * One source's slot in a run; tasks holds every slot and candidates only the loaded ones. As
     * an inner class it reads the loader's current validMinutes in isLoadedValid.
     */
    class AdCandidate implements Comparable {
        int priority;
        AdLoadHandler loader;
        int state;
        long requestTime;
        long loadedTime;

        static final int STATE_IDLE = 1;
        static final int STATE_LOADING = 2;
        static final int STATE_LOADED = 3;
        static final int STATE_FAIL = 4;

        AdCandidate(int priority) {
            this.priority = priority;
            this.state = STATE_IDLE;
        }

        void setLoader(AdLoadHandler loader) {
            this.loader = loader;
        }

        /**
         * Stamps requestTime on LOADING and loadedTime on LOADED; other states keep the old
         * stamps.
         */
        void setState(int state) {
            this.state = state;
            switch (state) {
                case STATE_LOADING:
                    requestTime = System.currentTimeMillis();
                    break;
                case STATE_LOADED:
                    loadedTime = System.currentTimeMillis();
                    break;
                default:
                    break;
            }
        }

        boolean isIdle() {
            return state == STATE_IDLE;
        }

        /**
         * Orders by priority ascending, so the queue head is the earliest source in the config
         * list.
         */
        @Override
        public int compareTo(Object o) {
            AdCandidate other = (AdCandidate) o;
            if (other.priority < priority) {
                return 1;
            }
            if (other.priority > priority) {
                return -1;
            }
            return 0;
        }

        /**
         * Example: with validMinutes 15 the limit is 900000 ms, so an ad loaded 16 minutes ago is
         * invalid and gets polled from the queue.
         */
        boolean isLoadedValid() {
            long interval = System.currentTimeMillis() - loadedTime;
            boolean valid = false;
            if (interval < validMinutes * 60 * 1000) {
                valid = true;
            }
            Logger.debug(L_TAG, "last loaded is " + (valid ? "valid, intvl: " + interval : "invalid"));
            return valid;
        }
    }

    public interface InterstitialLoadListener {
        void onLoaded();
        void onFailed(String error);
    }

    public interface ShowListener {
        void onShown();
        void onClicked();
        void onDismissedListener();
    }

    private boolean isAfterConfigTime(long time) {
        return time > minConfigTime;
    }

    private boolean isLoading() {
        return loadingState == LOADING_STATE_LOADING;
    }
}
