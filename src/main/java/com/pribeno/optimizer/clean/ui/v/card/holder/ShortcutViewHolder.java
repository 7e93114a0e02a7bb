/*
 * Exposes only the ad_container group, found by id in the constructor; the caller adds a prepared
 * ad view to it.
 */
package com.pribeno.optimizer.clean.ui.v.card.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pribeno.optimizer.R;

/**
 * A card that hosts a ready-made ad view (admob/adx express or banner).
 */
public class ShortcutViewHolder extends RecyclerView.ViewHolder {
	public ViewGroup adContainer;

	public ShortcutViewHolder(View itemView) {
		super(itemView);
		adContainer = itemView.findViewById(R.id.ad_container);
	}
}
