package com.pribeno.optimizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribeno.optimizer.a.ui.act.HMActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: starts the app as its launcher does, under Robolectric. It launches
 * the manifest's launcher activity (or home with -Dgoto=NAME as its intent_goto), lets the clock run
 * until the screen opens the next one, follows each opened screen and prints the texts the user
 * sees there. -Dlaunches=N starts it N times in a row, as on one device (the launch count decides
 * whether a guide shows). With -Drobolectric.graphicsMode=NATIVE it also saves a PNG per screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Robolectric's device reports no memory; this one is a 4 GB phone with 1.5 GB free.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 29;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        int launches = Integer.parseInt(System.getProperty("launches", "1"));
        for (int launch = 1; launch <= launches; launch++) {
            System.out.println("#### launch " + launch);
            follow();
        }
    }

    private static void follow() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String target = System.getProperty("goto");
        Intent intent = target == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(app, HMActivity.class).putExtra("intent_goto", target);
        for (int hop = 0; intent != null && hop < 4; hop++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
            }
            screenshot(activity);
            // The screens it opened come back last first; the first one is followed (the splash
            // opens home, then its ad page above it, which closes itself).
            intent = shadowOf(activity).getNextStartedActivity();
            for (Intent earlier; (earlier = shadowOf(activity).getNextStartedActivity()) != null; intent = earlier) {
                System.out.println("(also opened " + intent.getComponent().getShortClassName() + ")");
            }
        }
    }

    private static void print(View view) {
        // Views of other ViewPager pages are laid out beside the screen, so they have no visible rect.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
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
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("java.io.tmpdir"), activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot " + file + ")");
    }
}
