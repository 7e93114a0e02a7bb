/*
 * Walks four features through their screens under Robolectric: turning on the notification
 * cleaner, clearing notifications, the game center and the app lock. Each test builds the screens
 * it needs with Robolectric controllers and follows the intents they start. Navigation is checked
 * by the class each next started intent names, and the test builds the named screen from that
 * intent when it goes on. State passes between screens through AppSettings, LockPrefs, the
 * Settings.Secure listener list and the cleaner service's static data.
 */
package com.pribeno.optimizer.a.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribeno.lock.app.activities.LockDeleteSelfPasswordActivity;
import com.pribeno.lock.app.activities.LockMasterActivity;
import com.pribeno.lock.app.prefs.LockPrefs;
import com.pribeno.optimizer.R;
import com.pribeno.optimizer.a.svc.NotificationCleanerService;
import com.pribeno.optimizer.app.mod.GameModuleLoader;
import com.pribeno.optimizer.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationListenerService;

import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationGameLockTest {

    @Test
    public void enableScreenTurnsTheCleanerOnOnceAccessIsGranted() {
        // intent_goto NotificationCleaner asks the home screen to open the cleaner.
        Intent toCleaner = new Intent(RuntimeEnvironment.getApplication(), HMActivity.class)
                .putExtra("intent_goto", "NotificationCleaner");
        ActivityController<HMActivity> home = Robolectric.buildActivity(HMActivity.class, toCleaner).setup();
        Intent toEnable = shadowOf(home.get()).getNextStartedActivity();
        // Without listener access the home screen sends the user to NCEActivity first.
        assertEquals(NCEActivity.class.getName(), toEnable.getComponent().getClassName());
        ActivityController<NCEActivity> controller = Robolectric.buildActivity(NCEActivity.class, toEnable).setup();
        NCEActivity activity = controller.get();
        activity.findViewById(R.id.btn).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());
        assertFalse(new AppSettings(activity).isNotificationCleanerEnabled());

        // Listing the service's component in enabled_notification_listeners is how the platform
        // records granted access.
        Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(activity, NotificationCleanerService.class).flattenToString());
        // Pausing and resuming makes the screen check again, as on return from settings; it now
        // turns the cleaner on, opens NCActivity and finishes.
        controller.pause().resume();
        assertTrue(new AppSettings(activity).isNotificationCleanerEnabled());
        assertEquals(NCActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // With access granted, the same home intent now goes straight to NCActivity.
        home.newIntent(toCleaner);
        assertEquals(NCActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cleanerClearsTheNotificationsOfOtherApps() {
        ServiceController<NotificationCleanerService> service = Robolectric.buildService(NotificationCleanerService.class).create();
        // Called by hand because the service is only created here, not bound by the system.
        service.get().onListenerConnected();
        ShadowNotificationListenerService shadow = shadowOf(service.get());
        // Two notifications from other apps, ids 1 and 2.
        shadow.addActiveNotification("com.example.chat", 1, new Notification());
        shadow.addActiveNotification("com.example.mail", 2, new Notification());

        NCActivity activity = Robolectric.buildActivity(NCActivity.class).setup().get();
        TextView count = activity.findViewById(R.id.tv_count);
        // The screen lists both at once, read from the service's active notifications.
        assertEquals(activity.getString(R.string.notification_count, 2), count.getText().toString());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.notification_list)).getChildCount());

        // Idles so anything posted while the screen set up has run before the button is tapped.
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.btn).performClick();
        // getNotifications is static, so the count is read without the service instance.
        assertEquals(0, NotificationCleanerService.getNotifications().size());
        assertEquals(activity.getString(R.string.notification_count, 0), count.getText().toString());
        // After the clear, one view, the ad, fills ad_container.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ad_container)).getChildCount());
    }

    @Test
    public void gameCenterListsTheShippedGamesAndOpensTheStorePage() {
        // loadGames reports back on the main looper, so the idle lets the two shipped games arrive
        // before the screen reads them.
        GameModuleLoader.getInstance().loadGames(null);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, GameModuleLoader.getInstance().getGames().size());

        GSActivity activity = Robolectric.buildActivity(GSActivity.class).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Measures with zero specs, then lays out 480 by 2000 so rows down to the second-last get
        // holders.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 2000);
        // The second-last row is the Block Puzzle entry.
        RecyclerView.ViewHolder row = recycler.findViewHolderForAdapterPosition(recycler.getAdapter().getItemCount() - 2);
        assertEquals("Block Puzzle", ((TextView) row.itemView.findViewById(R.id.title_tv)).getText().toString());
        // The ad row bound in a new holder takes the ad view over from the earlier one.
        RecyclerView.Adapter adapter = recycler.getAdapter();
        // Position 0 is the ad row; a new holder of its type bound there must end up holding the
        // single ad view.
        RecyclerView.ViewHolder again = adapter.createViewHolder(recycler, adapter.getItemViewType(0));
        adapter.bindViewHolder(again, 0);
        assertEquals(1, ((ViewGroup) again.itemView.findViewById(R.id.ad_container)).getChildCount());
        row.itemView.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link carries the game's package as its id parameter.
        assertTrue(store.getData().toString().contains("id=com.example.blockpuzzle"));
    }

    @Test
    public void lockSetsAPasswordLocksAppsAndRefusesAWrongPassword() {
        // Two launcher apps for the lock screen to list.
        for (String pkg : new String[]{"com.example.chat", "com.example.mail"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Main";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
        HMActivity home = Robolectric.buildActivity(HMActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        home.findViewById(R.id.toolbar_lock_icon).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(LockMasterActivity.class.getName(), open.getComponent().getClassName());
        LockMasterActivity master = Robolectric.buildActivity(LockMasterActivity.class, open).setup().get();
        // No password is set yet, so the lock icon opened the setup screen with the lock off.
        assertFalse(LockPrefs.getInstance().isLockEnabled());
        ((EditText) master.findViewById(R.id.et_password)).setText("1234");
        // Saving 1234 turns the lock on and lists the two apps as check boxes.
        master.findViewById(R.id.btn).performClick();
        assertTrue(LockPrefs.getInstance().isLockEnabled());
        LinearLayout apps = master.findViewById(R.id.app_list);
        assertEquals(2, apps.getChildCount());
        ((CheckBox) apps.getChildAt(0)).setChecked(true);
        ((CheckBox) apps.getChildAt(1)).setChecked(true);
        // A fresh screen shows both ticks, so ticking is saved at once.
        LinearLayout reopened = Robolectric.buildActivity(LockMasterActivity.class).setup().get().findViewById(R.id.app_list);
        assertTrue(((CheckBox) reopened.getChildAt(0)).isChecked() && ((CheckBox) reopened.getChildAt(1)).isChecked());

        // Clears the earlier intents so the next one read comes from this tap.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.toolbar_lock_icon).performClick();
        Intent fromMain = shadowOf(home).getNextStartedActivity();
        // With a password set, the lock icon asks for it first.
        assertEquals(LockDeleteSelfPasswordActivity.class.getName(), fromMain.getComponent().getClassName());
        LockDeleteSelfPasswordActivity check = Robolectric.buildActivity(LockDeleteSelfPasswordActivity.class, fromMain).setup().get();
        ((EditText) check.findViewById(R.id.et_password)).setText("0000");
        // A wrong password neither closes the screen nor opens anything.
        check.findViewById(R.id.btn).performClick();
        assertFalse(check.isFinishing());
        assertNull(shadowOf(check).getNextStartedActivity());
        ((EditText) check.findViewById(R.id.et_password)).setText("1234");
        // The right password opens the lock master screen.
        check.findViewById(R.id.btn).performClick();
        assertEquals(LockMasterActivity.class.getName(),
                shadowOf(check).getNextStartedActivity().getComponent().getClassName());
    }
}
