/*
 * Marks files whose name ends in .log, in any letter case, as junk of the log type.
 */
package com.pribeno.optimizer.app.mod.jk.type;

import java.io.File;

/**
 * A log file (.log) written by an app.
 */
public class LogJunkInfo extends BaseJunkInfo {

    public LogJunkInfo(File file) {
        super(file);
    }

    public static boolean matches(File file) {
        return file.getName().toLowerCase().endsWith(".log");
    }
}
