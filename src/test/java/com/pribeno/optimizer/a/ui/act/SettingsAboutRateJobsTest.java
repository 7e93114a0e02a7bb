/*
 * Robolectric tests that drive the settings screen (SActivity) through what a user sees: the about
 * and policy pages, the boost-charge shortcut switch, the usage-access prompt, the rate dialog and
 * the forced-update dialog. Each test builds a fully set-up screen, acts on its preferences or
 * dialogs, and reads the screens it started through the shadow's record of started intents.
 * afterOpens seeds an organic attribution preference and counts app opens before asking for the
 * rate dialog, so the rate tests depend on shared preferences staying put within one test. The
 * static remote-config holder is replaced in one test and cleared after every test.
 */
package com.pribeno.optimizer.a.ui.act;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.tagmanager.ShippedContainer;
import com.pribeno.optimizer.R;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutRateJobsTest {

    /**
     * The Robolectric application, used for preferences, system services and string resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The holder is static and outlives a test, so a forced-update config set by one test
        // would otherwise leak into the tests after it.
        ConfContainerHolderSingleton.setContainerHolder(null);
    }

    private static Intent next(BActivity activity) {
        // Consumes the most recently started intent, so successive calls walk back through the
        // starts; null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private SActivity settingsScreen() {
        // setup runs create through resume, so the settings fragment is attached and its
        // preferences can be found by key.
        return Robolectric.buildActivity(SActivity.class).setup().get();
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePolicyPage() {
        SActivity settings = settingsScreen();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentByTag("SettingsFragment");
        // Clicking the about preference starts AIActivity, and that intent is reused below so the
        // about screen gets the same extras.
        fragment.findPreference("key_about_us").performClick();
        Intent toAbout = next(settings);
        assertEquals(AIActivity.class.getName(), toAbout.getComponent().getClassName());

        AIActivity about = Robolectric.buildActivity(AIActivity.class, toAbout).setup().get();
        assertEquals("1.3.9", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.tv_privacy_policy).performClick();
        Intent toPolicy = next(about);
        assertEquals(PIActivity.class.getName(), toPolicy.getComponent().getClassName());

        // Built from the intent the about screen started, so its title and loaded page come from
        // that launch.
        PIActivity policy = Robolectric.buildActivity(PIActivity.class, toPolicy).setup().get();
        assertEquals(app.getString(R.string.privacy_policy), policy.getSupportActionBar().getTitle());
        WebView page = policy.findViewById(R.id.web_view);
        // Only checks that the loaded URL contains "policy", not the full address.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("policy"));
    }

    @Test
    public void boostChargeSwitchRemovesTheShortcutItInstalled() {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settingsScreen().getSupportFragmentManager()
                .findFragmentByTag("SettingsFragment");
        SwitchPreferenceCompat boostCharge = (SwitchPreferenceCompat) fragment.findPreference("enable_boost_charge");
        // Starting from unchecked makes the next call a real change to on, whatever the default
        // is.
        boostCharge.setChecked(false);
        boostCharge.setChecked(true);
        boostCharge.setChecked(false);
        List<Intent> sent = shadowOf((Application) app).getBroadcastIntents();
        // The last two broadcasts belong to the on and then off toggles: turning on installs the
        // shortcut, turning off removes it.
        Intent install = sent.get(sent.size() - 2), remove = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", remove.getAction());
        // The launcher finds the shortcut to remove by its target intent, flags included.
        assertEquals(((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).toUri(0),
                ((Intent) remove.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).toUri(0));
    }

    @Test
    public void usageAccessWatchersEndWithTheScreen() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // With usage access ignored, turning the home-only switch on has to prompt for it.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        ActivityController<SActivity> screen = Robolectric.buildActivity(SActivity.class).setup();
        SwitchPreferenceCompat onlyHome = (SwitchPreferenceCompat) ((PreferenceFragmentCompat) screen.get()
                .getSupportFragmentManager().findFragmentByTag("SettingsFragment")).findPreference("enable_floating_only_home");
        onlyHome.setChecked(true); // asks for usage access
        // Toggling off and on again sets up the watch a second time before the screen is closed.
        onlyHome.setChecked(false);
        onlyHome.setChecked(true);
        // The started intent must be the system usage access settings page.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next(screen.get()).getAction());
        // The screen is fully torn down before access is granted.
        screen.pause().stop().destroy();
        // Granted later, from the system settings: no watcher of the closed screen is left to act.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // No assertion follows: the test fails only if work queued by the mode change throws while
        // the main looper runs it.
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the app (attributed as organic) as often as given, then lets a job ask for the rate dialog. */
    private SActivity afterOpens(int opens) {
        // commit writes synchronously, so the activities built next read Organic.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("af_status", "Organic").commit();
        for (int i = 0; i < opens; i++) {
            // Each create and destroy of CVActivity counts as one open; the screen is never
            // started or resumed.
            Robolectric.buildActivity(CVActivity.class).create().destroy();
        }
        SActivity host = settingsScreen();
        host.showRateDialogIfNeeded(host);
        // Runs whatever the rate check posted, so the dialog exists when the caller looks for it.
        shadowOf(getMainLooper()).idle();
        return host;
    }

    private static void rate(AlertDialog dialog, int stars) {
        View bar = dialog.findViewById(R.id.ratingBar);
        // Without a layout the bar has width 0 and x is stars - 1 (5 stars gives 4); with a width
        // the touch lands in the middle of that star's fifth, e.g. width 500 and 5 stars gives 500
        // * 4.5 / 5 = 450.
        float x = bar.getWidth() == 0 ? stars - 1 : bar.getWidth() * (stars - 0.5f) / 5;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time act as a tap that sets the rating.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        // The primary button submits the chosen rating.
        dialog.findViewById(R.id.tv_primary_button).performClick();
    }

    @Test
    public void fiveStarsAfterEnoughOpensAskForTheStorePage() {
        SActivity host = afterOpens(4);
        AlertDialog dialog = host.getRateDialog();
        assertTrue(dialog.isShowing());
        rate(dialog, 5);
        Intent store = next(host);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Five stars open the store page for this package.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // The dialog is dismissed once the rating is sent.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void twoStarsAskForTheFeedbackMail() {
        SActivity host = afterOpens(4);
        rate(host.getRateDialog(), 2);
        Intent chooser = next(host);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the mail intent in EXTRA_INTENT, and it must use the mailto scheme.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void rateCountersDecideWhenTheDialogAppears() {
        assertNull("three opens are not enough", afterOpens(3).getRateDialog());
        // Preferences persist within the test, so one more open makes four in all (3 + 1) and the
        // dialog shows; the primary button here means Later.
        afterOpens(1).getRateDialog().findViewById(R.id.tv_primary_button).performClick(); // "Later"
        SActivity again = afterOpens(0);
        // After Later no dialog shows, even though afterOpens ran again.
        assertNull("counters were reset", again.getRateDialog());

        for (int i = 0; i < 4; i++) {
            // Four boost or clean runs also reach the threshold, with no new opens.
            again.addBoostOrCleanTimes();
        }
        again.showRateDialogIfNeeded(again);
        rate(again.getRateDialog(), 5);
        SActivity later = afterOpens(4);
        // Once rated, four more opens bring no dialog.
        assertNull("never again after rating", later.getRateDialog());
    }

    @Test
    public void forcedUpdateInTheConfigShowsTheUpdateDialog() throws Exception {
        SActivity host = settingsScreen();
        assertFalse("the shipped config does not force", host.checkForceUpdate());

        ConfContainerHolderSingleton.setContainerHolder(ShippedContainer.with(app, "force_update_config",
                "{\"enable\":1,\"packageName\":\"com.example.next\",\"utm\":\"SC\"}"));
        assertTrue(host.checkForceUpdate());
        shadowOf(getMainLooper()).idle();
        DialogFragment update = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("update_dialog");
        assertNotNull(update);
        // Not cancelable, so back cannot dismiss the forced update.
        assertFalse(update.isCancelable());
        Dialog dialog = update.getDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent store = next(host);
        // startsWith leaves room for query parameters after the package id; the data string is the
        // failure message.
        assertTrue(store.getDataString(), store.getDataString().startsWith("market://details?id=com.example.next"));
    }
}
