/*
 * Wraps PackageManager lookups so that an unknown package name gives false or null instead of
 * NameNotFoundException.
 */
package com.pribeno.optimizer.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageUtils {
    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the label the user sees for an installed package; for a name that is not found it
     * prints the stack trace and returns null.
     */
    public static String getAppLabel(String packageName, PackageManager packageManager) {
        try {
            ApplicationInfo info = packageManager.getPackageInfo(packageName, 0).applicationInfo;
            return packageManager.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
