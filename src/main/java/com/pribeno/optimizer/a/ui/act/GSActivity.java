/*
 * Shows the game center as a toolbar with up navigation over a vertical RecyclerView, whose
 * GameAdapter gets the game list GameModuleLoader holds when onCreate runs.
 */
package com.pribeno.optimizer.a.ui.act;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.pribeno.optimizer.app.mod.GameModuleLoader;
import com.pribeno.optimizer.ui.adapter.GameAdapter;
import com.pribeno.utils.ads.NativeModel;

import com.pribeno.optimizer.R;

/**
 * Game center: the promoted games that GameModuleLoader holds, in GameAdapter.
 */
public class GSActivity extends BActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_center);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.game_center);

        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the list object held now; loadGames assigns that field anew rather
        // than adding to it, so a later load does not reach this adapter.
        recycler.setAdapter(new GameAdapter(GameModuleLoader.getInstance().getGames(), this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the gameCenterNative slot when the screen goes away.
        NativeModel.release(this, NativeModel.gameCenterNative);
    }
}
