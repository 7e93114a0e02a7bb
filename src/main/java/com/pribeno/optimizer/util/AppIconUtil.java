/*
 * Puts a launcher shortcut to this app on the home screen when the AppIconConfigure remote
 * settings allow it for this install. It first checks the config's switch, a version ceiling, and
 * the attribution and media source filters through AutoBoostUtil's helpers. It then broadcasts the
 * launcher's install-shortcut intent, built around the app's own launch intent.
 */
package com.pribeno.optimizer.util;

import android.content.Context;
import android.content.Intent;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.log.Logger;
import com.pribeno.utils.remoteconf.config.AppIconConfigure;

/**
 * The app's icon on the launcher, as the AppIconConfigure remote config asks for it.
 */
public class AppIconUtil {

    /**
     * Asks the launcher for a shortcut to the app when the config is on and this version and
     * install match it. "duplicate" false lets the launcher skip one that is already there, so
     * this may run on every start.
     */
    public static void addShortcut(Context context, String tag) {
        AppIconConfigure configure = AppIconConfigure.getCurrentConfigure();
        AppSettings settings = new AppSettings(context);
        // maxVersionCode -1 means no ceiling; a version above it, or an install whose attribution
        // status or media source is missing from a non-null filter, gets no shortcut.
        if (!configure.enable
                || (configure.maxVersionCode != -1 && AutoBoostUtil.versionCode(context) > configure.maxVersionCode)
                || !AutoBoostUtil.matches(configure.attributeFilter, settings.getAttributionStatus())
                || !AutoBoostUtil.matches(configure.mediaSourceFilter, settings.getMediaSource())) {
            return;
        }
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launchable activity the shortcut would have nothing to open, so nothing is
        // sent.
        if (launchIntent == null) {
            return;
        }
        // The tag only labels the log line, telling which caller asked.
        Logger.log("AppIconUtil", "addShortcut from " + tag);
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher));
        shortcut.putExtra("duplicate", false);
        context.sendBroadcast(shortcut);
    }
}
