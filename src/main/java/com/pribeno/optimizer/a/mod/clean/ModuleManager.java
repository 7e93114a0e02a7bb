/*
 * Singleton with a main-looper Handler. After init it posts MSG_PROMPT every PROMPT_INTERVAL, and
 * each message runs sendPrompt and then schedules the next one. sendPrompt checks the remote
 * switch, starts a new running-app scan, and tries the four prompt kinds from nextPrompt onward.
 * It sends the first kind that is due through StayService and moves nextPrompt past it. dispatch
 * works apart from the schedule: it turns package install and removal broadcasts into a
 * CADActivity dialog and an AppSelectionManager update.
 */
package com.pribeno.optimizer.a.mod.clean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pribeno.optimizer.a.svc.StayService;
import com.pribeno.optimizer.a.ui.act.CADActivity;
import com.pribeno.optimizer.app.mod.AppSession;
import com.pribeno.optimizer.app.mod.mm.AppKiller;
import com.pribeno.optimizer.clean.mod.apps.AppSelectionManager;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.optimizer.util.FormatUtils;
import com.pribeno.optimizer.util.PackageUtils;
import com.pribeno.utils.log.Logger;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

/**
 * Schedules the prompt notifications of StayService: every two hours, when the remote config
 * allows notifications, one prompt whose condition holds is sent. The four prompts take turns.
 */
public class ModuleManager {
    private static final String TAG = "ModuleManager";

    /**
     * Two hours, i.e. 7,200,000 ms.
     */
    static final long PROMPT_INTERVAL = 2 * 60 * 60 * 1000L;
    private static final int MSG_PROMPT = 1;
    private static final int BOOST = 0;
    private static final int COOLER = 1;
    /**
     * The fourth kind, the restart prompt, is index 3 and is handled by the default branch of
     * sendIfDue.
     */
    private static final int JUNK = 2;
    /**
     * The same bands as the rest of the app: 80 % RAM is the danger colour, 50 ℃ the default of
     * the remote "cpu_cooler_condition", 30 minutes the cool-down after a cooling.
     */
    private static final int RAM_PERCENT = 80;
    private static final float HOT_TEMPERATURE = 50;
    private static final long COOL_DOWN = 30 * 60 * 1000L;
    private static final long JUNK_DAYS = 3;

    private static ModuleManager instance;

    /**
     * Set only in init, and messages start only from there, so sendPrompt always runs after it is
     * set.
     */
    private Context context;
    /**
     * Where the next round starts trying; it rotates so that one prompt that is always due cannot
     * crowd out the others.
     */
    private int nextPrompt = BOOST;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PROMPT) {
                sendPrompt();
                // Rescheduled even when prompts are disabled or none was due, so the chain keeps
                // running once started.
                sendEmptyMessageDelayed(MSG_PROMPT, PROMPT_INTERVAL);
            }
        }
    };

    public static synchronized ModuleManager getInstance() {
        if (instance == null) {
            instance = new ModuleManager();
        }
        return instance;
    }

    /**
     * Starts (or restarts) the prompt schedule; the first prompt is due one interval from now.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        // Dropping the pending message first keeps a single chain when init is called again.
        handler.removeMessages(MSG_PROMPT);
        handler.sendEmptyMessageDelayed(MSG_PROMPT, PROMPT_INTERVAL);
    }

    /**
     * The broadcasts that ConfigInfoReceiver forwards: an app installed or removed (not replaced)
     * opens the matching dialog in CADActivity and reaches the app manager's lists.
     */
    public void dispatch(Context context, Intent intent) {
        String action = intent.getAction();
        boolean added = Intent.ACTION_PACKAGE_ADDED.equals(action);
        // && binds before ||, so this returns for any other action and for any broadcast marked as
        // replacing, i.e. an update of an app already installed.
        if (!added && !Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        // For data such as "package:com.example", this takes "com.example".
        String packageName = intent.getData().getSchemeSpecificPart();
        // A removed app's label is mostly gone already; its package name stands in.
        String appName = PackageUtils.getAppLabel(packageName, context.getPackageManager());
        Intent dialog = new Intent(context, CADActivity.class);
        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialog.putExtra("extra_dialog_type", added ? "dialog_type_install" : "dialog_type_uninstall");
        dialog.putExtra("extra_app_name", appName != null ? appName : packageName);
        context.startActivity(dialog);
        // The app manager lists are updated after the dialog is started, in the same call.
        if (added) {
            AppSelectionManager.getInstance(context).notifyPackageAdded(packageName);
        } else {
            AppSelectionManager.getInstance(context).notifyPackageRemoved(packageName);
        }
    }

    private void sendPrompt() {
        if (!ConfContainerHolderSingleton.enableNotification()) {
            Logger.log(TAG, "prompts disabled by config");
            return;
        }
        // Rescans the running apps for the next round's restart prompt.
        AppKiller.MemoryInfoProvider.startQuery(null);
        // Tries each kind once, starting at nextPrompt; e.g. nextPrompt 1 with COOLER not due but
        // JUNK due sends JUNK and sets nextPrompt to 3. When none is due, nextPrompt stays as it
        // was.
        for (int i = 0; i < 4; i++) {
            int kind = (nextPrompt + i) % 4;
            if (sendIfDue(kind)) {
                nextPrompt = (kind + 1) % 4;
                return;
            }
        }
    }

    private boolean sendIfDue(int kind) {
        switch (kind) {
            case BOOST:
                ActivityManager.MemoryInfo memoryInfo = AppKiller.MemoryInfoProvider.getMemoryInfo();
                // The memory info is null until a scan has produced it, so no boost prompt is sent
                // before then; usage must reach at least 80 %.
                if (memoryInfo != null && FormatUtils.usagePercent(memoryInfo) >= RAM_PERCENT) {
                    StayService.startWithAction(context, "action_phone_boost_notify");
                    return true;
                }
                return false;
            case COOLER:
                long sinceCool = System.currentTimeMillis() - new AppSettings(context).getLastCoolTime();
                // Both must hold: the temperature strictly above 50 and more than 30 minutes since
                // the stored cool time.
                if (AppSession.getInstance().getCpuTemperature() > HOT_TEMPERATURE && sinceCool > COOL_DOWN) {
                    StayService.startWithAction(context, "action_cpu_cooler_notify");
                    return true;
                }
                return false;
            case JUNK:
                JunkStats.update(context);
                // update refreshes daysSinceClean first; e.g. exactly 3 whole days is enough.
                if (JunkStats.daysSinceClean >= JUNK_DAYS) {
                    StayService.startWithAction(context, "action_junk_clean_notify");
                    return true;
                }
                return false;
            default: // the apps of the last scan, running again in the background
                // Counts the apps from the last finished scan, not the one started in this round.
                int restarted = AppKiller.MemoryInfoProvider.getRunningApps().size();
                if (restarted > 0) {
                    Intent intent = new Intent(context, StayService.class);
                    intent.setAction("action_auto_restart_notify");
                    intent.putExtra("restart_num", restarted);
                    // startService can throw, e.g. when the app is in the background on newer
                    // Android; the error is only logged.
                    try {
                        context.startService(intent);
                    } catch (Exception e) {
                        Logger.log(TAG, "restart prompt: " + e);
                    }
                    // Counts as sent even if the start failed, so the rotation still moves on.
                    return true;
                }
                return false;
        }
    }
}
