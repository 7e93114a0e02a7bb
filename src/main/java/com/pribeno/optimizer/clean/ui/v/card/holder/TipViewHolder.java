/*
 * Only wraps the inflated row so the adapter can show it; no views are looked up.
 */
package com.pribeno.optimizer.clean.ui.v.card.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A plain tip card; nothing in it is bound.
 */
public class TipViewHolder extends RecyclerView.ViewHolder {

	public TipViewHolder(View itemView) {
		super(itemView);
	}
}
