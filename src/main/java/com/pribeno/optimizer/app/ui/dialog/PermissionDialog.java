/*
 * Asks for usage access and does nothing else. newInstance stores the cancelable flag and the type
 * in the arguments so a recreated fragment keeps them. onCreateDialog applies the flag and picks
 * the message, Allow opens the system usage access screen, and Later only dismisses.
 */
package com.pribeno.optimizer.app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.pribeno.optimizer.R;

/**
 * Asks for usage access and opens its system settings page. The type picks the reason shown:
 * 1 app manager, 2 battery, otherwise the home screen's.
 */
public class PermissionDialog extends DialogFragment {

    public static PermissionDialog newInstance(boolean cancelable, int type) {
        PermissionDialog dialog = new PermissionDialog();
        Bundle args = new Bundle();
        args.putBoolean("cancelable", cancelable);
        args.putInt("type", type);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setCancelable is set on the fragment, so when it is false, back presses and taps outside
        // the dialog do not close it.
        setCancelable(getArguments().getBoolean("cancelable"));
        int type = getArguments().getInt("type");
        // For example, type 2 picks the battery text; 0 or any value other than 1 and 2 falls
        // through to the home text.
        int message = type == 1 ? R.string.permission_usage_app_manager
                : type == 2 ? R.string.permission_usage_battery : R.string.permission_usage_home;
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.permission_usage_title)
                .setMessage(message)
                .setPositiveButton(R.string.permission_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog does not check afterwards whether access was granted.
                        startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.permission_later, null)
                .create();
    }
}
