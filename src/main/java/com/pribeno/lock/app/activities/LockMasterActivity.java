/*
 * Screen with two states, keyed on LockPrefs.isLockEnabled. With no password stored it shows only
 * the password form. Once a password is stored, from this form or an earlier visit, showApps hides
 * the form and fills app_list with one checkbox per lockable app. Each checkbox reads and writes
 * its locked state through LockManager, which saves it to LockPrefs at once.
 */
package com.pribeno.lock.app.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pribeno.lock.app.prefs.LockPrefs;
import com.pribeno.lock.data.apps.manager.LockManager;
import com.pribeno.optimizer.R;

/**
 * The app lock's main screen: sets the password the first time, then lists the lockable apps with
 * whether each is locked.
 */
public class LockMasterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_master);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_lock);

        final EditText passwordEdit = findViewById(R.id.et_password);
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = passwordEdit.getText().toString();
                // Empty input is ignored: nothing is stored and the form stays.
                if (!TextUtils.isEmpty(password)) {
                    // setPassword also clears the first-lock flag, so the next onCreate goes
                    // straight to the list.
                    LockPrefs.getInstance().setPassword(password);
                    showApps();
                }
            }
        });
        // A password saved before skips the form at once.
        if (LockPrefs.getInstance().isLockEnabled()) {
            showApps();
        }
    }

    private void showApps() {
        findViewById(R.id.password_layout).setVisibility(View.GONE);
        LinearLayout appList = findViewById(R.id.app_list);
        // Clears earlier rows so that a second call rebuilds the list instead of adding to it.
        appList.removeAllViews();
        final LockManager lockManager = LockManager.getInstance(this);
        // Reloads the launcher apps on every call, so apps installed since the last visit appear.
        lockManager.loadLockableApps();
        PackageManager pm = getPackageManager();
        for (final String packageName : lockManager.getLockableApps()) {
            CheckBox row = new CheckBox(this);
            try {
                row.setText(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)));
            } catch (PackageManager.NameNotFoundException e) {
                row.setText(packageName);
            }
            // The state is set before the listener is attached, so filling the row does not write
            // back to LockManager.
            row.setChecked(lockManager.isLocked(packageName));
            row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // Each toggle rewrites the whole stored set at once; there is no save step.
                    lockManager.setLocked(packageName, checked);
                }
            });
            appList.addView(row);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen like back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
