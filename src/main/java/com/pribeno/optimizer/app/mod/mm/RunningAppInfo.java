/*
 * Holds what a scan found about one running app. The constructor takes the package name from the
 * given ApplicationInfo, and callers set or read memorySize and selected directly. The icon is
 * fetched on first display and cached, so later binds reuse the same Drawable.
 */
package com.pribeno.optimizer.app.mod.mm;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * One app found running by a scan: its package, label, icon and the memory its processes hold.
 */
public class RunningAppInfo {

    public String packageName;
    public String appName;
    public Drawable icon;
    /**
     * Memory held by the app's processes (PSS), in kilobytes.
     */
    public int memorySize;
    /**
     * Scanned apps start selected, so a boost kills each of them unless it is unticked.
     */
    public boolean selected = true;

    /**
     * Kept so loadIcon can fetch the icon when it is first needed.
     */
    private ApplicationInfo appInfo;

    public RunningAppInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
        this.packageName = appInfo.packageName;
    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    /**
     * Shows the app's icon, loading it from the package manager the first time.
     */
    public void loadIcon(ImageView imageView) {
        // The icon field is public, so a caller may already have set it; in that case the package
        // manager is not asked.
        if (icon == null) {
            icon = appInfo.loadIcon(imageView.getContext().getPackageManager());
        }
        imageView.setImageDrawable(icon);
    }

    @Override
    public String toString() {
        // Gives, for example, "pkg(2048KB)", using memorySize as it stands.
        return packageName + "(" + memorySize + "KB)";
    }
}
