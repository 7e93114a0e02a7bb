/*
 * Drives the boost screens end to end under Robolectric, with RecordingActivityManager standing in
 * for the activity manager so each kill is recorded and each process reports a fixed memory size.
 * setUp installs three fake apps keyed by pids 200 to 202 and resets the boost state that survives
 * between tests. useMemory then fixes how full memory looks before a screen starts. Every screen
 * goes through start so tearDown can shut it down, and await or runFor drive the main looper,
 * because scans finish on worker threads while result animations run on clock time. Each test then
 * checks what was killed, what the result cards show and what AppSettings kept.
 */
package com.pribeno.optimizer.a.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.a.mod.mm.MemoryMonitorModule;
import com.pribeno.optimizer.a.rcv.FastBoostReceiver;
import com.pribeno.optimizer.app.mod.BoostManager;
import com.pribeno.optimizer.app.mod.mm.AppKiller;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.optimizer.ui.adapter.BoostResultAdapter;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.remoteconf.config.AutoBoostConfigure;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.umeng.analytics.MobclickAgent;

import com.pribeno.optimizer.app.mod.EngineJobsTest.RecordingActivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Memory boost, one-tap boost and auto boost through their own screens, and the result cards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingActivityManager.class)
public class BoostJobsTest {

    private Application app;
    /**
     * Every controller made by start, kept so tearDown can pause, stop and destroy each one after
     * the test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The boost manager is a process-wide singleton: forget the boosts of earlier tests.
        java.lang.reflect.Field last = BoostManager.class.getDeclaredField("lastBoostTime");
        last.setAccessible(true);
        last.setLong(BoostManager.getInstance(), 0L);
        // The shadow's size map and kill list are static, so they outlive each test and must be
        // emptied here before new processes go in.
        RecordingActivityManager.pssByPid.clear();
        RecordingActivityManager.killed.clear();
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        String[] pkgs = {"com.example.game", "com.example.chat", "com.example.mail"};
        // Sizes in KB, matched by index to pkgs: game plus mail gives 20480 + 4096 = 24576 KB,
        // shown as 24 MB, and all three give 34816 KB, shown as 34MB.
        int[] sizes = {20480, 10240, 4096};
        for (int i = 0; i < pkgs.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkgs[i];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkgs[i];
            shadowOf(app.getPackageManager()).installPackage(info);
            // Pids 200, 201 and 202 tie each process to its size in pssByPid.
            RecordingActivityManager.pssByPid.put(200 + i, sizes[i]);
            processes.add(new ActivityManager.RunningAppProcessInfo(pkgs[i], 200 + i, new String[]{pkgs[i]}));
        }
        // These three processes are what the boost screens find running.
        shadowOf(activityManager()).setProcesses(processes);
        // The boost list needs usage access (API 26+).
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            // Runs every started screen down its lifecycle so nothing it posted keeps running into
            // the next test.
            controller.pause().stop().destroy();
        }
    }

    private ActivityManager activityManager() {
        return (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Sets memory as percent used out of a 100 MB total; for example 80 gives availMem of 20 << 20
     * bytes, that is 20 MB free.
     */
    private void useMemory(int percent) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 100L << 20;
        info.availMem = (100L - percent) << 20;
        shadowOf(activityManager()).setMemoryInfo(info);
        // Called after the shadow is set so the provider reads the new figures.
        AppKiller.MemoryInfoProvider.refresh();
    }

    /**
     * setup runs create, start and resume, so the returned activity is already showing.
     */
    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Runs the main looper until the condition holds (scans work on their own thread). */
    private void await(Callable<Boolean> condition) throws Exception {
        // At most 500 tries; each idles 20 ms of looper time and sleeps 10 ms of real time so
        // worker threads can post, about 10 s of looper time in all before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met");
    }

    /**
     * Advances the main looper clock by whole seconds, running every task and animation frame due
     * in that time.
     */
    private void runFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void memoryBoostKillsTheChosenAppsShowsTheFreedSizeAndTheResultCards() throws Exception {
        // With 80 % used the boost screen finds memory worth freeing and shows its list of all
        // three apps.
        useMemory(80);
        DBActivity activity = start(DBActivity.class,
                new Intent(app, DBActivity.class).putExtra("entry_point", "HomeEntry"));
        final RecyclerView list = activity.findViewById(R.id.recycler);
        // The list fills only after the scan thread reports back, so the test waits for all three
        // rows.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        runFor(1);
        View boost = activity.findViewById(R.id.btn_boost);
        assertEquals(View.VISIBLE, boost.getVisibility());
        assertTrue(boost.isEnabled());

        // With nothing chosen the button is disabled; choosing one enables it again.
        for (int i = 0; i < 3; i++) {
            // All three rows start selected, so tapping each once deselects them all.
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        assertFalse(boost.isEnabled());
        for (int i = 0; i < 3; i++) {
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.app_name);
            // Reselects every row but chat, leaving game and mail chosen.
            if (!name.getText().toString().contains("chat")) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        assertTrue(boost.isEnabled());
        boost.performClick();
        // Ten seconds covers the kills and the result animation before the result fragment is
        // read.
        runFor(10);

        // Only the chosen apps are killed, mail before game; chat's 10240 KB stay.
        assertEquals(Arrays.asList("com.example.mail", "com.example.game"), RecordingActivityManager.killed);
        Fragment result = activity.getSupportFragmentManager().findFragmentByTag("BAFragment");
        RecyclerView cards = result.getView().findViewById(R.id.recycler);
        String summary = resultSummary(cards).getText().toString();
        // 20480 + 4096 = 24576 KB, shown as 24 MB.
        assertTrue(summary, summary.contains("24 MB"));
        // The same 24576 KB saved as bytes: 24576 × 1024.
        assertEquals(24576L * 1024, new AppSettings(app).getTotalCleanedSize());

        BoostResultAdapter adapter = (BoostResultAdapter) cards.getAdapter();
        int cooler = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // View type 100 marks the cooler card; if several matched, the last would win.
            if (adapter.getItemViewType(i) == 100) {
                cooler = i;
            }
        }
        // The card is bound into a new holder rather than found on screen, then tapped to check
        // that it opens CActivity.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(cards, 100);
        adapter.onBindViewHolder(holder, cooler);
        holder.itemView.performClick();
        assertEquals(CActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A later boost does not reuse this selection.
        RecordingActivityManager.killed.clear();
        // 30 % used counts as memory in good shape, so the new screen skips the list and kills
        // nothing.
        useMemory(30);
        start(DBActivity.class, new Intent(app, DBActivity.class));
        runFor(4);
        assertTrue(RecordingActivityManager.killed.isEmpty());
    }

    @Test
    public void boostWithMemoryInGoodShapeGoesStraightToTheResult() throws Exception {
        useMemory(30);
        // No entry_point extra is given here.
        DBActivity activity = start(DBActivity.class, new Intent(app, DBActivity.class));
        runFor(4);

        // Either the button is not in the layout or it is hidden.
        assertTrue(activity.findViewById(R.id.btn_boost) == null
                || activity.findViewById(R.id.btn_boost).getVisibility() != View.VISIBLE);
        Fragment result = activity.getSupportFragmentManager().findFragmentByTag("BAFragment");
        RecyclerView cards = result.getView().findViewById(R.id.recycler);
        assertTrue(cards.getAdapter() instanceof BoostResultAdapter);
        // With nothing freed the summary shows the optimizing title instead of a size.
        assertEquals(app.getString(R.string.title_phone_optimizing), resultSummary(cards).getText().toString());
    }

    @Test
    public void oneTapShortcutBoostsAndShowsTheFreedSize() throws Exception {
        useMemory(80);
        OTBActivity activity = start(OTBActivity.class, new Intent(app, OTBActivity.class));
        // The one-tap screen boosts without a choice, so all three apps are killed.
        await(() -> RecordingActivityManager.killed.size() == 3);
        runFor(7);

        TextView status = activity.findViewById(R.id.message);
        // All three sizes: 20480 + 10240 + 4096 = 34816 KB, shown as 34MB.
        assertTrue(status.getText().toString(), status.getText().toString().startsWith("34MB"));
        // The shortcut entry hides the disable menu.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.menu).getVisibility());
    }

    @Test
    public void closingTheOneTapBoostBeforeItsResultStopsItsLoopingAnimations() throws Exception {
        // Frames follow the clock, so the loops run (once each, as Robolectric caps endless ones).
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        ActivityController<OTBActivity> controller = Robolectric.buildActivity(OTBActivity.class,
                new Intent(app, OTBActivity.class)).setup();
        OTBActivity activity = controller.get();
        // The field is read by reflection; it is only set once the scan starts, which needs looper
        // time.
        await(() -> ReflectionHelpers.getField(activity, "scanAnimator") != null);
        android.animation.Animator scan = ReflectionHelpers.getField(activity, "scanAnimator");
        android.animation.Animator bounce = ReflectionHelpers.getField(activity, "bounceAnimator");
        assertTrue(scan.isRunning() && bounce.isRunning());
        // Closes before the result, then destroys the screen; both animators must have ended by
        // then.
        activity.findViewById(R.id.close_button).performClick();
        controller.pause().stop().destroy();
        assertFalse(scan.isRunning() || bounce.isRunning());
    }

    @Test
    public void autoBoostBroadcastShowsTheStoppedApps() throws Exception {
        useMemory(80);
        AppSettings settings = new AppSettings(app);
        // Auto boost on and its last run at 0, so the interval since the last run has passed.
        settings.setAutoBoostEnabled(true);
        settings.setLastAutoBoostTime(0);

        // The receiver is called directly with the auto boost action instead of through a real
        // broadcast.
        new FastBoostReceiver().onReceive(app, new Intent("com.pribeno.optimizer.a.action.autoBoost"));
        // The container sets no attribution filter, so the auto boost screen opens at once.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FBActivity.class.getName(), next.getComponent().getClassName());
        FBActivity activity = start(FBActivity.class, next);
        // The auto boost kills all three apps, 34816 KB, which the summary shows as 34MB.
        await(() -> RecordingActivityManager.killed.size() == 3);
        runFor(8);
        assertTrue(((TextView) activity.findViewById(R.id.summary_content)).getText().toString().contains("34MB"));

        // The other branch's bottom sheet lists the apps MemoryMonitorModule loaded; its button opens that screen.
        MemoryMonitorModule.instance.requestRunningApps(new Handler(Looper.getMainLooper()));
        // The sheet lists what MemoryMonitorModule holds, so its three apps must load before
        // BDActivity starts.
        await(() -> MemoryMonitorModule.instance.getRunningApps().size() == 3);
        BDActivity sheetPage = start(BDActivity.class, new Intent(app, BDActivity.class));
        // The sheet shows as a dialog on start, so the latest dialog is taken to be it.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(3, ((RecyclerView) sheet.findViewById(R.id.rv_app_list)).getAdapter().getItemCount());
        sheet.findViewById(R.id.tv_save_memory).performClick();
        assertEquals(FBActivity.class.getName(),
                shadowOf(sheetPage).getNextStartedActivity().getComponent().getClassName());
        // The last analytics hit and the last event must both carry ButtonClick as the entry into
        // the auto boost screen.
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(app).getHits();
        assertEquals("ButtonClick", hits.get(hits.size() - 1).get("&el"));
        List<Map<String, String>> events = MobclickAgent.getEvents();
        assertEquals("ButtonClick", events.get(events.size() - 1).get("entry_point"));
    }

    @Test
    public void guideFromTheSplashEnablesAutoBoostAndGoesHome() {
        CombinedGuideActivity guide = start(CombinedGuideActivity.class, new Intent(app, CombinedGuideActivity.class));
        // One tap turns auto boost on, opens HMActivity and finishes the guide.
        guide.findViewById(R.id.btn).performClick();

        assertTrue(new AppSettings(app).isAutoBoostEnabled());
        assertEquals(HMActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void splashAdPageShowsTheLoadedAdCountsDownAndCloses() {
        // The ad is loaded before the page opens and one second lets it arrive, so the page has an
        // ad to show.
        NativeModel.getInstanceById("splash_native").loadAdWithFlag(app, false);
        runFor(1);
        CVAActivity page = start(CVAActivity.class, new Intent(app, CVAActivity.class));

        View card = page.findViewById(R.id.ad_card);
        assertTrue(((TextView) card.findViewById(R.id.title)).getText().length() > 0);
        // After 3 s the skip label shows a countdown starting with Skip; after 4 s more, 7 s in
        // all, the page closes itself.
        runFor(3);
        TextView skip = page.findViewById(R.id.skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertTrue(skip.getText().toString().startsWith("Skip"));
        runFor(4);
        assertTrue(page.isFinishing());
    }

    @Test
    public void resultCardsFollowTheirOrderAndTheAutoBoostCardHidesOnceUsed() {
        AppSettings settings = new AppSettings(app);
        // With auto boost off the adapter adds its auto boost card, type 103.
        settings.setAutoBoostEnabled(false);
        // The boost screen loads the result ad; it arrives after the list is built.
        NativeModel.getInstance(app, NativeModel.boostResultNative).loadAdWithSizeAndFlag(app, false, AdSize.MEDIUM_RECTANGLE);
        View header = new View(app);
        BoostResultAdapter adapter = new BoostResultAdapter(app, header);
        FrameLayout parent = new FrameLayout(app);
        List<Integer> types = types(adapter);

        // The header comes first, holding the screen's own view; the auto boost card follows it.
        assertEquals(-1, (int) types.get(0));
        // The header view given to the adapter is placed inside header_container as its only
        // child.
        assertEquals(1, ((android.view.ViewGroup) adapter.onCreateViewHolder(parent, -1).itemView
                .findViewById(R.id.header_container)).getChildCount());
        assertEquals(103, (int) types.get(1));
        // Cooler, storage and network cards come after the feature cards.
        int cooler = types.indexOf(100);
        // Cooler (100), then 12, then 2, in a row.
        assertEquals(Arrays.asList(100, 12, 2), types.subList(cooler, cooler + 3));
        // The boost result ad arrives later and goes in right under the header.
        runFor(2);
        // Two seconds lets the ad load; its card, type 4, goes in at index 1 and pushes the auto
        // boost card down.
        assertEquals(4, adapter.getItemViewType(1));

        // Tapping the auto boost card turns auto boost on and removes the card, here and next time.
        int index = types(adapter).indexOf(103);
        // Binds a new holder at the card's current index, which moved when the ad came in.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 103);
        adapter.onBindViewHolder(holder, index);
        holder.itemView.performClick();
        assertFalse(types(adapter).contains(103));
        assertTrue(settings.isAutoBoostEnabled());
        adapter.release();
        // A new adapter reads the setting again; with auto boost now on it adds no 103 card.
        BoostResultAdapter next = new BoostResultAdapter(app, new View(app));
        assertFalse(types(next).contains(103));
        next.release();
    }

    @Test
    public void aPendingAutoBoostIsPostponedByHalfAnIntervalFromTheBoostScreens() {
        // Half the configured auto boost interval, in milliseconds like System.currentTimeMillis;
        // for example a 4-hour interval puts the last run 2 hours back.
        long half = AutoBoostConfigure.getCurrentConfigure().interval / 2;
        AppSettings settings = new AppSettings(app);

        // A one-tap boost opened from elsewhere than the shortcut leaves it pending.
        settings.setAutoBoostPending(true);
        settings.setLastAutoBoostTime(0);
        // With the Notification entry point neither the pending flag nor the last run time
        // changes.
        start(OTBActivity.class, new Intent(app, OTBActivity.class).putExtra("entry_point", "Notification"));
        assertTrue(settings.isAutoBoostPending());
        assertEquals(0, settings.getLastAutoBoostTime());

        // The shortcut postpones it.
        start(OTBActivity.class, new Intent(app, OTBActivity.class));
        // Without an entry_point extra the screen counts as opened from the shortcut and clears
        // the pending flag.
        assertFalse(settings.isAutoBoostPending());
        // Last run set to now minus half an interval, with 5000 ms allowed for the time the screen
        // takes to start.
        assertEquals(System.currentTimeMillis() - half, settings.getLastAutoBoostTime(), 5000);

        // So does the auto boost screen, whatever its entry.
        settings.setAutoBoostPending(true);
        settings.setLastAutoBoostTime(0);
        // The BottomSheet entry still postpones the pending boost.
        start(FBActivity.class, new Intent(app, FBActivity.class).putExtra("entry_point", "BottomSheet"));
        assertFalse(settings.isAutoBoostPending());
        assertEquals(System.currentTimeMillis() - half, settings.getLastAutoBoostTime(), 5000);
    }

    /** The page's header, with the freed-size summary, is the first card of the result list. */
    private static TextView resultSummary(RecyclerView cards) {
        // Builds a fresh header holder of type -1 instead of reading a laid-out row, so the
        // summary can be read even when the list is not drawn.
        return ((BoostResultAdapter) cards.getAdapter()).onCreateViewHolder(cards, -1).itemView
                .findViewById(R.id.summary_text);
    }

    /**
     * View types in position order, for checking card order.
     */
    private static List<Integer> types(RecyclerView.Adapter<?> adapter) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        return types;
    }
}
