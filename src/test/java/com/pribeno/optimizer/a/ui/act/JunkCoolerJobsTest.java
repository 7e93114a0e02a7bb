/*
 * Runs the junk clean and CPU cooler screens under Robolectric against real files and a fake
 * running app. setUp writes three junk files: a 3000-byte APK in Download, a 5000-byte file under
 * the cache directory and a 700-byte log. Each is sized so that group totals and freed sizes can
 * be checked as sums. Scans and cleans finish on other threads, so await idles the main looper
 * until the list changes, and row idles 100 ms before each lookup so bound holders exist. The tall
 * w360dp-h1280dp screen gives the lists room to lay out their rows, and the last test lays a list
 * out by hand at 360 by 20000 pixels.
 */
package com.pribeno.optimizer.a.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.a.mod.clean.JunkStats;
import com.pribeno.optimizer.app.mod.AppSession;
import com.pribeno.optimizer.app.mod.GameModuleLoader;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.optimizer.ui.adapter.CleanResultAdapter;
import com.pribeno.optimizer.ui.adapter.CoolerResultAdapter;
import com.pribeno.optimizer.util.TemperatureUtils;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.tagmanager.ShippedContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Junk clean and the CPU cooler through their own screens and adapters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class JunkCoolerJobsTest {

    private Application app;
    /**
     * Controllers from start, shut down in tearDown.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private File apk;
    private File cache;
    private File log;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File storage = Environment.getExternalStorageDirectory();
        // The three files total 3000 + 5000 + 700 = 8700 bytes of junk.
        apk = write(new File(storage, "Download/old.apk"), 3000);
        cache = write(new File(app.getCacheDir(), "thumbs/img.cache"), 5000);
        log = write(new File(storage, "app/logs/run.log"), 700);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    private static File write(File file, int bytes) throws Exception {
        // Creates missing folders first, then fills the file with zero bytes of the given length,
        // so its size is exact.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /**
     * Uses the platform's file size formatter, so expected labels follow its units and rounding.
     */
    private String size(long bytes) {
        return Formatter.formatFileSize(app, bytes);
    }

    private <T extends android.app.Activity> T start(Class<T> type) {
        // Every screen opens with the HomeEntry entry point.
        ActivityController<T> controller = Robolectric.buildActivity(type,
                new Intent(app, type).putExtra("entry_point", "HomeEntry")).setup();
        started.add(controller);
        return controller.get();
    }

    /** Runs the main looper until the condition holds (scans and cleans work on other threads). */
    private void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 tries with 10 ms sleeps, about 5 s; it runs only tasks already due and, unlike
        // idleFor, never moves the clock.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met");
    }

    private RecyclerView scannedList(CJActivity activity) throws Exception {
        final RecyclerView list = activity.findViewById(R.id.junk_list);
        // The adapter is set only when the scan is done.
        await(() -> list.getAdapter() != null);
        return list;
    }

    private View row(RecyclerView list, int position) {
        // Lets pending layout run first, since findViewHolderForAdapterPosition returns null for a
        // position with no laid-out holder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Position of the group row with this title. */
    private int group(RecyclerView list, int title) {
        // Walks the rows in order; group rows are those with a junk_group_title view, and the
        // first whose title matches wins.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row.findViewById(R.id.junk_group_title) != null
                    && text(row, R.id.junk_group_title).equals(app.getString(title))) {
                return i;
            }
        }
        throw new AssertionError("no group " + app.getString(title));
    }

    @Test
    public void junkCleanListsJunkByTypeAndDeletesOnlyTheTickedFiles() throws Exception {
        CJActivity activity = start(CJActivity.class);
        RecyclerView list = scannedList(activity);
        View apkGroup = row(list, group(list, R.string.junk_type_apk));
        // One APK of 3000 bytes in the APK group.
        assertEquals("1 items", text(apkGroup, R.id.junk_group_count));
        assertEquals(size(3000), text(apkGroup, R.id.junk_group_size));
        assertEquals(size(5000), text(row(list, group(list, R.string.junk_type_cache)), R.id.junk_group_size));
        assertEquals(size(700), text(row(list, group(list, R.string.junk_type_log)), R.id.junk_group_size));

        // Unticks the APK group, leaving cache and log: 5000 + 700 = 5700 bytes on the button.
        apkGroup.findViewById(R.id.junk_group_check).performClick();
        TextView button = activity.findViewById(R.id.junk_clean);
        assertEquals(app.getString(R.string.junk_clean_button, size(5700)), button.getText().toString());
        button.performClick();
        // The list switches to CleanResultAdapter once cleaning ends.
        await(() -> list.getAdapter() instanceof CleanResultAdapter);

        // The unticked APK stays; the cache file goes but the cache folder itself is kept.
        assertTrue(apk.exists());
        assertFalse(cache.exists());
        assertTrue(app.getCacheDir().exists());
        assertFalse(log.exists());
        AppSettings settings = new AppSettings(app);
        // Exactly the 5700 bytes of the ticked files.
        assertEquals(5700, settings.getTotalCleanedSize());
        assertTrue(settings.getLastCleanTime() > 0);
        // update rereads the last clean time; a clean just now gives 0 days.
        JunkStats.update(app);
        assertEquals(0, JunkStats.daysSinceClean);
        // The first result row is the header, type -1, with the freed total.
        assertEquals(-1, list.getAdapter().getItemViewType(0));
        assertEquals(size(5700), text(row(list, 0), R.id.junk_total));
    }

    @Test
    public void groupCheckTicksAllItsFilesRowsExpandAndNothingTickedDeletesNothing() throws Exception {
        // Two temp files of 100 and 200 bytes in different folders, on top of the setUp files:
        // 3000 + 5000 + 700 + 300 = 9000 bytes in all.
        File a = write(new File(Environment.getExternalStorageDirectory(), "a.tmp"), 100);
        File b = write(new File(Environment.getExternalStorageDirectory(), "x/b.temp"), 200);
        CJActivity activity = start(CJActivity.class);
        RecyclerView list = scannedList(activity);
        int count = list.getAdapter().getItemCount();
        int temp = group(list, R.string.junk_type_temp);
        assertEquals(size(300), text(row(list, temp), R.id.junk_group_size));

        // A tap on the group row expands it: its files follow it, each with its size.
        row(list, temp).performClick();
        // Expanding inserts one row per file, two here.
        assertEquals(count + 2, list.getAdapter().getItemCount());
        List<String> sizes = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            sizes.add(text(row(list, temp + i), R.id.junk_size));
            // Files start ticked, like their group.
            assertTrue(((CheckBox) row(list, temp + i).findViewById(R.id.junk_check)).isChecked());
        }
        // Sorted so the check does not depend on the order the files are listed in.
        Collections.sort(sizes);
        assertEquals(java.util.Arrays.asList(size(100), size(200)), sizes);

        // Unticking the group unticks its files; ticking every file ticks the group again.
        row(list, temp).findViewById(R.id.junk_group_check).performClick();
        for (int i = 1; i <= 2; i++) {
            assertFalse(((CheckBox) row(list, temp + i).findViewById(R.id.junk_check)).isChecked());
        }
        TextView button = activity.findViewById(R.id.junk_clean);
        // With temp unticked, 9000 − 300 = 8700 bytes stay ticked.
        assertEquals(app.getString(R.string.junk_clean_button, size(8700)), button.getText().toString());
        // Tapping a file row ticks it; with one of two ticked, the group stays unticked.
        row(list, temp + 1).performClick();
        assertFalse(((CheckBox) row(list, temp).findViewById(R.id.junk_group_check)).isChecked());
        row(list, temp + 2).findViewById(R.id.junk_check).performClick();
        assertTrue(((CheckBox) row(list, temp).findViewById(R.id.junk_group_check)).isChecked());

        // A second tap on the group row collapses it back to the first row count.
        row(list, temp).performClick();
        assertEquals(count, list.getAdapter().getItemCount());

        // With nothing ticked a clean deletes nothing.
        for (int i = 0; i < count; i++) {
            // After collapse every row is a group row, and each is ticked (temp too, since both
            // its files are), so one tap each unticks them all.
            row(list, i).findViewById(R.id.junk_group_check).performClick();
        }
        assertEquals(app.getString(R.string.junk_clean_button, size(0)), button.getText().toString());
        button.performClick();
        await(() -> list.getAdapter() instanceof CleanResultAdapter);
        // Every file, the setUp ones included, must survive.
        for (File file : new File[]{a, b, apk, cache, log}) {
            assertTrue(file.getPath(), file.exists());
        }
        // With nothing ticked, nothing is added to the cleaned total.
        assertEquals(0, new AppSettings(app).getTotalCleanedSize());
    }

    @Test
    public void coolerShowsTheTemperatureStopsTheRunningAppsAndShowsItsCardsInOrder() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // One running app at pid 300 for the cooler to stop.
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(info.packageName, 300, new String[]{info.packageName})));

        CActivity activity = start(CActivity.class);
        final RecyclerView list = activity.findViewById(R.id.cooler_list);
        // Waits for the result adapter, then gives 3 s of clock for its animations and cards.
        await(() -> list.getAdapter() instanceof CoolerResultAdapter);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The header row shows the temperature AppSession holds, in TemperatureUtils' format.
        assertEquals(TemperatureUtils.formatTemperature(app, AppSession.getInstance().getCpuTemperature(), false),
                text(row(list, 0), R.id.cooler_temperature));
        // The shadow records the package passed to killBackgroundProcesses, so this shows the game
        // was stopped.
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        // The status counts one cooled app.
        assertEquals(app.getString(R.string.cooler_cooled, 1), text(row(list, 0), R.id.cooler_status));
        assertTrue(new AppSettings(app).getLastCoolTime() > 0);
        // Header, the first ad right under it, then the memory, storage and network cards in turn.
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.add(list.getAdapter().getItemViewType(i));
        }
        assertEquals(types.toString(), -1, (int) types.get(0));
        // Type 16, the first ad, sits right under the header; types 11, 12 and 2 must come in that
        // order.
        assertEquals(types.toString(), 16, (int) types.get(1));
        assertTrue(types.toString(), types.indexOf(11) < types.indexOf(12) && types.indexOf(12) < types.indexOf(2));
    }

    /** Lays the list out tall enough to show every row. */
    static void layOut(RecyclerView list) {
        // Exact specs force a 360 by 20000 pixel layout, tall enough that every row gets a child
        // view.
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 20000);
    }

    @Test
    public void cleanResultAddsNoRowForLateAdsOfANetworkItHasNoCardFor() throws Exception {
        // Both result ad slots are set to a network CleanResultAdapter has no card for; each
        // instance is released and rebuilt so it takes the new container.
        for (String slot : new String[]{"clean_result_native_1", "result_native_2"}) {
            ConfContainerHolderSingleton.setContainerHolder(ShippedContainer.withAds(app, slot, "mopub"));
            NativeModel.releaseInstance(slot);
            NativeModel.getInstanceById(slot);
        }
        // Idling lets the games finish loading before the adapter below is built.
        GameModuleLoader.getInstance().loadGames(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The home's Clean tab loads both ads; they arrive once the result shows.
        NativeModel.getInstance(app, NativeModel.cleanResultNative).loadAdWithSizeAndFlag(app, false, AdSize.MEDIUM_RECTANGLE);
        NativeModel.getInstance(app, NativeModel.resultNative2).loadAdWithSize(app, AdSize.MEDIUM_RECTANGLE);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        CleanResultAdapter adapter = new CleanResultAdapter(app, new View(app));
        list.setAdapter(adapter);
        layOut(list);
        // Rows laid out before the ads arrive; after they arrive the count must not grow.
        int rows = list.getChildCount();

        // Two seconds lets both ads load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        layOut(list);
        assertEquals(rows, adapter.getItemCount());
        // Every row still has a child view, so no empty row was added.
        assertEquals(rows, list.getChildCount());
        adapter.destroy();
        // Resets the shared container and both instances so later tests see the default ad setup.
        ConfContainerHolderSingleton.setContainerHolder(null);
        NativeModel.releaseInstance("clean_result_native_1");
        NativeModel.releaseInstance("result_native_2");
    }
}
