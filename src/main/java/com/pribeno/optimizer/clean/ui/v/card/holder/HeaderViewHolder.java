/*
 * Holds only the header_container group, found by id in the constructor; the holder adds no views
 * to it.
 */
package com.pribeno.optimizer.clean.ui.v.card.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pribeno.optimizer.R;

/**
 * The first row of a result list; the screen puts its own header view into the container.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
	public ViewGroup container;

	public HeaderViewHolder(View itemView) {
		super(itemView);
		container = itemView.findViewById(R.id.header_container);
	}
}
