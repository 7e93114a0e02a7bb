/*
 * Drives StayService under Robolectric and checks what its notifications, shortcuts and scheduled
 * prompts lead to. service() builds the service lazily and keeps its controller, so tearDown
 * destroys it only in tests that used it. Notification contents are read by inflating each
 * notification's RemoteViews into a throwaway FrameLayout and looking views up by id. Clicks on
 * those views are followed through the shadow application's queue of started activities. Idling
 * the main looper stands in for elapsed time in the scheduling and bubble tests. SDK_INT is
 * swapped by reflection and always restored in a finally block.
 */
package com.pribeno.optimizer.a.svc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.a.mod.clean.JunkStats;
import com.pribeno.optimizer.a.mod.clean.ModuleManager;
import com.pribeno.optimizer.a.ui.act.CActivity;
import com.pribeno.optimizer.a.ui.act.CJActivity;
import com.pribeno.optimizer.a.ui.act.DBActivity;
import com.pribeno.optimizer.a.ui.act.HMActivity;
import com.pribeno.optimizer.a.ui.act.SActivity;
import com.pribeno.optimizer.app.ui.v.widgets.PowerBoostView;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.optimizer.util.FloatingWindowManager;
import com.pribeno.optimizer.util.PowerBoostOverlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StayServiceJobsTest {

    /**
     * Robolectric's application for the current test; every system service and preference store
     * below is reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager notifications;
    /**
     * Both stay null until service() runs, so a non-null controller tells tearDown that a service
     * was created in this test.
     */
    private ServiceController<StayService> controller;
    private StayService service;

    @Before
    public void setUp() {
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        // Destroys only a service the test actually created, so tests about other classes never
        // start one just to tear it down.
        if (controller != null) {
            controller.destroy();
        }
    }

    private StayService service() {
        // Builds the service once per test and returns the same instance afterwards. Tests read
        // the foreground notification right after this call, so create() must already have posted
        // it.
        if (service == null) {
            controller = Robolectric.buildService(StayService.class).create();
            service = controller.get();
        }
        return service;
    }

    private View content(Notification notification) {
        // Applies the RemoteViews against a fresh parent so its views can be searched and clicked
        // like an ordinary inflated layout.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private String message(int id) {
        // Returns null when nothing is posted under the id, which lets tests assert that a prompt
        // was not shown; otherwise returns the text of the message view.
        Notification n = shadowOf(notifications).getNotification(id);
        return n == null ? null : ((TextView) content(n).findViewById(R.id.message)).getText().toString();
    }

    private void command(Intent intent) {
        // Calls onStartCommand directly, with flags 0 and start id 1, instead of going through
        // startService, so the command runs synchronously before the assertions.
        service().onStartCommand(intent, 0, 1);
    }

    private void command(String action) {
        command(new Intent(app, StayService.class).setAction(action));
    }

    /** Clicks a view of the persistent notification and routes the intent through the home screen. */
    private String openFromBar(int viewId) {
        // Clicking a RemoteViews view fires its pending intent. The next lines require that intent
        // to start HMActivity, then let HMActivity forward to the real target.
        content(shadowOf(service()).getLastForegroundNotification()).findViewById(viewId).performClick();
        Intent toHome = shadowOf(app).getNextStartedActivity();
        assertEquals(HMActivity.class.getName(), toHome.getComponent().getClassName());
        // Creating HMActivity with the forwarded intent runs its onCreate, which must start the
        // final screen; that screen's class name is what the caller compares.
        ActivityController<HMActivity> home = Robolectric.buildActivity(HMActivity.class, toHome).create();
        String target = shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName();
        // Destroying each home instance keeps the four calls in one test from leaving several live
        // HMActivity objects.
        home.destroy();
        return target;
    }

    @Test
    public void barShortcutsOpenCleanBoostCoolerAndSettings() {
        // The foreground notification must use id 4130, the same id the settings test looks up in
        // the notification manager.
        assertEquals(4130, shadowOf(service()).getLastForegroundNotificationId());
        assertEquals(CJActivity.class.getName(), openFromBar(R.id.f_junk));
        assertEquals(DBActivity.class.getName(), openFromBar(R.id.f_boost));
        assertEquals(CActivity.class.getName(), openFromBar(R.id.f_cooler));
        assertEquals(SActivity.class.getName(), openFromBar(R.id.setting));
    }

    @Test
    public void withTheBarOffTheServiceStillEntersTheForegroundWithAValidNotification() {
        // The bar preference is turned off before the service exists, so onCreate runs with it
        // disabled. The service must still go foreground with a notification on the Setting
        // channel that carries a small icon.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("enable_notification", false).commit();
        Notification bare = shadowOf(service()).getLastForegroundNotification();
        assertEquals("Setting", bare.getChannelId());
        assertNotNull(bare.getSmallIcon());
    }

    private PreferenceFragmentCompat settings() {
        SActivity activity = Robolectric.buildActivity(SActivity.class).setup().get();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
    }

    @Test
    public void settingsSwitchTheBarAndTheTemperatureUnit() {
        // The service must exist before the switch changes; otherwise there is nothing whose
        // reaction to the preference can be observed.
        service();
        PreferenceFragmentCompat fragment = settings();
        SwitchPreferenceCompat bar = (SwitchPreferenceCompat) fragment.findPreference("enable_notification");
        // Turning the switch off must stop the foreground state and remove notification 4130, and
        // turning it back on must post it again.
        bar.setChecked(false);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(shadowOf(notifications).getNotification(4130));
        bar.setChecked(true);
        assertNotNull(shadowOf(notifications).getNotification(4130));

        // The cooler prompt is posted under id 1. The unit chosen in settings shows up only when
        // the command runs again, so the prompt is re-sent after setValue.
        command("action_cpu_cooler_notify");
        assertTrue(message(1), message(1).contains("℃"));
        ((ListPreference) fragment.findPreference("temp_unit")).setValue("℉");
        command("action_cpu_cooler_notify");
        assertTrue(message(1), message(1).contains("℉"));
    }

    @Test
    public void promptsShowWhatTheirActionsSay() {
        command("action_phone_boost_notify");
        assertTrue(message(0), message(0).contains("% RAM used"));

        // JunkStats.daysSinceClean is a static read when the junk prompt (id 4) is built. At 12
        // the count appears in the text as " 12days ", while at 30 the whole message becomes the
        // fixed junk_notify_long string.
        JunkStats.daysSinceClean = 12;
        command("action_junk_clean_notify");
        assertTrue(message(4), message(4).contains(" 12days "));
        JunkStats.daysSinceClean = 30;
        command("action_junk_clean_notify");
        assertEquals(app.getString(R.string.junk_notify_long), message(4));

        // Without a restart_num extra no prompt is posted under id 2; with restart_num 3 the text
        // begins with that count.
        command("action_auto_restart_notify");
        assertNull("no count, no prompt", message(2));
        // This intent has only an action and no component, which is enough because onStartCommand
        // is called directly.
        command(new Intent("action_auto_restart_notify").putExtra("restart_num", 3));
        assertTrue(message(2), message(2).startsWith("3 apps restarted"));
    }

    @Test
    public void restartPromptOpensThePowerBoostOverlayOnHome() throws Exception {
        command(new Intent("action_auto_restart_notify").putExtra("restart_num", 2));
        // Fires the content intent of restart prompt 2. It must reach HMActivity with intent_goto
        // set to PowerBoost, and HMActivity must then show the overlay itself rather than start
        // another screen.
        shadowOf(notifications).getNotification(2).contentIntent.send();
        Intent toHome = shadowOf(app).getNextStartedActivity();
        assertEquals("PowerBoost", toHome.getStringExtra("intent_goto"));
        HMActivity home = Robolectric.buildActivity(HMActivity.class, toHome).create().get();
        assertNull("home must not open itself again", shadowOf(home).getNextStartedActivity());
        ViewGroup content = home.findViewById(android.R.id.content);
        // The overlay must be the last child of android.R.id.content, that is, on top. Clicking
        // its close view must remove it from that position.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof PowerBoostView);
        View close = content.findViewById(R.id.close);
        close.performClick();
        assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof PowerBoostView);
    }

    @Test
    public void powerBoostOverlayAddedToTheWindowAgainStaysShown() {
        PowerBoostOverlay overlay = new PowerBoostOverlay();
        // The overlay is added to the window twice, with a looper flush after each add; the boost
        // view must still be attached at the end, so a repeated add must not leave it detached.
        overlay.show(app, "PowerBoost", null);
        overlay.addToWindow(app);
        shadowOf(getMainLooper()).idle();
        overlay.addToWindow(app);
        shadowOf(getMainLooper()).idle();
        assertTrue(overlay.boostView.isAttachedToWindow());
    }

    @Test
    public void moduleManagerSchedulesOnePromptPerRound() {
        // Memory info is set to 3000 available of 4000 total, last_clean_time to five days ago
        // (432,000,000 ms back), and a cool is recorded, all before the manager starts.
        ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
        low.totalMem = 4000;
        low.availMem = 3000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(low);
        long fiveDaysAgo = System.currentTimeMillis() - 5 * 24 * 3600 * 1000L;
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putLong("last_clean_time", fiveDaysAgo).commit();
        new AppSettings(app).recordCool();
        ModuleManager.getInstance().init(app);
        // Drops any service starts caused by init itself, so only the starts produced by the
        // scheduled round are counted.
        shadowOf(app).clearStartedServices();
        // Nothing may start in the first 119 minutes. At minute 120 exactly one start must arrive,
        // carrying the junk clean action, and the queue must then be empty.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(119));
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("action_junk_clean_notify", shadowOf(app).getNextStartedService().getAction());
        assertNull(shadowOf(app).getNextStartedService());
    }

    private void foreground(String className) {
        // Adds a MOVE_TO_FOREGROUND event for the class under package x, one second in the past.
        // It then runs 500 ms of main-looper time so work posted in that window runs before the
        // assertions.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage("x").setClass(className)
                        .setTimeStamp(System.currentTimeMillis() - 1000).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void bubbleFollowsTheSettingsAndTheLauncherBelowApi25() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a process-wide static, so it is forced to 24 only inside the try block and
        // always put back in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        try {
            AppSettings settings = new AppSettings(app);
            // Floating is enabled before the service is created, so the bubble must already be
            // showing once service() returns.
            settings.setFloatingWindowEnabled(true);
            service();
            FloatingWindowManager bubble = FloatingWindowManager.getInstance();
            assertTrue(bubble.isShowing());
            // With only-home on, a foreground event for a non-launcher class must hide the bubble,
            // and one for the launcher class must show it again.
            settings.setFloatingOnlyHomeEnabled(true);
            foreground("com.example.Game");
            assertFalse("only on the launcher", bubble.isShowing());
            foreground("com.android.launcher3.Launcher");
            assertTrue(bubble.isShowing());
            settings.setFloatingWindowEnabled(false);
            // After the switch is turned off, half a second of looper time must be enough for the
            // bubble to hide.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            assertFalse("switched off", bubble.isShowing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void bubbleStaysOffFromApi25EvenWhenEnabled() {
        // Runs without the SDK override. show() must leave the bubble hidden, and the settings
        // screen must hide the floating window switch.
        FloatingWindowManager bubble = FloatingWindowManager.getInstance();
        bubble.show();
        assertFalse(bubble.isShowing());
        SwitchPreferenceCompat floating = (SwitchPreferenceCompat) settings().findPreference("enable_floating_window");
        assertFalse(floating.isVisible());
    }
}
