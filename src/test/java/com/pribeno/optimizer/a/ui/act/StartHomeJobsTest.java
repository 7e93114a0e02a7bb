/*
 * Robolectric tests of the splash screen (CVActivity) and the home screen (HMActivity): where the
 * splash routes on each launch, home's memory text, cards and buttons, the storage tab,
 * intent_goto routing, the bottom bar, the launcher shortcut, the consent form and late native
 * ads. The helpers fake memory and usage access through the shadows, read the class name of each
 * started screen, and advance the main looper clock so posted and delayed work runs. Home is
 * usually built through setup and then idled three seconds so its delayed start-up work has run
 * before the test checks anything.
 */
package com.pribeno.optimizer.a.ui.act;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.consent.ConsentSpUtils;
import com.google.android.gms.tagmanager.ShippedContainer;
import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.mod.mm.AppKiller;
import com.pribeno.optimizer.clean.ui.v.widgets.BottomNavigationBar;
import com.pribeno.optimizer.event.ColorChangeEvent;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.optimizer.app.mod.GameModuleLoader;
import com.pribeno.optimizer.ui.adapter.HomeAdapter;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartHomeJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started, so tests can assert that no screen opened.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void idle(int seconds) {
        // idleFor moves the looper clock forward, running every task due within that many seconds,
        // including delayed posts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void usageAccess(int mode) {
        // The mode is set for this app's uid and package, which is what the app checks for usage
        // access.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), mode);
    }

    private void useMemory(int percent) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Total is 100 MiB and free is (100 - percent) MiB, so the used share equals percent: 25
        // gives 75 MiB free and 25% used.
        info.totalMem = 100L << 20;
        info.availMem = (100L - percent) << 20;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // Called after each change so the provider's figures match the new shadow values.
        AppKiller.MemoryInfoProvider.refresh();
    }

    private HMActivity home(Intent intent) {
        HMActivity home = Robolectric.buildActivity(HMActivity.class, intent).setup().get();
        idle(3);
        return home;
    }

    @Test
    public void splashOpensTheGuideOnEveryThirdLaunchElseHomeWithItsAdPage() {
        CVActivity first = Robolectric.buildActivity(CVActivity.class).setup().get();
        // Six seconds is enough for the splash delay to pass and the next screen to start.
        idle(6);
        assertEquals(CombinedGuideActivity.class.getName(), next(first));
        // Only the guide was started on the first launch; home was not.
        assertNull(next(first));
        assertTrue(first.isFinishing());
        // The launch count is stored and was 1 after the first launch.
        assertEquals(1, new AppSettings(context).getShowCount());

        CVActivity second = Robolectric.buildActivity(CVActivity.class).setup().get();
        idle(6);
        // Started last, the ad page sits above home.
        assertEquals(CVAActivity.class.getName(), next(second));
        // On the second launch the count reaches 2 and both the ad page and home were started.
        assertEquals(HMActivity.class.getName(), next(second));
        assertEquals(2, new AppSettings(context).getShowCount());
    }

    @Test
    public void backOnTheSplashLeavesWithoutOpeningTheNextScreen() {
        ActivityController<CVActivity> splash = Robolectric.buildActivity(CVActivity.class).create().start().resume();
        // Back is pressed while the splash delay is still running.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Idling after destroy proves the delayed navigation never fires.
        idle(6);
        assertNull(next(splash.get()));
        // A launch left with back is not counted.
        assertEquals(0, new AppSettings(context).getShowCount());
    }

    @Test
    public void homeShowsTheMemoryUsageAndItsTilesAndButtonsOpenTheirScreens() {
        useMemory(25);
        ActivityController<HMActivity> controller = Robolectric.buildActivity(HMActivity.class).setup();
        idle(3);
        HMActivity home = controller.get();
        TextView memory = home.findViewById(R.id.memory_text);
        // With 25 of 100 MiB used, the text reads 25% memory used.
        assertEquals("25% memory used", memory.getText().toString());
        // The memory changes while home is shown; coming back home still shows it.
        useMemory(62);
        // Pausing and resuming home makes it read the memory again.
        controller.pause().resume();
        idle(1);
        assertEquals("62% memory used", ((TextView) home.findViewById(R.id.memory_text)).getText().toString());

        // Each card opens its own screen.
        home.findViewById(R.id.clean_card).performClick();
        assertEquals(CJActivity.class.getName(), next(home));
        home.findViewById(R.id.boost_card).performClick();
        assertEquals(DBActivity.class.getName(), next(home));
        home.findViewById(R.id.cooler_card).performClick();
        assertEquals(CActivity.class.getName(), next(home));

        // Without usage access each button asks for it first.
        usageAccess(AppOpsManager.MODE_ERRORED);
        home.findViewById(R.id.fb_a_m).performClick();
        home.findViewById(R.id.fb_b_m).performClick();
        idle(1);
        // Neither button starts a screen; a permission dialog fragment shows instead.
        assertNull(next(home));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("permission_dialog"));

        // With access granted, the same buttons open their screens right away.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        home.findViewById(R.id.fb_a_m).performClick();
        assertEquals(AMActivity.class.getName(), next(home));
        home.findViewById(R.id.fb_b_m).performClick();
        assertEquals(BMActivity.class.getName(), next(home));
    }

    @Test
    public void storageTabShowsTheDaysAndTheTotalCleaned() {
        ActivityController<HMActivity> controller = Robolectric.buildActivity(HMActivity.class).setup();
        idle(3);
        HMActivity home = controller.get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle(1);
        // On the first day the count is 1, so the shown number is whole days since the first run
        // plus one.
        assertEquals("1 days", ((TextView) home.findViewById(R.id.time)).getText().toString());
        assertEquals("0 B", ((TextView) home.findViewById(R.id.size)).getText().toString());

        // Back on the tab two days later: the days count again.
        context.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong("first_run_time", System.currentTimeMillis() - 2 * 86400000L).commit();
        // A full stop and restart cycle makes the tab read the first run time again.
        controller.pause().stop().restart().start().resume();
        idle(1);
        assertEquals("3 days", ((TextView) home.findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void intentGotoOpensItsScreenAndAnUnknownNameStaysHome() {
        Intent intent = new Intent(context, HMActivity.class).putExtra("intent_goto", "Cooler");
        ActivityController<HMActivity> controller = Robolectric.buildActivity(HMActivity.class, intent).setup();
        // The name Cooler opens CActivity.
        assertEquals(CActivity.class.getName(), next(controller.get()));
        // Turning the phone recreates home, which does not open the target again.
        controller.recreate();
        assertNull(next(controller.get()));

        // A new intent on a running home is routed too: Setting opens SActivity, an unknown name
        // opens nothing.
        controller.newIntent(new Intent(context, HMActivity.class).putExtra("intent_goto", "Setting"));
        assertEquals(SActivity.class.getName(), next(controller.get()));
        controller.newIntent(new Intent(context, HMActivity.class).putExtra("intent_goto", "Unknown"));
        assertNull(next(controller.get()));
    }

    @Test
    public void cleanTabClearsItsGuideDotAndTheBarFollowsTabsAndColours() {
        HMActivity home = home(null);
        BottomNavigationBar bar = home.findViewById(R.id.bottom_navigation_bar);
        ViewPager pager = home.findViewById(R.id.viewpager);
        ViewGroup cleanItem = (ViewGroup) bar.getChildAt(1);
        // Visibility 0 is View.VISIBLE: the clean item's guide dot shows until its tab is opened.
        assertEquals(0, cleanItem.getChildAt(1).getVisibility());

        // Opening the clean tab marks the guide as shown, selects bar item 1 and hides the dot.
        pager.setCurrentItem(1);
        assertTrue(new AppSettings(context).isGuideShown());
        assertEquals(1, bar.getSelectedItemIndex());
        assertFalse(cleanItem.getChildAt(1).isShown());

        // Clicking a bar item moves the pager to the same index.
        bar.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());

        ColorChangeEvent event = new ColorChangeEvent();
        // Colours are ARGB; the dark one goes to the status bar and the other to the bar
        // background.
        event.darkColor = 0xFF112233;
        event.color = 0xFF445566;
        EventBus.getDefault().post(event);
        assertEquals(0xFF112233, home.getWindow().getStatusBarColor());
        assertEquals(0xFF445566, ((ColorDrawable) bar.getBackground()).getColor());
    }

    @Test
    public void launcherShortcutIsInstalledOnce() {
        home(null);
        // Home is launched twice, but only one install broadcast may be sent.
        home(null);
        int installs = 0;
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())) {
                installs++;
                Intent target = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                // The shortcut must open OTBActivity.
                assertEquals(OTBActivity.class.getName(), target.getComponent().getClassName());
            }
        }
        assertEquals(1, installs);
    }

    /** Starts home on a device with that SIM country and answers the consent form if one shows. */
    private android.app.AlertDialog consentForm(String country, int answer) {
        // The SIM country decides whether the consent form applies.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
        // Clearing the dialog record means getLatestDialog returns null unless this home showed a
        // dialog.
        ShadowDialog.reset();
        home(null);
        android.app.AlertDialog form = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        if (form != null) {
            assertTrue(form.isShowing());
            // answer is a DialogInterface button constant, such as BUTTON_POSITIVE.
            form.getButton(answer).performClick();
            idle(1);
        }
        return form;
    }

    @Test
    public void inTheEeaHomeAsksForConsentUntilAnsweredAndTheAnswerReachesTheAdNetworks() {
        assertNotNull(consentForm("de", DialogInterface.BUTTON_POSITIVE));
        assertTrue(ConsentSpUtils.isPersonalizedAdsAllowed(context));
        // The default is false, so true here proves the answer was written to the other network's
        // preferences.
        assertTrue(context.getSharedPreferences("cloudtech_consent", 0).getBoolean("GDPR", false));
        // Once answered, a second home shows no form.
        assertNull(consentForm("de", DialogInterface.BUTTON_POSITIVE));

        // Clearing the consent preferences forgets the answer, so the form shows again.
        context.getSharedPreferences("ads_consent", 0).edit().clear().commit();
        assertNotNull(consentForm("no", DialogInterface.BUTTON_NEGATIVE));
        assertFalse(ConsentSpUtils.isPersonalizedAdsAllowed(context));
        // The default is true, so false proves the refusal was written.
        assertFalse(context.getSharedPreferences("cloudtech_consent", 0).getBoolean("GDPR", true));

        context.getSharedPreferences("ads_consent", 0).edit().clear().commit();
        // Outside the EEA no form shows, even with the answer cleared.
        assertNull(consentForm("us", DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void homeAddsNoRowForALateAdOfANetworkItHasNoCardFor() throws Exception {
        // A config that names mopub as the network for the splash_native slot; releasing the
        // instance makes the model rebuild from it.
        ConfContainerHolderSingleton.setContainerHolder(ShippedContainer.withAds(context, "splash_native", "mopub"));
        NativeModel.releaseInstance("splash_native");
        GameModuleLoader.getInstance().loadGames(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The splash loads the ad; it arrives once home shows.
        NativeModel.getInstanceById("splash_native").loadAdWithFlag(context, false);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter is built without a home screen, on a plain activity.
        HomeAdapter adapter = new HomeAdapter(activity, 300, new ActivityManager.MemoryInfo(), null);
        list.setAdapter(adapter);
        // Lays the list out so the rows it shows can be counted.
        JunkCoolerJobsTest.layOut(list);
        int rows = list.getChildCount();

        // Two seconds let the ad load finish; neither the adapter nor the laid-out list may gain a
        // row for it.
        idle(2);
        JunkCoolerJobsTest.layOut(list);
        assertEquals(rows, adapter.getItemCount());
        assertEquals(rows, list.getChildCount());
        // Releases the adapter and restores the static config and ad model for later tests.
        adapter.onDestroy();
        ConfContainerHolderSingleton.setContainerHolder(null);
        NativeModel.releaseInstance("splash_native");
    }
}
