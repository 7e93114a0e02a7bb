/*
 * Gives each junk item a file, a size measured recursively when it is built, a checked flag and an
 * icon, with recursive size and delete helpers that subclasses reuse. Subclasses change the name,
 * the icon or what remove deletes, and clean reports the bytes actually gone.
 */
package com.pribeno.optimizer.app.mod.jk.type;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.pribeno.optimizer.R;

import java.io.File;

/**
 * One junk item found by a scan: a file or folder that the app may delete. It starts checked, so a
 * clean removes it unless it is unticked.
 */
public abstract class BaseJunkInfo {

    protected final File file;
    /**
     * Measured again after each clean, so it holds what is left rather than being set to 0.
     */
    protected long size;
    private boolean checked = true;

    protected BaseJunkInfo(File file) {
        this.file = file;
        this.size = sizeOf(file);
    }

    public CharSequence getName() {
        return file.getName();
    }

    /** Bytes. */
    public long getSize() {
        return size;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Shows this item's icon in its list row. */
    public void attachView(View view) {
        ImageView iconView = view.findViewById(R.id.junk_icon);
        iconView.setImageDrawable(getIcon(view.getContext()));
    }

    protected Drawable getIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_junk_file);
    }

    /** Deletes the item; returns the bytes freed. */
    public long clean() {
        long before = sizeOf(file);
        remove();
        // Measured again after removal, so files that could not be deleted stay in the size and
        // are not counted as freed: 10,000 bytes before and 2,000 left gives 8,000.
        size = sizeOf(file);
        return before - size;
    }

    protected void remove() {
        delete(file);
    }

    protected static long sizeOf(File file) {
        // An unreadable folder lists as null and adds 0.
        if (file.isDirectory()) {
            long total = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    total += sizeOf(child);
                }
            }
            return total;
        }
        return file.length();
    }

    protected static void delete(File file) {
        // Children go first because a folder that still holds files is not removed; for a plain
        // file listFiles returns null and only the file itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
