/*
 * Runs a long-lived started service that keeps the app in the foreground with a persistent
 * notification, posts one-off prompt notifications on request, and drives a floating window on a
 * repeating timer. onCreate registers the EventBus subscriber and broadcast receivers, starts the
 * session and memory updates, and begins the refresh loop, and onDestroy undoes each of these.
 * Callers start it through start or startWithAction, and onStartCommand sends the intent action to
 * one of four notification builders or rebuilds the persistent notification. EventBus events on
 * the main thread rebuild that notification and switch the window's detail mode, while
 * refreshCoolerState re-posts itself through refreshHandler every refreshDelayMs.
 */
package com.pribeno.optimizer.a.svc;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import com.pribeno.optimizer.R;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.pribeno.optimizer.util.FloatingWindowManager;
import com.pribeno.optimizer.util.FormatUtils;
import com.pribeno.optimizer.util.TemperatureUtils;
import com.pribeno.optimizer.a.mod.clean.ModuleManager;
import com.pribeno.optimizer.a.mod.clean.JunkStats;
import com.pribeno.optimizer.app.mod.AppSession;
import com.pribeno.optimizer.app.mod.mm.AppKiller;
import com.pribeno.optimizer.a.rcv.AutoSaverReceiver;
import com.pribeno.optimizer.a.rcv.BatteryInfoReceiver;
import com.pribeno.optimizer.a.rcv.FastBoostReceiver;
import com.pribeno.optimizer.a.rcv.ScreenStateReceiver;
import com.pribeno.optimizer.a.ui.act.HMActivity;
import com.pribeno.optimizer.a.ui.v.widgets.CircleView;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.optimizer.event.BatteryCancelEvent;
import com.pribeno.optimizer.event.BatteryLowEvent;
import com.pribeno.optimizer.event.BatteryOkayEvent;
import com.pribeno.optimizer.event.CpuTemperatureEvent;
import com.pribeno.optimizer.event.TempUnitChangedEvent;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;
import com.pribeno.utils.events.EmptyHolder;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StayService
        extends Service {
    private static final String TAG = StayService.class.getSimpleName();

    private ActivityManager activityManager;
    private FloatingWindowManager coolerController;
    /**
     * Static, so it is shared by every caller in the process. While true, refreshCoolerState never
     * shows the window and hides it if it is showing.
     */
    private static boolean suppressCheck = false;
    /**
     * Delay between refresh passes. At 500 ms the foreground check and show/hide decision run
     * about twice a second for as long as the service lives.
     */
    private static long refreshDelayMs = 500;
    private NotificationManager notificationManager;
    /**
     * The persistent notification, its views and its builder are all replaced on each
     * updatePersistentNotification call rather than edited in place.
     */
    private Notification persistentNotification;
    private RemoteViews persistentViews;
    private NotificationCompat.Builder persistentBuilder;
    private NotificationChannel notificationChannel;
    private ScreenStateReceiver screenStateReceiver;
    private BatteryInfoReceiver batteryReceiver;
    private FastBoostReceiver fastBoostReceiver;
    private AutoSaverReceiver autoSaverReceiver;
    private BroadcastReceiver screenEventReceiver;
    /**
     * Created lazily on the first bitmap render and reused after that, so its size and radius are
     * set only once.
     */
    private CircleView coolerView;
    private ActivityManager.MemoryInfo memoryInfo;
    /**
     * Zero means not loaded yet. loadCpuCoolerThreshold fills it on first use and never lets it
     * stay zero.
     */
    private int cpuCoolerThreshold = 0;
    /**
     * Replaced by the screen-event receiver and by onEvent(BatteryCancelEvent) so that later reads
     * see current preferences. updatePersistentNotification reads it, so it must be set before the
     * first rebuild.
     */
    private AppSettings appSettings;
    /**
     * Takes effect on the next refresh pass, which is at most refreshDelayMs away while the loop
     * runs.
     */
    public static void setSuppressCheck(boolean suppressCheck) {
        StayService.suppressCheck = suppressCheck;
    }

    /**
     * This action matches none of the cases in onStartCommand, so it falls to the default branch
     * and rebuilds the persistent notification on Android O and later. Any exception from
     * startService, such as the one Android O and later throw for starts from the background, is
     * dropped, so the caller cannot tell whether the start worked.
     */
    public static void start(Context context) {
        Intent serviceIntent = new Intent(context,StayService.class);
        serviceIntent.setAction("mobi.we.super.boost.cleaner.optimizer.free.a.svc.MainService_action_pull");
        try {
            context.startService(serviceIntent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(TAG, "onCreate");
        // Registered first so that no event posted during the rest of setup is missed. The
        // unregister in onDestroy is its required pair.
        EventBus.getDefault().register(this);
        // appSettings has to exist before ensureNotificationChannel, because that call reaches
        // updatePersistentNotification, which reads the settings at once.
        appSettings = new AppSettings(getApplicationContext());
        appSettings.setServiceStopped(false);
        ensureNotificationChannel();
        batteryReceiver = new BatteryInfoReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it delivers the current
        // battery state straight away as well as later changes.
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
        batteryFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        registerReceiver(batteryReceiver, batteryFilter);

        screenStateReceiver = new ScreenStateReceiver();
        // Screen on and off broadcasts reach only receivers registered at run time, which is why
        // they are registered here and not in the manifest.
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenStateReceiver, screenFilter);

        fastBoostReceiver = new FastBoostReceiver();
        IntentFilter fastBoostFilter = new IntentFilter("mobi.we.super.boost.cleaner.optimizer.free.a.action.autoBoost");
        // From Android 14 a receiver of app-defined actions must say whether other apps may send
        // to it; these broadcasts come only from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(fastBoostReceiver, fastBoostFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(fastBoostReceiver, fastBoostFilter);
        }

        autoSaverReceiver = new AutoSaverReceiver();
        IntentFilter autoSaverFilter = new IntentFilter("mobi.we.super.boost.cleaner.optimizer.free.a.action.autoSaver");
        // Same version split as the fast-boost receiver above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(autoSaverReceiver, autoSaverFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(autoSaverReceiver, autoSaverFilter);
        }

        // A second listener for the same screen actions. It logs the action to analytics and
        // reloads appSettings so that the refresh loop and notification rebuilds pick up
        // preference changes.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenEventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                StatisticManager.logEvent("Screen Event",intent.getAction());
                appSettings = new AppSettings(getApplicationContext());
            }
        };
        registerReceiver(screenEventReceiver, filter);

        // The session is initialised only once for the process but started each time the service
        // is created, and stop in onDestroy pairs with this start.
        if (!AppSession.getInstance().isInitialized()) {
            AppSession.getInstance().init(this);
        }
        AppSession.getInstance().start();

        // Starts the memory snapshots that buildBoostText and createCoolerBitmap read. onDestroy
        // stops them.
        AppKiller.MemoryInfoProvider.startUpdates();
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // If getInstance returns null, the refresh loop is never started, and the window is never
        // shown or hidden by this service.
        coolerController = FloatingWindowManager.getInstance();
        if (coolerController != null) {
            coolerController.init(this);
            // The first call starts the self-repeating refresh loop, which runs on the main looper
            // until onDestroy removes its message.
            refreshCoolerState();
        }
        ModuleManager.getInstance().init(this);
    }

    /**
     * Makes a one-time decision. Once the flag is set, later calls do nothing. If the user already
     * has a floating-window setting, the flag is only marked. Otherwise the window is switched on
     * and reported when the controller says it should show. If neither case holds, the flag stays
     * unset and the check repeats on every refresh pass and every EmptyHolder event.
     */
    private void checkFloatingTag() {
        if (appSettings != null && !appSettings.isFloatingTagInitialized()) {
            Logger.log(TAG,"checkFloatingTagInit");
            if (appSettings.hasFloatingWindowSetting()) {
                appSettings.setFloatingTagInitialized(true);
            } else if (coolerController != null && coolerController.shouldShow()) {
                appSettings.setFloatingTagInitialized(true);
                appSettings.setFloatingWindowEnabled(true);
                StatisticManager.reportEnableFloatingWindow(this, "tagmanager");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        if (screenStateReceiver != null) {
            unregisterReceiver(screenStateReceiver);
        }
        if (fastBoostReceiver != null) {
            unregisterReceiver(fastBoostReceiver);
        }
        if (autoSaverReceiver != null) {
            unregisterReceiver(autoSaverReceiver);
        }
        if (screenEventReceiver != null) {
            unregisterReceiver(screenEventReceiver);
        }
        // Pairs with the start in onCreate, just as stopUpdates below pairs with startUpdates.
        AppSession.getInstance().stop();
        AppKiller.MemoryInfoProvider.stopUpdates();
        // refreshHandler is bound to the main looper and not to the service. Without this removal,
        // refreshCoolerState would keep running on a destroyed service.
        refreshHandler.removeMessages(1);
    }

    /**
     * Does anything only on Android O and later. It creates the "Setting" channel object once and
     * caches it, and registering a channel id that already exists does not create a duplicate. It
     * then rebuilds the persistent notification, so on older versions this path posts nothing.
     */
    private void ensureNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel("Setting", "Notification", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setShowBadge(true);
            }
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            updatePersistentNotification();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the service after killing it, and that case
        // takes the default branch below.
        String action = intent != null ? intent.getAction() : null;
        Logger.log(TAG, "onStartCommand action:" + action);
        if (action != null) {
            // This check stands apart from the chain below, and its action matches none of the
            // chain's cases, so it also reaches the final else. On Android O and later the
            // persistent notification is therefore rebuilt twice. The connected extra is only
            // logged.
            if (action.equals("StayService:action_connection_changed")) {
                boolean connected = intent.getBooleanExtra("extra_connected", false);
                Log.d(TAG, "onStartCommand connected:" + connected);
                updatePersistentNotification();
            }
            if (action.equals("action_phone_boost_notify")) {
                Logger.log(TAG, "onStartCommand ACTION_PHONE_BOOST_NOTIFY");
                updateBoostNotification();
            } else if (action.equals("action_cpu_cooler_notify")) {
                Logger.log(TAG, "onStartCommand ACTION_CPU_COOLER_NOTIFY");
                updateCoolerNotification(AppSession.getInstance().getCpuTemperature());
            } else if (action.equals("action_junk_clean_notify")) {
                Logger.log(TAG, "onStartCommand ACTION_JUNK_CLEAN_NOTIFY");
                updateJunkNotification(JunkStats.daysSinceClean);
            } else if (action.equals("action_auto_restart_notify")) {
                Logger.log(TAG, "onStartCommand ACTION_AUTO_RESTART_NOTIFY");
                // The extra defaults to 0, and a count of zero posts nothing.
                int restartApps = intent.getIntExtra("restart_num",0);
                if (restartApps != 0) {
                    updateAutoRestartNotification(restartApps);
                }
            } else {
                ensureNotificationChannel();
            }
        } else {
            ensureNotificationChannel();
        }
        // Returns the default start mode of Service, which asks the system to restart the service
        // after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Each prompt builder uses the same number as its notification id and its PendingIntent
     * request code (0, 1, 2 and 4). Intents that differ only in extras count as equal for
     * PendingIntent, so a shared request code combined with FLAG_UPDATE_CURRENT would make every
     * prompt open the screen named by the last one built.
     */
    private void updateBoostNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Logger.log(TAG, "updateBoostNotification ...");
        RemoteViews remoteViews = new RemoteViews(getPackageName(), 2131427505);
        remoteViews.setTextViewText(R.id.message, buildBoostText());
        Intent intent = new Intent(this, HMActivity.class);
        intent.putExtra("intent_goto", "Boost");
        intent.putExtra("entry_point", "Conf_Notification_Boost");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The zero vibration pattern, a null sound and only-alert-once keep the prompt silent even
        // though it is given maximum priority.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,"Setting")
                .setSmallIcon((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)?2131558532:2131558492)
                .setAutoCancel(true)
                .setSound(null)
                .setVibrate(new long[]{0})
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .setContent(remoteViews)
                .setWhen((Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)?Long.MAX_VALUE:System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX);
        // Secret visibility keeps the prompt off a secure lock screen.
        mBuilder.setVisibility(Notification.VISIBILITY_SECRET);
        try {
            // Posting again with id 0 replaces an earlier boost prompt instead of adding a second
            // one. Any failure to post is dropped.
            notificationManager.notify(0, mBuilder.build());
        } catch (Exception ignored){
        }
    }

    /**
     * The temperature is taken in Celsius. buildCoolerText converts it when the chosen unit is not
     * ℃.
     */
    private void updateCoolerNotification(float temperature) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Logger.log(TAG, "updateCoolerNotification ...");
        RemoteViews remoteViews = new RemoteViews(getPackageName(), 2131427507);
        remoteViews.setTextViewText(R.id.message, buildCoolerText(temperature));
        Intent intent = new Intent(this, HMActivity.class);
        intent.putExtra("intent_goto", "Cooler");
        intent.putExtra("entry_point", "Conf_Notification_Cooler");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,"Setting")
                .setSmallIcon((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)?2131558533:2131558494)
                .setAutoCancel(true)
                .setSound(null)
                .setVibrate(new long[]{0})
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .setContent(remoteViews)
                .setWhen((Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)?Long.MAX_VALUE:System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX);
        mBuilder.setVisibility(Notification.VISIBILITY_SECRET);
        try {
            // Id 1 is this prompt's own id, so a new cooler prompt replaces the old one.
            notificationManager.notify(1, mBuilder.build());
        } catch (Exception ignored){
        }
    }

    private void updateAutoRestartNotification(int restartApps) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Logger.log(TAG, "updateAutoRestartNotification ...");
        RemoteViews remoteViews = new RemoteViews(getPackageName(), 2131427509);
        remoteViews.setTextViewText(R.id.message, buildRestartText(restartApps));
        Intent intent = new Intent(this, HMActivity.class);
        intent.putExtra("intent_goto", "PowerBoost");
        intent.putExtra("entry_point", "Conf_Notification_Restart");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "Setting")
                .setSmallIcon((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? 2131558546 : 2131558491)
                .setAutoCancel(true)
                .setSound(null)
                .setVibrate(new long[]{0})
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .setContent(remoteViews)
                .setWhen((Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? Long.MAX_VALUE : System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX);
        mBuilder.setVisibility(Notification.VISIBILITY_SECRET);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, the pattern becomes ten zero-length entries, so the prompt
            // still does not vibrate.
            mBuilder.setVibrate(new long[10]);
        }
        try {
            // Id 2 belongs to the restart prompt only.
            notificationManager.notify(2, mBuilder.build());
        }catch (Exception ignored){

        }
    }

    private void updateJunkNotification(long daysSinceClean) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Logger.log(TAG, "updateJunkNotification ...");
        RemoteViews remoteViews = new RemoteViews(getPackageName(), 2131427508);
        // From 30 days up, one fixed string is shown. Below that, the message is built in three
        // parts with the day count coloured, so 7 becomes " 7days " between the two resource
        // strings.
        if (daysSinceClean >= 30) {
            remoteViews.setTextViewText(R.id.message, getString(2131689725));
        }else {
            remoteViews.setTextViewText(R.id.message, buildJunkText(2131689724, " " + daysSinceClean + "days ", 2131689723));
        }
        Intent intent = new Intent(this, HMActivity.class);
        intent.putExtra("intent_goto", "Clean");
        intent.putExtra("entry_point", "Conf_Notification_Junk");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "Setting")
                .setSmallIcon((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? 2131558535 : 2131558496)
                .setAutoCancel(true)
                .setSound(null)
                .setVibrate(new long[]{0})
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .setContent(remoteViews)
                .setWhen((Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? Long.MAX_VALUE : System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX);
        mBuilder.setVisibility(Notification.VISIBILITY_SECRET);
        try {
            // Id 4 matches request code 4 above. No prompt here uses id 3.
            notificationManager.notify(4, mBuilder.build());
        }catch (Exception ignored){

        }
    }

    /**
     * The message has two styled parts. The number span covers the formatted temperature, and the
     * tail span covers the fixed text after it.
     */
    private SpannableStringBuilder buildCoolerText(float currentTemp) {
        TextAppearanceSpan tailSpan = new TextAppearanceSpan(this, 2131755257);
        TextAppearanceSpan numberSpan = new TextAppearanceSpan(this, 2131755256);

        SpannableStringBuilder spb = new SpannableStringBuilder();
        int start = spb.length();
        // The unit is read from fresh settings on every call. Only an exact "℃" keeps Celsius, and
        // any other value is converted to Fahrenheit first.
        String unit = new AppSettings(this).getTemperatureUnit();
        if (unit.equals("℃")) {
            String cpuText = getString(2131689779, currentTemp);
            spb.append(cpuText);
        } else {
            float fahrenheitTemperature = TemperatureUtils.celsiusToFahrenheit(currentTemp);
            String cpuText = getString(2131689778, fahrenheitTemperature);

            spb.append(cpuText);
        }
        // An inclusive-exclusive span grows with text inserted at its start but not with text
        // appended at its end, so the tail appended next is not styled as the number.
        spb.setSpan(numberSpan, start, spb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // start moves to the current end so that the tail span begins right after the number.
        start = spb.length();
        spb.append(getResources().getString(2131689776));
        spb.setSpan(tailSpan, start, spb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spb;
    }

    /**
     * previous and tail are string resource ids, and days is literal text. Only days gets the
     * colour span.
     */
    private SpannableStringBuilder buildJunkText(int previous, String days, int tail) {
        SpannableStringBuilder spb = new SpannableStringBuilder();
        spb.append(getString(previous));
        SpannableString spannableString = new SpannableString(days);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(2131099717));
        spannableString.setSpan(colorSpan, 0, days.length(), 0);
        spb.append(spannableString);
        spb.append(getString(tail));
        return spb;
    }

    /**
     * The count comes first, unstyled, then a coloured resource string, then a plain one. The
     * coloured string is loaded twice, once for the text and once for its length, and both loads
     * read the same resource, so the span covers exactly that text.
     */
    private SpannableStringBuilder buildRestartText(int restartApps) {
        SpannableStringBuilder spb = new SpannableStringBuilder();
        spb.append(String.valueOf(restartApps));
        SpannableString spannableString = new SpannableString(getString(2131689564));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(2131099819));
        spannableString.setSpan(colorSpan, 0, getString(2131689564).length(), 0);
        spb.append(spannableString);
        String postfix = getString(2131689563);
        spb.append(postfix);
        return spb;
    }

    private SpannableStringBuilder buildBoostText() {
        TextAppearanceSpan tailSpan = new TextAppearanceSpan(this, 2131755257);
        TextAppearanceSpan numberSpan = new TextAppearanceSpan(this, 2131755256);

        SpannableStringBuilder spb = new SpannableStringBuilder();
        int start = spb.length();

        // Reads the latest snapshot from the provider started in onCreate. The percentage passed
        // to the format string comes from FormatUtils.usagePercent.
        ActivityManager.MemoryInfo memoryInfo = AppKiller.MemoryInfoProvider.getMemoryInfo();

        String memoryText = getResources().getString(2131689780,FormatUtils.usagePercent(memoryInfo));
        spb.append(memoryText);
        spb.setSpan(numberSpan, start, spb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        start = spb.length();
        spb.append(getResources().getString(2131689770));
        spb.setSpan(tailSpan, start, spb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spb;
    }

    /**
     * Renders the memory-usage circle that updatePersistentNotification places on the boost
     * button.
     */
    private Bitmap createCoolerBitmap() {
        if (coolerView == null) {
            coolerView = new CircleView(this);
            // Raw 80s used as measure specs have zero mode bits, so each side is measured as
            // unspecified with size 80. A radius of 40 is half of that side.
            coolerView.measure(80, 80);
            coolerView.layout(0, 0, 80,80);
            coolerView.setRadius(40);
        }

        memoryInfo = AppKiller.MemoryInfoProvider.getMemoryInfo();

        // With no snapshot, the circle is drawn at 0 percent.
        int usagePercent = 0;
        if (memoryInfo != null) {
            usagePercent = FormatUtils.usagePercent(memoryInfo);
        }
        if (coolerView != null) {
            // The drawing cache belongs to the view. It is copied before the cache is turned off
            // and recycled, and only the copy is returned for the RemoteViews.
            coolerView.setDrawingCacheEnabled(true);
            coolerView.setProgress(usagePercent);
            Bitmap bitmap = coolerView.getDrawingCache();
            Bitmap ret = bitmap.copy(bitmap.getConfig(), false);
            coolerView.setDrawingCacheEnabled(false);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return ret;
        }
        return null;
    }

    private void updatePersistentNotification() {
        // With the notification bar disabled, Android O and later still enter the foreground with
        // a bare notification, which needs the channel and an icon, and any exception from that
        // call is dropped. Below O nothing is posted.
        if (!appSettings.isNotificationBarEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    startForeground(4130, new NotificationCompat.Builder(this, "Setting").setSmallIcon(2131558534).build());
                } catch (Exception ignored) {}
            }
            return;
        }
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Five click targets get request codes 5 to 9, and none of them clashes with the prompt
        // codes 0 to 4, so the extras of each PendingIntent stay separate.
        persistentViews = new RemoteViews(getPackageName(), 2131427510);
        Intent cleanClickIntent = new Intent(this, HMActivity.class);
        cleanClickIntent.putExtra("intent_goto", "Clean");
        cleanClickIntent.putExtra("entry_point", "Notification");
        cleanClickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent cleanClickPie = PendingIntent.getActivity(this, 5, cleanClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        persistentViews.setOnClickPendingIntent(R.id.f_junk, cleanClickPie);
        Intent boostClickIntent = new Intent(this, HMActivity.class);
        boostClickIntent.putExtra("intent_goto", "Boost");
        boostClickIntent.putExtra("entry_point", "Notification");
        boostClickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent boostClickPie = PendingIntent.getActivity(this, 6, boostClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // When no bitmap comes back, the boost button keeps whatever image the layout gives it.
        Bitmap bitmap = createCoolerBitmap();
        if (bitmap != null) {
            persistentViews.setImageViewBitmap(R.id.f_boost, bitmap);
        }
        persistentViews.setOnClickPendingIntent(R.id.f_boost, boostClickPie);
        Intent coolerClickIntent = new Intent(this, HMActivity.class);
        coolerClickIntent.putExtra("intent_goto", "Cooler");
        coolerClickIntent.putExtra("entry_point", "Notification");
        coolerClickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent coolerClickPie = PendingIntent.getActivity(this, 7, coolerClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        persistentViews.setOnClickPendingIntent(R.id.f_cooler, coolerClickPie);
        Intent settingClickIntent = new Intent(this, HMActivity.class);
        settingClickIntent.putExtra("intent_goto", "Setting");
        settingClickIntent.putExtra("entry_point", "Notification");
        settingClickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent settingClickPie = PendingIntent.getActivity(this, 8, settingClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        persistentViews.setOnClickPendingIntent(R.id.setting, settingClickPie);
        persistentBuilder = new NotificationCompat.Builder(this, "Setting");
        // The tap on the notification body carries no extras, so it opens the activity without
        // naming a screen.
        Intent resultIntent = new Intent(this, HMActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 9, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        persistentBuilder.setContentIntent(resultPendingIntent);
        persistentBuilder.setSmallIcon((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? 2131558534 : 2131558475);
        persistentBuilder.setAutoCancel(false)
                .setSound(null)
                .setVibrate(new long[]{0})
                .setOnlyAlertOnce(true);
        persistentBuilder.setContent(persistentViews);
        // Ongoing, together with setAutoCancel(false), keeps the notification from being swiped
        // away or removed by a tap.
        persistentBuilder.setOngoing(true);
        persistentBuilder.setOnlyAlertOnce(true);
        persistentBuilder.setPriority(Notification.PRIORITY_MAX);
        persistentBuilder.setVisibility(Notification.VISIBILITY_SECRET);
        persistentNotification = persistentBuilder.build();
        // The session temperature is in Celsius and is compared straight with the threshold below.
        float currentCpuTemp = AppSession.getInstance().getCpuTemperature();
        loadCpuCoolerThreshold();

        // Highlight the cooler icon only if the last cooling was over 30 minutes ago and the CPU is hot
        if ((System.currentTimeMillis() - appSettings.getLastCoolTime()) > 30 * DateUtils.MINUTE_IN_MILLIS && currentCpuTemp > cpuCoolerThreshold) {
            persistentViews.setImageViewResource(R.id.f_cooler, 2131558451);
        } else {
            persistentViews.setImageViewResource(R.id.f_cooler, 2131558450);
        }
        // Uses the same id 4130 as the bare notification above, so turning the bar on replaces the
        // bare notification rather than adding a second one.
        if (appSettings.isNotificationBarEnabled()) {
            startForeground(4130, persistentNotification);
        }
    }

    /**
     * Battery low, battery okay and unit changes only rebuild the notification, which refreshes
     * the memory circle, the cooler icon and the channel contents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryLowEvent e) {
        Log.d(TAG, "onEvent batteryLow");
        updatePersistentNotification();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryOkayEvent e) {
        Log.d(TAG, "onEvent batteryOkay");
        updatePersistentNotification();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TempUnitChangedEvent e) {
        Log.d(TAG, "onEvent TempUnitChangeEvent");
        updatePersistentNotification();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryCancelEvent e) {
        Log.d(TAG, "onEvent batteryCancel");
        // Rebuilds the notification, which may never have been built while the bar was off.
        // stopForeground(true) also removes that notification.
        appSettings = new AppSettings(getApplicationContext());
        if (appSettings.isNotificationBarEnabled()) {
            updatePersistentNotification();
        } else {
            stopForeground(true);
        }
    }

    // Reads the CPU temperature threshold from remote config, falling back to 50
    private void loadCpuCoolerThreshold() {
        // The remote value is queried only while the field is 0 and is cut to an int, so 48.9
        // becomes 48. A remote value below 1 falls back to 50. Once any value is set it stays for
        // the life of the service, so a config container that is not ready at the first call
        // leaves 50 in place.
        if (cpuCoolerThreshold == 0) {
            ContainerHolder containerHolder = ConfContainerHolderSingleton.getContainerHolder();
            Container container = null;
            if (containerHolder != null) {
                container = containerHolder.getContainer();
            }
            if (container != null) {
                cpuCoolerThreshold = (int) container.getDouble("cpu_cooler_condition");
            }
        }
        if (cpuCoolerThreshold == 0) {
            cpuCoolerThreshold = 50;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CpuTemperatureEvent e) {
        // The notification is rebuilt from the session temperature, but the window decision below
        // uses the temperature carried by the event.
        updatePersistentNotification();
        AppSettings appSettings = new AppSettings(this);
        appSettings.getLastCoolTime();
        appSettings.getSwitchTime();

        loadCpuCoolerThreshold();

        if (coolerController != null && coolerController.isShowing()) {
            // This is a three-way outcome. More than 30 minutes since the last cool with a
            // temperature above the threshold turns detail mode on. Less than 30 minutes turns it
            // off. More than 30 minutes while not hot, or exactly 30 minutes, leaves the mode
            // unchanged.
            if ((System.currentTimeMillis() - appSettings.getLastCoolTime()) > 30 * DateUtils.MINUTE_IN_MILLIS && e.temperature > cpuCoolerThreshold) {
                coolerController.setDetailMode(true);
            } else if ((System.currentTimeMillis() - appSettings.getLastCoolTime()) < 30 * DateUtils.MINUTE_IN_MILLIS) {
                coolerController.setDetailMode(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EmptyHolder emptyHolder) {
        Logger.log(TAG, "TagManagerInit" + emptyHolder);
        checkFloatingTag();
    }

    // Shows or hides the floating window depending on the foreground app, then reschedules itself
    private void refreshCoolerState() {
        checkFloatingTag();
        // The name is empty when the foreground activity is unknown, and an empty name never
        // triggers showing or the home-only hide below.
        String topClass = getTopActivityName(this,activityManager);

        // && binds tighter than ||, so the window is shown when it is hidden, suppressCheck is
        // off, and either home-only mode is off or the top class name contains "launcher".
        if (coolerController != null && !coolerController.isShowing() &&
                !suppressCheck && (appSettings.isFloatingOnlyHomeEnabled() &&
                (!TextUtils.isEmpty(topClass) && topClass.contains("launcher"))
                || (!appSettings.isFloatingOnlyHomeEnabled()))) {
            coolerController.show();
        } else if (coolerController != null && coolerController.isShowing() &&
                (suppressCheck || !appSettings.isFloatingWindowEnabled())) {
            // Also hides the window once the floating window setting is switched off.
            coolerController.hide();
        } else if (coolerController != null && coolerController.isShowing() &&
                appSettings.isFloatingOnlyHomeEnabled() && !TextUtils.isEmpty(topClass) && !topClass.contains("launcher")) {
            // In home-only mode, a known foreground activity that is not a launcher hides the
            // window. An empty name leaves it unchanged.
            coolerController.hide();
        }

        // Removing a pending message first keeps at most one refresh queued, so the call from
        // onCreate and the calls from the handler never start two parallel loops.
        if (refreshHandler != null) {
            if (refreshHandler.hasMessages(1)) {
                refreshHandler.removeMessages(1);
            }
            refreshHandler.sendEmptyMessageDelayed(1, refreshDelayMs);
        }
    }

    /**
     * Created when the service object is constructed, so it exists before onCreate first calls
     * refreshCoolerState. Message 1 is the only one it acts on, and it runs the refresh on the
     * main thread.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                refreshCoolerState();
            }
        }
    };

    public String getTopActivityName(Context context, ActivityManager am) {
        // Before Lollipop, the top task of the running-task list supplies the class name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (taskInfo != null && !taskInfo.isEmpty()) {
                Logger.log(TAG, "class:" + taskInfo.get(0).topActivity.getClassName());
                return taskInfo.get(0).topActivity.getClassName();
            }
        } else {
            // From Lollipop on, events from the last 10 seconds are scanned, and the last
            // foreground move wins. For moves to A at 8 s ago and then to B at 3 s ago, B is
            // returned. Without usage access or any recent foreground move, "" is returned.
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            if (usageStatsManager != null) {
                long ts = System.currentTimeMillis();
                long start = ts - 10000;
                String topClassName = "";
                UsageEvents.Event event = new UsageEvents.Event();
                UsageEvents usageEvents = usageStatsManager.queryEvents(start, ts);
                while (usageEvents.hasNextEvent()) {
                    usageEvents.getNextEvent(event);
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        topClassName = event.getClassName();
                    }
                }
                if (!TextUtils.isEmpty(topClassName)) {
                    return topClassName;
                }
            }
        }
        return "";
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service runs only through start requests.
        return null;
    }

    /**
     * Used for the action strings handled in onStartCommand. As in start, any failure to start is
     * dropped.
     */
    public static void startWithAction(Context context, String action) {
        Intent serviceIntent = new Intent(context,StayService.class);
        serviceIntent.setAction(action);
        try {
            context.startService(serviceIntent);
        } catch (Exception e) {
        }
    }
}
