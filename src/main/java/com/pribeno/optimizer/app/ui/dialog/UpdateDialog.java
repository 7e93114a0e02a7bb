/*
 * Shows the forced update prompt. Its one button reports the click and opens the store listing of
 * the package named by the current remote configuration. setCancelable(false), with no negative
 * button, leaves updating as the only way out of the dialog.
 */
package com.pribeno.optimizer.app.ui.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.pribeno.optimizer.R;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.remoteconf.config.ForceUpdateConfigure;

/**
 * Forced update: a dialog that cannot be cancelled and whose only button opens the store page of
 * the package named by the remote ForceUpdateConfigure.
 */
public class UpdateDialog extends DialogFragment {

    public static UpdateDialog newInstance() {
        return new UpdateDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and taps outside the dialog do not dismiss it, so it stays until the user
        // updates.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_message)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoUpdate(getActivity());
                    }
                })
                .create();
    }

    /**
     * Static and given the Context, so it uses only the activity that was current when the click
     * happened.
     */
    private static void gotoUpdate(Context context) {
        StatisticManager.reportGotoUpdate(context);
        ForceUpdateConfigure configure = ForceUpdateConfigure.getCurrentConfigure();
        // Built once and used for both URIs; the referrer's "=" is already URL-encoded as %3D, so
        // for example package p and utm u give ?id=p&referrer=utm_source%3Du.
        String query = "?id=" + configure.packageName + "&referrer=utm_source%3D" + configure.utm;
        try {
            // The market scheme needs a store app to handle it; without one, startActivity throws
            // ActivityNotFoundException and the web listing is opened instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details" + query)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details" + query)));
        }
    }
}
