/*
 * Drives the app manager and the package-broadcast dialogs end to end, with a shadow package
 * manager holding two user apps and one app flagged as system. setUp clears the static instance
 * fields of the repository, selection and uninstall singletons so state never carries from one
 * test to the next, and every started activity is kept in started so tearDown can destroy it.
 * Helpers run the main looper, lay out a list page so its rows exist, and read row titles. Two
 * further helpers stand in for the system uninstall screen: one reads the next started intent and
 * the other feeds a result back. Tests call settle after starting AMActivity and before reading
 * any row.
 */
package com.pribeno.optimizer.clean.mod.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.a.ui.act.AMActivity;
import com.pribeno.optimizer.a.ui.act.CADActivity;
import com.pribeno.optimizer.app.mod.uninstall.UninstallHelper;
import com.pribeno.optimizer.app.ui.fragment.AppListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app manager (tabs, lists, sorting, uninstalling one app after another) and the install /
 * uninstall dialogs that a package broadcast opens, through their own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerJobsTest {
    /**
     * The application context that every shadow and helper works against.
     */
    private Application app;
    /**
     * Controllers from start, or added by hand, that tearDown takes down in turn.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Process-wide singletons: each test starts with a fresh store and nothing ticked.
        for (Class<?> type : new Class<?>[]{AppRepository.class, AppSelectionManager.class, UninstallHelper.class}) {
            // Setting each static instance to null makes the next getInstance call build a new
            // object; getDeclaredField throws if the field is missing, which fails setUp.
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Two plain user apps and one with FLAG_SYSTEM; the tests expect the system one only on
        // the mode 3 page, never on the mode 1 page.
        install("com.example.zeta", "Zeta", 0);
        install("com.example.alpha", "Alpha", 0);
        install("com.example.system", "System UI", ApplicationInfo.FLAG_SYSTEM);
        // Usage access starts granted, which gives three tabs and visible sizes;
        // allTabOnlyWithUsageAccessOnThisApiLevel denies it first.
        usageAccess(AppOpsManager.MODE_ALLOWED);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            // Running each activity through pause, stop and destroy ends its lifecycle so its
            // fragments do not outlive the test.
            controller.pause().stop().destroy();
        }
    }

    private void install(String packageName, String label, int flags) {
        // A minimal PackageInfo whose label comes from nonLocalizedLabel, so rows show the given
        // text without any resources.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void usageAccess(int mode) {
        // Sets the usage-stats app op for this app's own uid and package name, the pair a
        // usage-access check looks up.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Delivers a broadcast as the system does: to each receiver that the manifest declares for it. */
    private void broadcast(Intent intent) throws Exception {
        // Receivers are resolved from the manifest; the assertion fails the test unless exactly
        // one is declared for the action.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        // Runs whatever the receiver posted to the main thread before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void launches(String packageName, int count) {
        // One hour of usage ending now, with the launch count written into mLaunchCount by
        // reflection and the stats registered for the yearly interval;
        // launches("com.example.zeta", 40) makes Zeta report 40 launches.
        long now = System.currentTimeMillis();
        UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                .setFirstTimeStamp(now - 3600000).setLastTimeStamp(now).build();
        ReflectionHelpers.setField(stats, "mLaunchCount", count);
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addUsageStats(UsageStatsManager.INTERVAL_YEARLY, stats);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume; the controller is kept so
        // tearDown can destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The apps are read and measured off the main thread: runs the main looper until done. */
    private void settle() throws InterruptedException {
        // Fifty rounds of a 20 ms sleep and a looper idle give background work about one second in
        // total to post its results, and each idle runs whatever has been posted so far.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private RecyclerView list(AMActivity activity, int mode) {
        // The pages are child fragments of the fragment tagged AMFragment and are told apart by
        // their mode argument: 1 is the user apps page and 3 the system apps page in these tests.
        for (Fragment fragment : activity.getSupportFragmentManager().findFragmentByTag("AMFragment")
                .getChildFragmentManager().getFragments()) {
            if (fragment instanceof AppListFragment && fragment.getArguments().getInt("mode") == mode) {
                RecyclerView list = fragment.getView().findViewById(R.id.app_list);
                // A RecyclerView creates row views only during layout, so the list is measured and
                // laid out at 480 by 1600 pixels before any row is read; rows that don't fit are
                // not children and are not seen.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 1600);
                return list;
            }
        }
        throw new AssertionError("no list for mode " + mode);
    }

    private List<String> labels(RecyclerView list) {
        List<String> labels = new ArrayList<>();
        // Reads only attached rows, in on-screen order, so the result reflects the current sort.
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return labels;
    }

    private View row(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private String uninstallRequest(AMActivity activity) {
        // Each call consumes one started intent and checks it is an uninstall request; null means
        // no request is waiting.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, next.getAction());
        return next.getData().getSchemeSpecificPart();
    }

    private void answer(AMActivity activity, String packageName, int resultCode) {
        // The result carries the same action and package URI as the request so the shadow can
        // match it to that request; the idle then lets the activity move on to the next package.
        Intent request = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + packageName));
        shadowOf(activity).receiveResult(request, resultCode, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appManagerListsSortsAndUninstallsTickedAppsInTurn() throws Exception {
        AMActivity activity = start(AMActivity.class, new Intent(app, AMActivity.class).putExtra("entry_point", "HomeEntry"));
        settle();
        // Mode 1 lists both user apps and leaves out the FLAG_SYSTEM app.
        RecyclerView users = list(activity, 1);
        List<String> shown = labels(users);
        assertTrue(shown.containsAll(Arrays.asList("Alpha", "Zeta")));
        assertFalse(shown.contains("System UI"));
        // With usage access granted, Zeta's size view is visible and filled in once loading has
        // settled.
        TextView size = row(users, "Zeta").findViewById(R.id.size);
        assertEquals(View.VISIBLE, size.getVisibility());
        assertFalse(size.getText().toString().isEmpty());

        shadowOf(activity).clickMenuItem(R.id.sort_name);
        List<String> byName = labels(list(activity, 1));
        List<String> sorted = new ArrayList<>(byName);
        // The shown order must equal a case-insensitive sort of the same labels, e.g. Alpha before
        // Zeta.
        Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, byName);
        // Sorting by launch count reads the counts at once.
        launches("com.example.alpha", 3);
        launches("com.example.zeta", 40);
        // Zeta's 40 launches outrank Alpha's 3, so Zeta heads the list as soon as the launch-count
        // sort is picked, with no settle in between.
        shadowOf(activity).clickMenuItem(R.id.sort_launch_count);
        assertEquals("Zeta", labels(list(activity, 1)).get(0));

        View button = activity.findViewById(R.id.btn_uninstall);
        // The button is shown but disabled while nothing is ticked.
        assertEquals(View.VISIBLE, button.getVisibility());
        assertFalse(button.isEnabled());
        // Ticking both rows enables the button once the looper has delivered the change.
        row(users, "Zeta").findViewById(R.id.check_box).performClick();
        row(users, "Alpha").findViewById(R.id.check_box).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.isEnabled());

        // One click starts a chain: Zeta is requested first; answering RESULT_OK removes its row
        // and brings Alpha's request.
        button.performClick();
        assertEquals("com.example.zeta", uninstallRequest(activity));
        answer(activity, "com.example.zeta", Activity.RESULT_OK);
        assertFalse(labels(list(activity, 1)).contains("Zeta"));
        assertEquals("com.example.alpha", uninstallRequest(activity));
        // Cancelling the last request ends the chain: no further request, nothing pending, the
        // button disabled again, and Alpha still listed.
        answer(activity, "com.example.alpha", Activity.RESULT_CANCELED);

        assertNull(uninstallRequest(activity));
        assertTrue(UninstallHelper.getInstance(app).getPendingPackages().isEmpty());
        assertFalse(button.isEnabled());
        assertTrue(labels(list(activity, 1)).contains("Alpha"));
    }

    @Test
    public void pagesComeBackWithTheScreenTurnedOrLeftAndReopened() throws Exception {
        // Built without extras and added to started by hand because start is not used here.
        ActivityController<AMActivity> controller = Robolectric.buildActivity(AMActivity.class).setup();
        started.add(controller);
        settle();
        // recreate stands for turning the screen; detaching and attaching AMFragment stands for
        // leaving the manager and reopening it, each step followed by settle.
        controller.recreate();
        settle();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        Fragment manager = fm.findFragmentByTag("AMFragment");
        fm.beginTransaction().detach(manager).commitNow();
        fm.beginTransaction().attach(manager).commitNow();
        settle();
        RecyclerView users = list(controller.get(), 1);
        // The user list's grandparent must be the current activity's pager, so the page was
        // rebuilt inside the live pager rather than left in an old view.
        assertEquals(controller.get().findViewById(R.id.pager), ((View) users.getParent()).getParent());
        assertTrue(labels(users).containsAll(Arrays.asList("Alpha", "Zeta")));
    }

    @Test
    public void aCardWithAShortVolumeIdLeavesTheSizesShown() throws Exception {
        // Adds a mounted, removable volume with fsUuid 1234-ABCD; the rows must still show a size.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("sd",
                new File("/storage/1234-ABCD"), "SD card", UserHandle.CURRENT, "mounted")
                .setIsRemovable(true).setFsUuid("1234-ABCD").build());
        AMActivity activity = start(AMActivity.class, new Intent(app, AMActivity.class));
        settle();
        assertFalse(((TextView) row(list(activity, 1), "Zeta").findViewById(R.id.size)).getText().toString().isEmpty());
    }

    @Test
    public void packageRemovedBroadcastShowsTheUninstallDialogAndClosesItsHost() throws Exception {
        // The manager is opened first so the test can see it react to the removal.
        AMActivity manager = start(AMActivity.class, new Intent(app, AMActivity.class));
        settle();
        // Calls the one manifest receiver for PACKAGE_REMOVED directly, with the application as
        // its context.
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.zeta")));
        // An open app manager drops the removed app's row.
        assertFalse(labels(list(manager, 1)).contains("Zeta"));

        // The dialog activity is started from the application, so its intent is read from the
        // application's shadow, with the dialog type as an extra.
        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(CADActivity.class.getName(), dialogIntent.getComponent().getClassName());
        assertEquals("dialog_type_uninstall", dialogIntent.getStringExtra("extra_dialog_type"));
        CADActivity host = start(CADActivity.class, dialogIntent);
        // Leaving and coming back keeps the one dialog.
        started.get(started.size() - 1).pause().resume();
        // After the pause and resume the host still holds exactly one fragment, so the dialog was
        // not added twice.
        assertEquals(1, host.getSupportFragmentManager().getFragments().size());
        // The latest dialog is the uninstall notice, and its message names the removed app by its
        // label.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Zeta"));

        // Dismissing the dialog and running the looper must finish the host.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
    }

    @Test
    public void packageAddedOpensTheInstallDialogButAReplacedPackageNothing() throws Exception {
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.alpha"));
        // EXTRA_REPLACING marks an update of an app already installed; no activity may start for
        // it.
        broadcast(replaced.putExtra(Intent.EXTRA_REPLACING, true));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A plain add opens the install dialog and passes the app's label as extra_app_name.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.alpha")));
        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals("dialog_type_install", dialogIntent.getStringExtra("extra_dialog_type"));
        assertEquals("Alpha", dialogIntent.getStringExtra("extra_app_name"));
    }

    @Test
    public void allTabOnlyWithUsageAccessOnThisApiLevel() throws Exception {
        // Access is denied before the activity starts, so the tabs are chosen without it.
        usageAccess(AppOpsManager.MODE_IGNORED);
        AMActivity without = start(AMActivity.class, new Intent(app, AMActivity.class));
        settle();
        TabLayout tabs = without.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("System", tabs.getTabAt(1).getText().toString());
        // Page 1 matches its tab: the system apps, and without usage access no sizes.
        ViewPager pager = without.findViewById(R.id.pager);
        // instantiateItem returns page 1's fragment so its mode can be checked: 3, the system
        // list, which matches the tab title.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals(3, page.getArguments().getInt("mode"));
        RecyclerView systemApps = list(without, 3);
        assertEquals(Collections.singletonList("System UI"), labels(systemApps));
        // Without usage access the size view is GONE rather than left blank.
        assertEquals(View.GONE, row(systemApps, "System UI").findViewById(R.id.size).getVisibility());

        // A fresh activity started with access granted has three tabs, with All second; only tabs
        // are read, so no settle is needed.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        AMActivity withAccess = start(AMActivity.class, new Intent(app, AMActivity.class));
        tabs = withAccess.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("All", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void sortOrders() {
        // Entries are built with a label, size and launch count; the entry named unknown has size
        // -1.
        AppRepository.AppEntry big = entry("Big", 900, 1);
        AppRepository.AppEntry small = entry("small", 10, 7);
        AppRepository.AppEntry unknown = entry("Apple", -1, 7);
        List<AppRepository.AppEntry> apps = new ArrayList<>(Arrays.asList(unknown, small, big));

        // Size order puts the largest first and -1 last: 900, 10, -1.
        Collections.sort(apps, AppRepository.SIZE_COMPARATOR);
        assertEquals(Arrays.asList(big, small, unknown), apps);
        // Name order gives Apple, Big, small.
        Collections.sort(apps, AppRepository.NAME_COMPARATOR);
        assertEquals(Arrays.asList(unknown, big, small), apps);
        // Launch-count order puts the highest first; unknown and small tie at 7 and keep their
        // earlier order because Collections.sort is stable, and Big, at 1, comes last.
        Collections.sort(apps, AppRepository.FREQUENCY_COMPARATOR);
        assertEquals(Arrays.asList(unknown, small, big), apps);
    }

    private static AppRepository.AppEntry entry(String label, long size, int launchCount) {
        // The entry wraps an empty ApplicationInfo; the fields the comparators read are set
        // directly.
        AppRepository.AppEntry entry = new AppRepository.AppEntry(new ApplicationInfo());
        entry.label = label;
        entry.size = size;
        entry.launchCount = launchCount;
        return entry;
    }

    @Test
    public void anyUnfinishedUninstallLeavesThePendingListAndEndsTheChain() throws Exception {
        AMActivity activity = start(AMActivity.class, new Intent(app, AMActivity.class));
        settle();
        RecyclerView users = list(activity, 1);
        row(users, "Alpha").findViewById(R.id.check_box).performClick();
        activity.findViewById(R.id.btn_uninstall).performClick();
        assertEquals("com.example.alpha", uninstallRequest(activity));

        // RESULT_FIRST_USER is neither OK nor cancel, yet it still ends the chain, leaves nothing
        // pending and unticks Alpha.
        answer(activity, "com.example.alpha", Activity.RESULT_FIRST_USER);
        assertNull(uninstallRequest(activity));
        assertTrue(UninstallHelper.getInstance(app).getPendingPackages().isEmpty());
        assertFalse(AppSelectionManager.getInstance(app).isSelected("com.example.alpha"));
    }
}
