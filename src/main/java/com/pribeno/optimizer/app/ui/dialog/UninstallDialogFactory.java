/*
 * Reuses InstallDialogFactory's AppDialog with the uninstall title and message, so it shows the
 * app name and finishes the host activity on dismiss in the same way.
 */
package com.pribeno.optimizer.app.ui.dialog;

import android.support.v4.app.DialogFragment;

import com.pribeno.optimizer.R;

/**
 * The dialog shown after an app is uninstalled. It closes its host activity when dismissed.
 */
public class UninstallDialogFactory {

    public static DialogFragment newInstance(String appName) {
        return InstallDialogFactory.create(R.string.dialog_uninstall_title, R.string.dialog_uninstall_message, appName);
    }
}
