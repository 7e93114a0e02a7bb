/*
 * Asks the user to confirm switching auto boost off. The positive button writes the setting
 * through AppSettings and then reports the event. Cancel has a null listener, so it only dismisses
 * and leaves the setting as it was.
 */
package com.pribeno.optimizer.app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.analytics.StatisticManager;

/**
 * Asks to turn auto boost off, from the overflow menu of the auto-boost screens.
 */
public class DisableDialog extends DialogFragment {

    public static DisableDialog newInstance() {
        return new DisableDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.disable_auto_boost_title)
                .setMessage(R.string.disable_auto_boost_message)
                .setPositiveButton(R.string.disable_auto_boost, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getActivity() is read when the click happens, while the dialog's
                        // fragment is attached; that activity serves as the Context for both the
                        // settings write and the report.
                        new AppSettings(getActivity()).setAutoBoostEnabled(false);
                        // The report carries "DisableDialog" as the place where the switch was
                        // made.
                        StatisticManager.reportDisableAutoBoost(getActivity(), "DisableDialog");
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
