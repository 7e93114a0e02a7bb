/*
 * Treats any file whose name ends in .apk, in any letter case, as junk, and shows the package's
 * own icon read from the archive when the system can parse it, otherwise the generic junk icon.
 */
package com.pribeno.optimizer.app.mod.jk.type;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * An APK file left on the storage, e.g. a download that was installed already.
 */
public class ApkJunkInfo extends BaseJunkInfo {

    public ApkJunkInfo(File apk) {
        super(apk);
    }

    public static boolean matches(File file) {
        return file.getName().toLowerCase().endsWith(".apk");
    }

    /** The APK's own icon when it can be read. */
    @Override
    protected Drawable getIcon(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
        if (info != null && info.applicationInfo != null) {
            // Pointing both source paths at the file lets loadIcon read the icon from the archive,
            // which is not installed.
            info.applicationInfo.sourceDir = file.getPath();
            info.applicationInfo.publicSourceDir = file.getPath();
            return info.applicationInfo.loadIcon(pm);
        }
        return super.getIcon(context);
    }
}
