/*
 * Drives the whole app inside a single Robolectric test and prints what each screen shows. start
 * prepares the simulated device once (memory figures, granted permissions, an optional SIM country
 * and junk files), then calls follow once per launch. Anything the app stores between launches
 * stays, because the runs share one application. follow keeps a stack of intents, builds and runs
 * each screen, hands its views to print and screenshot, and pushes the intents that screen
 * started; name labels the intents that are skipped or left waiting.
 */
package com.pribeno.optimizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribeno.optimizer.a.ui.act.HMActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The README's start command: starts the app as its launcher does, under Robolectric, with the
 * permissions that it asks for allowed. It launches the manifest's launcher activity (or home with
 * -Dgoto=NAME as its intent_goto), lets the clock run until the screen opens the next one, follows
 * the opened screens as a phone shows them (the last opened first, the ones below it once it
 * closes) and prints the texts the user sees there. -Dlaunches=N starts it N times in a row, as on
 * one device (the launch count decides whether a guide shows); -Dcountry=XX sets the SIM country.
 * With -Drobolectric.graphicsMode=NATIVE it also saves a PNG per screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's device reports no memory; this one is a 4 GB phone with 1.5 GB free.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The long literals matter: 4 << 30 in int arithmetic overflows to 0, while 4L << 30 is
        // 4,294,967,296 bytes and 3L << 29 is 1,610,612,736.
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 29;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The user allows what the app asks for, as when tapping "Allow".
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        String country = System.getProperty("country");
        // Without the property, the SIM country stays at Robolectric's default.
        if (country != null) {
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
        }
        // Done once before all launches, so later launches find the same files, or whatever the
        // app left of them.
        usedStorage();
        // Parsed up front, so a value that is not a number throws before any launch.
        int launches = Integer.parseInt(System.getProperty("launches", "1"));
        for (int launch = 1; launch <= launches; launch++) {
            System.out.println("#### launch " + launch);
            follow();
        }
    }

    /** A used phone's shared storage holds some junk: an empty one gets an old APK, a temporary file and a log. */
    private static void usedStorage() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        String[] files = storage.list();
        // Any existing entry means the storage counts as already used and nothing is added; a null
        // listing, as for a missing directory, still gets the files.
        if (files != null && files.length > 0) {
            return;
        }
        String[] names = {"Download/game-1.2.apk", "DCIM/.thumbnails/edit.tmp", "Documents/sync.log"};
        // Sizes by shift: 12 << 20 is 12,582,912 bytes, 300 << 10 is 307,200 and 40 << 10 is
        // 40,960.
        int[] sizes = {12 << 20, 300 << 10, 40 << 10};
        for (int i = 0; i < names.length; i++) {
            File file = new File(storage, names[i]);
            // Parent folders are created first, or opening the file would fail.
            file.getParentFile().mkdirs();
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // setLength gives the file its size without writing any content.
                out.setLength(sizes[i]);
            }
        }
    }

    private static void follow() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String target = System.getProperty("goto");
        // Used as a stack: push and pop both work on the top, so the most recently pushed intent
        // is the next screen shown.
        Deque<Intent> screens = new ArrayDeque<>();
        screens.push(target == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(app, HMActivity.class).putExtra("intent_goto", target));
        // Six hops at most, so screens that keep opening each other still end the walk.
        for (int hop = 0; !screens.isEmpty() && hop < 6; hop++) {
            Intent intent = screens.pop();
            // Intents with no component, or aimed at another package such as system settings, are
            // only named, not run.
            if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
                System.out.println("(opened a system screen: " + name(intent) + ")");
                continue;
            }
            // setup() takes the activity through create, start and resume and makes it visible, as
            // a real launch would.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            Activity activity = controller.get();
            // The clock runs 8 s; work on other threads (scans) gets time to report.
            for (int step = 0; step < 80; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(2);
            }
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            // Only the newest dialog is printed, and only while it is showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
            }
            screenshot(activity);
            // The screens it opened lie above it, the last one on top, and show first (the splash
            // opens home, then the ad page above it). The ones below show once those above close.
            List<Intent> opened = new ArrayList<>();
            // Each call removes one recorded start, so this drains every screen the activity
            // opened; add(0, ...) reverses the read order before they are pushed.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                opened.add(0, next);
            }
            // A finishing screen is torn down. One that stays and opened nothing is where the user
            // would rest, so the walk stops there.
            if (activity.isFinishing()) {
                controller.pause().stop().destroy();
            } else if (opened.isEmpty()) {
                break;
            }
            for (Intent next : opened) {
                screens.push(next);
            }
        }
        // Whatever is still stacked when the walk ends is listed as waiting under the last screen.
        for (Intent below : screens) {
            System.out.println("(below it: " + name(below) + ")");
        }
    }

    private static String name(Intent intent) {
        // The short component form (package and class), or the action when the intent names no
        // class.
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().flattenToShortString();
    }

    private static void print(View view) {
        // Views of other ViewPager pages are laid out beside the screen, so they have no visible rect.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Depth-first in child order, so texts come out as the view tree nests them; empty texts
        // are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(Activity activity) throws Exception {
        // Only the NATIVE graphics mode draws real pixels, so the other modes skip the file.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named by activity class in the temp directory, so a later visit to the same activity
        // overwrites its PNG.
        File file = new File(System.getProperty("java.io.tmpdir"), activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot " + file + ")");
    }
}
