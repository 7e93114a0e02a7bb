/*
 * Builds the install and uninstall result dialogs from one AppDialog class. create packs the title
 * id, message id and app name into the fragment's arguments. AppDialog reads them back in
 * onCreateDialog, so a dialog recreated by the framework shows the same text. Dismissing the
 * dialog finishes the host activity.
 */
package com.pribeno.optimizer.app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.pribeno.optimizer.R;

/**
 * The dialog shown after an app is installed. It closes its host activity when dismissed.
 */
public class InstallDialogFactory {

    public static DialogFragment newInstance(String appName) {
        return create(R.string.dialog_install_title, R.string.dialog_install_message, appName);
    }

    /**
     * Package-private so UninstallDialogFactory can reuse it with its own string ids.
     */
    static DialogFragment create(int title, int message, String appName) {
        AppDialog dialog = new AppDialog();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        args.putString("app_name", appName);
        dialog.setArguments(args);
        return dialog;
    }

    public static class AppDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The framework keeps these arguments across recreation, which is why the values
            // travel here and not in fields.
            Bundle args = getArguments();
            return new AlertDialog.Builder(getActivity())
                    .setTitle(args.getInt("title"))
                    .setMessage(getString(args.getInt("message"), args.getString("app_name")))
                    .setPositiveButton(R.string.ok, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // getActivity() is null once the fragment is detached, so in that case the finish is
            // skipped.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
