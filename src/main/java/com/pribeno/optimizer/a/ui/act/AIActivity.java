/*
 * Shows an about screen with a toolbar whose up arrow closes it, a fixed version label, and an
 * underlined, coloured privacy policy label that opens PIActivity when tapped.
 */
package com.pribeno.optimizer.a.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pribeno.optimizer.R;

public class AIActivity extends BActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.about_super_booster));

        TextView version = findViewById(R.id.tv_version);
        version.setText("1.3.9");

        TextView privacyPolicy = findViewById(R.id.tv_privacy_policy);
        // The label is wrapped in <u> tags and passed through Html.fromHtml so the TextView shows
        // it underlined, like a link.
        StringBuffer sb = new StringBuffer();
        sb.append("<u>").append(getResources().getString(R.string.privacy_policy)).append("</u>");
        privacyPolicy.setText(Html.fromHtml(sb.toString()));
        privacyPolicy.setTextColor(getResources().getColor(R.color.color_2959FF));
        privacyPolicy.setClickable(true);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that arrives while the activity is already finishing starts nothing.
                if (isFinishing()) {
                    return;
                }
                Intent intent = new Intent(AIActivity.this, PIActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        //respond to menu item selection
        if (id == android.R.id.home) {
            // The up arrow only finishes this activity, which returns to the screen below it in
            // the task. Returning true marks the item as handled.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
