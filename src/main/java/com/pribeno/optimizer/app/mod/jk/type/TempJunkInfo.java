/*
 * Marks files whose name ends in .tmp or .temp, in any letter case, as junk of the temporary type.
 */
package com.pribeno.optimizer.app.mod.jk.type;

import java.io.File;

/**
 * A temporary file (.tmp, .temp) left behind by an app.
 */
public class TempJunkInfo extends BaseJunkInfo {

    public TempJunkInfo(File file) {
        super(file);
    }

    public static boolean matches(File file) {
        String name = file.getName().toLowerCase();
        return name.endsWith(".tmp") || name.endsWith(".temp");
    }
}
