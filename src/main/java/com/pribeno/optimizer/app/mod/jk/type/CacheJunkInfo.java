/*
 * Represents one app's cache folder, named and shown with an icon by the installed app when the
 * package is found, and by the package name and generic icon when not. Cleaning deletes everything
 * inside but keeps the folder itself.
 */
package com.pribeno.optimizer.app.mod.jk.type;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * An app's cache folder. Cleaning empties it and keeps the folder.
 */
public class CacheJunkInfo extends BaseJunkInfo {

    private final String packageName;
    private CharSequence label;

    public CacheJunkInfo(File cacheDir, String packageName, PackageManager pm) {
        super(cacheDir);
        this.packageName = packageName;
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            label = pm.getApplicationLabel(info);
        } catch (PackageManager.NameNotFoundException e) {
            // When no installed app has this package, the package name itself is shown.
            label = packageName;
        }
    }

    @Override
    public CharSequence getName() {
        return label;
    }

    @Override
    protected Drawable getIcon(Context context) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return super.getIcon(context);
        }
    }

    /** Empties the folder and keeps it. */
    @Override
    protected void remove() {
        // Unlike the base remove, the folder itself stays; an unreadable folder lists as null and
        // nothing is removed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }
}
