/*
 * Shows an install or uninstall dialog fragment chosen by the "extra_dialog_type" extra, with the
 * "extra_app_name" extra passed to the matching factory. onCreate only reads the extras.
 */
package com.pribeno.optimizer.a.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.pribeno.optimizer.app.ui.dialog.InstallDialogFactory;
import com.pribeno.optimizer.app.ui.dialog.UninstallDialogFactory;

/**
 * Shows the install or uninstall dialog.
 */
public class CADActivity extends BActivity{
    String appName;
    String dialogType;
    DialogFragment dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent both fields stay null, so onResume shows nothing.
        if (intent != null) {
            dialogType = intent.getStringExtra("extra_dialog_type");
            appName = intent.getStringExtra("extra_app_name");
        }
    }

    /**
     * Shown from onResume, not onCreate; a return to this activity, or a recreated one, keeps the
     * dialog it still holds. An unknown type shows nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if ("dialog_type_install".equals(dialogType)) {
            showInstallDialog();
        } else if ("dialog_type_uninstall".equals(dialogType)) {
            showUninstallDialog();
        }
    }

    private void showInstallDialog(){
        if (isFinishing()){
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        // The tag lookup stops each resume from adding a second dialog while one is already
        // attached.
        if (fm.findFragmentByTag("dialog_install") != null) {
            return;
        }
        dialog = InstallDialogFactory.newInstance(appName);
        dialog.show(fm, "dialog_install");
    }

    /**
     * Same steps as showInstallDialog, using the uninstall factory and the "dialog_uninstall" tag.
     */
    private void showUninstallDialog(){
        if (isFinishing()){
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("dialog_uninstall") != null) {
            return;
        }
        dialog = UninstallDialogFactory.newInstance(appName);
        dialog.show(fm, "dialog_uninstall");
    }

}
