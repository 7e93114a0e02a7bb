/*
 * Password gate for the app lock. The button checks the typed text through LockPrefs. A match
 * closes the screen; any other "lock_from" value, or none, closes it without opening anything. A
 * miss keeps the screen open for another try.
 */
package com.pribeno.lock.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribeno.lock.app.prefs.LockPrefs;
import com.pribeno.optimizer.R;

/**
 * Asks for the app-lock password. Started from the lock main entry ("lock_from" =
 * "lock_from_lock_main_activity"), the right password opens the lock main screen; a wrong one is
 * refused.
 */
public class LockDeleteSelfPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_password);

        final EditText passwordEdit = findViewById(R.id.et_password);
        final TextView errorText = findViewById(R.id.tv_error);
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkPassword compares against the stored value, so while no password has been
                // stored every attempt is refused.
                if (LockPrefs.getInstance().checkPassword(passwordEdit.getText().toString())) {
                    if ("lock_from_lock_main_activity".equals(getIntent().getStringExtra("lock_from"))) {
                        startActivity(new Intent(LockDeleteSelfPasswordActivity.this, LockMasterActivity.class));
                    }
                    // Runs on every match, so the gate never stays in the back stack under
                    // LockMasterActivity.
                    finish();
                } else {
                    // The wrong text is cleared so the next try starts from an empty field; the
                    // error stays visible until the screen closes.
                    passwordEdit.setText("");
                    errorText.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
