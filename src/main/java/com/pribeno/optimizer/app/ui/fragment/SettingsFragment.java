/*
 * Runs the app's settings screen on the support preference library, with every switch stored in a
 * SharedPreferences file named "settings" and mirrored through AppSettings. onCreatePreferences
 * inflates the XML and hides entries according to remote config and feature availability. onResume
 * copies the stored AppSettings values onto the switches and then registers this fragment as the
 * preference listener; onPause removes it. onSharedPreferenceChanged routes each changed key to
 * statistics, EventBus events, launcher shortcut broadcasts or permission requests. For the
 * home-only floating window, requestFloatingPermission chooses the overlay or usage-access screen,
 * and AppOps watchers plus onActivityResult bring the switch back in line with what the user
 * actually granted.
 */
package com.pribeno.optimizer.app.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.widget.Toast;

import com.pribeno.optimizer.a.ui.act.AIActivity;
import com.pribeno.optimizer.a.ui.act.NCActivity;
import com.pribeno.optimizer.a.ui.act.NCEActivity;
import com.pribeno.optimizer.a.ui.act.OTBActivity;
import com.pribeno.optimizer.util.PermissionUtils;
import com.pribeno.optimizer.event.BatteryCancelEvent;
import com.pribeno.optimizer.event.TempUnitChangedEvent;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;
import com.pribeno.utils.remoteconf.config.FloatingWindowConfigure;

import com.pribeno.optimizer.R;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "MySettingFragment";

    /**
     * Request codes for the usage-access and overlay settings screens, matched in
     * onActivityResult; the overlay code is also reused when call protection asks for the overlay
     * permission.
     */
    private static int requestCodeUsage = 101;
    private static int requestCodeOverlay = 102;
    /**
     * Reset to false by each overlay request and set by the watcher on the first allowed callback,
     * so handleFloatingDisplay runs at most once per request.
     */
    private boolean overlayGranted = false;
    /**
     * Same once-per-request guard for the usage-access watcher.
     */
    private boolean usageGranted = false;
    /**
     * The op watchers of the latest requests. A new request and onDestroy stop the one left.
     */
    private AppOpsManager.OnOpChangedListener overlayWatcher;
    private AppOpsManager.OnOpChangedListener usageWatcher;

    /**
     * Kept and reused by showToast, so a repeated failure message replaces the text of the visible
     * toast instead of queuing a new one.
     */
    private Toast toast;
    /**
     * Created in onCreatePreferences and shared by the listener, permission callbacks and result
     * handlers.
     */
    private AppSettings appSettings;

    // Shows the overlay setting tip once the usage access screen has been opened
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0 is handled; requestUsagePermission sends it 500 ms after starting the
            // usage-access screen, so the tip appears over that screen.
            if(msg.what == 0){
                // The fragment may have been detached during the delay; then the tip is skipped,
                // since getString also needs an attached fragment.
                if(getActivity() != null){
                    PermissionUtils.showOverlayTip(
                            getActivity().getApplicationContext(),
                            getString(R.string.float_global_window_setting_tip,getString(R.string.app_name)));
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppSettings appSetting = new AppSettings(getActivity());
        if (appSetting != null) {

            // Home-only mode needs usage access, and on MIUI also the overlay permission, both of
            // which the user can revoke in system settings. Example: floating on, home-only on,
            // usage access revoked, so home-only is stored as false and its switch below shows
            // off.
            if(appSetting.isFloatingWindowEnabled() &&
                    ( !PermissionUtils.hasUsageStatsPermission(getContext())||
                            (PermissionUtils.isMiui() && !PermissionUtils.canDrawOverlays(getContext())))){
                appSetting.setFloatingOnlyHomeEnabled(false);
            }

            ((SwitchPreferenceCompat) (getPreferenceManager()
                    .findPreference("enable_floating_window")))
                    .setChecked(appSetting.isFloatingWindowEnabled());

            ((SwitchPreferenceCompat) (getPreferenceManager()
                    .findPreference("enable_floating_only_home")))
                    .setChecked(appSetting.isFloatingOnlyHomeEnabled());

            ((SwitchPreferenceCompat) getPreferenceManager()
                    .findPreference("enable_notification"))
                    .setChecked(appSetting.isNotificationBarEnabled());
            ((SwitchPreferenceCompat) getPreferenceManager()
                    .findPreference("enable_screen_lock"))
                    .setChecked(appSetting.isChargeLockEnabled());
            ((SwitchPreferenceCompat) getPreferenceManager()
                    .findPreference("enable_charge_monitor"))
                    .setChecked(appSetting.isChargeMonitorEnabled());
            ((SwitchPreferenceCompat) getPreferenceManager()
                    .findPreference("enable_auto_boost"))
                    .setChecked(appSetting.isAutoBoostEnabled());
            ((SwitchPreferenceCompat) getPreferenceManager()
                    .findPreference("enable_boost_charge"))
                    .setChecked(appSetting.isBoostChargeEnabled());
            ((SwitchPreferenceCompat) getPreferenceManager()
                    .findPreference("enable_call_protection"))
                    .setChecked(appSetting.isCallProtectionEnabled());
        }
        // Registered only after the switches are synced. setChecked persists the value, and a
        // listener added after that write is not notified of it, so syncing never counts as a user
        // change.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Changes made while paused are not dispatched to this fragment; this includes the switch
        // resets in onActivityResult, which runs before onResume.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(
                this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must come before the XML is inflated so the preferences read and write the "settings"
        // file rather than the default one.
        getPreferenceManager().setSharedPreferencesName("settings");
        addPreferencesFromResource(R.xml.app_preferences);
        appSettings = new AppSettings(getActivity());

        // Hidden preferences stay in the hierarchy, so onResume can still find and set them; only
        // their visibility comes from the remote configuration.
        boolean showFloating = FloatingWindowConfigure.enableFloatingWindow();
        Logger.d(TAG,"showFloating:"+showFloating);
        getPreferenceManager().findPreference("enable_floating_window").setVisible(showFloating);
        getPreferenceManager().findPreference("enable_floating_only_home").setVisible(showFloating);

        // Smart screen lock visibility comes from the remote config holder, independent of the
        // stored switch value.
        boolean showSmartLock = ConfContainerHolderSingleton.isChargeLockEnabled();
        Logger.d(TAG,"showSmartLock:" + showSmartLock);
        getPreferenceManager().findPreference("enable_screen_lock").setVisible(showSmartLock);

        boolean showChargeMonitor = ConfContainerHolderSingleton.isChargeMonitorFunctionEnable();
        Logger.d(TAG,"showChargeMonitor:"+showChargeMonitor);

        // Charge monitor visibility is decided the same way; a hidden switch keeps its stored
        // value.
        getPreferenceManager().findPreference("enable_charge_monitor").setVisible(showChargeMonitor);

        // Call protection is offered only when AppSettings reports it available.
        if(appSettings != null){
            boolean visible = appSettings.isCallProtectionAvailable();
            getPreferenceManager().findPreference("enable_call_protection").setVisible(visible);
        }

        // The notification cleaner entry is shown only above KitKat (API 19) and when AppSettings
        // reports it available; every other case hides it.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
            AppSettings appSettings = new AppSettings(getActivity());
            boolean available = appSettings.isNotificationCleanerAvailable();
            if(available) {
                getPreferenceManager().findPreference("key_notification_cleaner").setVisible(true);
            }
            else {
                getPreferenceManager().findPreference("key_notification_cleaner").setVisible(false);
            }
        }
        else {
            getPreferenceManager().findPreference("key_notification_cleaner").setVisible(false);
        }
    }

    /**
     * Whatever divider the caller or theme passes is discarded in favour of a transparent one.
     */
    @Override
    public void setDivider(Drawable divider) {
        // 将分隔线设置为透明
        super.setDivider(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setDividerHeight(int height) {
        // 将分隔线的高度强制设置为0
        super.setDividerHeight(0);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Only two keys are consumed here by returning true; every other key goes to the
        // superclass, which toggles switches and so writes the value that
        // onSharedPreferenceChanged then handles.
        String key = preference.getKey();
        if(key != null) {
            if (key.equals("key_about_us")) {
                Intent intent = new Intent(getActivity(), AIActivity.class);
                startActivity(intent);
                return true;
            }
            else if (key.equals("key_notification_cleaner")){
                AppSettings appSettings = new AppSettings(getContext());
                boolean isGranted = appSettings.isNotificationCleanerEnabled();
                if(isGranted){
                    Intent intent = new Intent(getActivity(), NCActivity.class);
                    intent.putExtra("entry_point","MySettingFragment");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), NCEActivity.class);
                    intent.putExtra("entry_point","MySettingFragment");
                    startActivity(intent);
                }
                return true;
            }

        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("enable_notification")) {
            // The notification switch defaults to true, unlike most other keys here.
            // BatteryCancelEvent is posted for both on and off, and only the report differs.
            boolean enabled = sharedPreferences.getBoolean(key,true);
            BatteryCancelEvent event = new BatteryCancelEvent();
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
            if(enabled){
                StatisticManager.reportChangeNotificationToggle("Setting_Enable");
            }else{
                StatisticManager.reportChangeNotificationToggle("Setting_Disable");
            }
        } else if (key.equals("enable_screen_lock")) {
            // Screen lock, charge monitor and auto boost only report the new state; the stored
            // value itself is already written by the switch.
            boolean enabled = sharedPreferences.getBoolean(key, false);
            if (enabled){
                StatisticManager.reportEnableSmartLock(getContext(), "Setting");
            }
            else{
                StatisticManager.reportDisableSmartLock(getContext(), "Setting");
            }

        } else if (key.equals("enable_charge_monitor")) {
            boolean enabled = sharedPreferences.getBoolean(key, false);
            if(enabled){
                StatisticManager.reportEnableChargeMonitor(getContext(),"Setting");
            }
            else{
                StatisticManager.reportDisableChargeMonitor(getContext(), "Setting");
            }
        } else if (key.equals("enable_auto_boost")){
            boolean enabled = sharedPreferences.getBoolean(key, false);
            if(enabled){
                StatisticManager.reportEnableAutoBoost(getContext(), "Setting");
            }
            else{
                StatisticManager.reportDisableAutoBoost(getContext(), "Setting");
            }
        } else if (key.equals("enable_call_protection")) {
            // On Android M (API 23) and above, enabling asks for three runtime permissions with
            // request code 1, and the AppSettings flag is set only in onRequestPermissionsResult.
            // Older versions set it directly.
            boolean enabled = sharedPreferences.getBoolean(key, false);
            Logger.d(TAG ,"onSharedPreferenceChanged()... enable:" + enabled);
            if(enabled){
                StatisticManager.reportEnableCallProtection(getActivity().getApplicationContext(), "Setting");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.SYSTEM_ALERT_WINDOW}, 1);
                } else {
                    appSettings.setCallProtectionEnabled(true);
                }
            }
            else{
                StatisticManager.reportDisableCallProtection(getActivity().getApplicationContext(), "Setting");
                // Turning it off clears the flag at once and needs no permission.
                appSettings.setCallProtectionEnabled(false);
            }

        } else if (key.equals("enable_floating_window")) {
            // Turning the floating window off also turns home-only off, since home-only forces the
            // floating window on. The setChecked(false) writes again and re-enters this method
            // with enable_floating_only_home, which then only logs.
            boolean enabled = sharedPreferences.getBoolean(key, false);
            if(enabled){
                StatisticManager.reportEnableFloatingWindow(getActivity(), "Setting");
                Logger.d(TAG ,"FLOATING ENABLE");
            }
            else{
                Logger.d(TAG ,"FLOATING DISABLE");
                StatisticManager.reportDisableFloatingWindow(getActivity(), "Setting");
                if(appSettings.isFloatingOnlyHomeEnabled()){
                    appSettings.setFloatingOnlyHomeEnabled(false);
                    ((SwitchPreferenceCompat) getPreferenceManager()
                            .findPreference("enable_floating_only_home"))
                            .setChecked(false);
                }
            }
        } else if (key.equals("enable_floating_only_home")) {
            boolean enabled = sharedPreferences.getBoolean(key, false);
            if(enabled){
                Logger.d(TAG ,"FLOATING ONLY IN HOME ENABLE");
                // The permission flow starts before the floating flag is forced on; the switch
                // write re-enters this method with enable_floating_window true, which only reports
                // and logs.
                requestFloatingPermission();
                if(!appSettings.isFloatingWindowEnabled()){
                    appSettings.setFloatingWindowEnabled(true);
                    ((SwitchPreferenceCompat) getPreferenceManager()
                            .findPreference("enable_floating_window"))
                            .setChecked(true);
                }
            }
            else{
                Logger.d(TAG ,"FLOATING ONLY IN HOME DISABLE");
            }

        } else if (key.equals("enable_boost_charge")){
            // Defaults to true. The target intent for OTBActivity is built the same way in both
            // branches, so the uninstall broadcast names the same intent and label as the install
            // broadcast. "duplicate" false asks the launcher not to add a second copy.
            boolean enabled = sharedPreferences.getBoolean(key, true);
            if (enabled) {
                Intent shortcutIntent = new Intent(getContext(),OTBActivity.class);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                shortcutIntent.setAction(Intent.ACTION_VIEW);
                Intent addShortcutIntent = new Intent();
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getContext().getResources().getString(R.string.quick_boost_shortcut_desc));
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getContext(), R.drawable.boost_shortcut_icon));
                addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                addShortcutIntent.putExtra("duplicate", false);
                getContext().sendBroadcast(addShortcutIntent);
            } else {
                Intent shortcutIntent = new Intent(getContext(),OTBActivity.class);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                shortcutIntent.setAction(Intent.ACTION_VIEW);
                Intent removeShortcutIntent = new Intent();
                removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,  getContext().getResources().getString(R.string.quick_boost_shortcut_desc));
                removeShortcutIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
                removeShortcutIntent.putExtra("duplicate", false);
                getContext().sendBroadcast(removeShortcutIntent);
            }
        } else if(key.equals("temp_unit")){
            // Only posts an event; listeners read the new unit themselves.
            org.greenrobot.eventbus.EventBus.getDefault().post(new TempUnitChangedEvent());
        }
    }

    /**
     * Chooses a request by device and state. MIUI without overlay opens the overlay screen. MIUI
     * with overlay opens usage access on API 21 and above when it is missing. Non-MIUI on API 21
     * and above without usage access opens usage access. Every other case just reports the enable.
     * Example: non-MIUI, API 23, no usage access leads to requestUsagePermission.
     */
    private void requestFloatingPermission(){
        Logger.d(TAG,"doFloatingPermissionRequest");
        if(PermissionUtils.isMiui()){
            if(!PermissionUtils.canDrawOverlays(getActivity())){
                //Overlay permission
                requestOverlayPermission();
            }
            else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                //No usage permission.
                StatisticManager.reportEnableFloatingWindow(getActivity(), "setting_only_desktop");
            }
            else {
                //Miui must check usage permission.
                if(!PermissionUtils.hasUsageStatsPermission(getActivity())){
                    //To user settings to get usage permission
                    requestUsagePermission();
                }
                else{
                    StatisticManager.reportEnableFloatingWindow(getActivity(), "setting_only_desktop");
                }
            }
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                !PermissionUtils.hasUsageStatsPermission(getActivity())){
            //Not miui and sdk >= 21 and has no usage grant then request usage permission
            requestUsagePermission();
        }
        else {
            //Not miui.
            StatisticManager.reportEnableFloatingWindow(getActivity(), "setting_only_desktop");
        }
    }

    /**
     * Does nothing below KitKat. The watcher starts before the settings screen opens, so a grant
     * made there is observed, and any earlier overlay watcher is stopped first so only the latest
     * one stays active.
     */
    private void requestOverlayPermission(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return ;
        overlayGranted = false;
        final AppOpsManager appOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
        if (overlayWatcher != null) appOps.stopWatchingMode(overlayWatcher);
        appOps.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, getActivity()
                .getApplicationContext().getPackageName(), overlayWatcher = new AppOpsManager.OnOpChangedListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onOpChanged(String op, String packageName) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Watching stops at the first callback, before checking whether the op is
                    // allowed; a later change is then left to onActivityResult.
                    appOps.stopWatchingMode(this);
                }
                // Callbacks where the overlay op is not allowed for this uid and package are
                // ignored.
                if (appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process
                        .myUid(), packageName) != AppOpsManager.MODE_ALLOWED) {
                    return;
                }
                // Overlay is granted but usage access is still missing, so usage=false makes
                // handleFloatingDisplay bring the screen back and chain into
                // requestUsagePermission.
                if(!PermissionUtils.hasUsageStatsPermission(getActivity()) && !overlayGranted){
                    //user come back and no usage permission.
                    overlayGranted = true;
                    Logger.d(TAG,"overlays grant------>post event request usage permission");
                    handleFloatingDisplay(true,true,false, "Setting");
                } else if(!overlayGranted){
                    overlayGranted = true;
                    Logger.d(TAG,"overlays grant------>post event enable");
                    // Both permissions are present, so the screen is only brought back to the
                    // front.
                    handleFloatingDisplay(true,true,true, "Setting");
                }
            }
        });

        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getActivity().getPackageName()));
        startActivityForResult(intent,requestCodeOverlay);
    }

    /**
     * Unlike the overlay watcher, this one keeps watching until the usage op becomes allowed and
     * only then stops, so intermediate callbacks do not end it.
     */
    private void requestUsagePermission(){
        Logger.d(TAG,"requestUsagePermission------>");
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return ;
        usageGranted = false;
        final AppOpsManager appOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
        if (usageWatcher != null) appOps.stopWatchingMode(usageWatcher);
        appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, getActivity()
                .getApplicationContext().getPackageName(), usageWatcher = new AppOpsManager.OnOpChangedListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onOpChanged(String op, String packageName) {
                if (appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process
                                .myUid(), getActivity().getPackageName()) !=
                        AppOpsManager.MODE_ALLOWED) {
                    return;
                }
                appOps.stopWatchingMode(this);
                // usage=true means handleFloatingDisplay only reopens the screen and does not
                // start another request.
                if(!usageGranted){
                    usageGranted = true;
                    handleFloatingDisplay(true,true,true, "Setting");
                }
            }
        });

        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent,requestCodeUsage);
        // A pending tip message is removed before a new one is scheduled, so repeated requests
        // within 500 ms show a single tip.
        if(handler != null){
            if(handler.hasMessages(0))
                handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0,500);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops whichever watchers are still registered, so no op callback reaches this fragment
        // after it is destroyed.
        AppOpsManager appOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
        if (overlayWatcher != null) appOps.stopWatchingMode(overlayWatcher);
        if (usageWatcher != null) appOps.stopWatchingMode(usageWatcher);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG,"onActivityResult---" + requestCode);
        // The outcome comes from the current permission state, not from resultCode. Granted stores
        // home-only as on; denied stores it off, unchecks the switch and shows a failure toast.
        if(requestCode == requestCodeUsage){
            if(PermissionUtils.hasUsageStatsPermission(getActivity())){
                Logger.d(TAG,"onActivityResult----usage permission grant");
                StatisticManager.reportEnableFloatingWindow(getActivity(), "setting_only_desktop");
                if(appSettings != null)
                    appSettings.setFloatingOnlyHomeEnabled(true);
            }
            else{
                Logger.d(TAG,"onActivityResult----usage permission deny");
                if(appSettings != null)
                    appSettings.setFloatingOnlyHomeEnabled(false);
                ((SwitchPreferenceCompat) getPreferenceManager()
                        .findPreference("enable_floating_only_home"))
                        .setChecked(false);
                showToast(R.string.floating_permission_fail);
            }
        }
        else if(requestCode == requestCodeOverlay && PermissionUtils.isMiui()){
            if(PermissionUtils.canDrawOverlays(getActivity())){
                if(PermissionUtils.hasUsageStatsPermission(getActivity()) && appSettings != null){
                    appSettings.setFloatingOnlyHomeEnabled(true);
                }
                else{
                    Logger.d(TAG,"onActivityResult----overlay display grant back but usage disable");
                }
            }
            else{
                Logger.d(TAG,"onActivityResult----overlay display cancel");
                if(appSettings != null)
                    appSettings.setFloatingOnlyHomeEnabled(false);
                ((SwitchPreferenceCompat) getPreferenceManager()
                        .findPreference("enable_floating_only_home"))
                        .setChecked(false);
                showToast(R.string.floating_permission_fail);
            }
        }
    }

    /**
     * Uses the application context, so the reused toast does not hold the activity.
     */
    private void showToast(int res){
        if (toast == null) {
            toast = Toast.makeText(getContext().getApplicationContext(),res,Toast.LENGTH_SHORT);
        } else {
            toast.setText(res);
        }
        toast.show();
    }

    /**
     * Does nothing unless enable is true. With show, it restarts the current activity class with
     * CLEAR_TOP to bring this screen back above the system settings screen; with usage false it
     * then requests usage access.
     */
    public void handleFloatingDisplay(boolean show, boolean enable,
                                       boolean usage, String from) {
        Logger.d(TAG,"on event floating display enable " + enable + "   usage:" + usage);
        if (enable) {
            if (show) {
                Intent intent = new Intent(getActivity(), getActivity().getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            if(!usage){
                requestUsagePermission();
            }
        }
    }

    // 返回用户的选择
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the first result, READ_CONTACTS, is checked, and the request code is not. An empty
        // result array counts as a refusal.
        if (grantResults.length>0 &&  grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            appSettings.setCallProtectionEnabled(true);
            StatisticManager.reportEnableCallProtection(getActivity().getApplicationContext(),"EnableActivity");

            // 没有悬浮窗权限
            if (!Settings.canDrawOverlays(getActivity())) {
                // Uses requestCodeOverlay, so on MIUI onActivityResult also treats the outcome of
                // this screen as a home-only floating result.
                Intent intent = new Intent(
                        "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + getContext().getPackageName()));
                startActivityForResult(intent, requestCodeOverlay);
            }

        } else {
            // A refusal stores call protection as off and reports it; the switch itself is left as
            // the user set it.
            appSettings.setCallProtectionEnabled(false);
            StatisticManager.reportRefuseCallProtectionPermission(getActivity().getApplicationContext());
        }

    }
}
