/*
 * Holds the views of a gauge-style card, found once by id in the constructor. It offers one helper
 * that tints the inner card_view from a colour resource.
 */
package com.pribeno.optimizer.clean.ui.v.card.holder;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribeno.optimizer.R;

/**
 * A gauge card (memory, storage, temperature): title, value, progress bar, icon, description and
 * an action label.
 */
public class MemoryViewHolder extends RecyclerView.ViewHolder {
	/**
	 * This is the inner card view, not itemView, and setCardBackground colours only this child.
	 */
	public View cardView;
	public ProgressBar progressBar;
	public TextView titleView;
	public TextView valueView;
	public ImageView iconView;
	public TextView descriptionView;
	public TextView actionView;

	public MemoryViewHolder(View itemView) {
		super(itemView);
		cardView = itemView.findViewById(R.id.card_view);
		progressBar = itemView.findViewById(R.id.card_progress);
		titleView = itemView.findViewById(R.id.card_title);
		valueView = itemView.findViewById(R.id.card_value);
		iconView = itemView.findViewById(R.id.card_icon);
		descriptionView = itemView.findViewById(R.id.card_desc);
		actionView = itemView.findViewById(R.id.card_action);
	}

	/**
	 * colorRes must be a colour resource id resolved with the row's context; a raw colour value
	 * matches no resource and makes the lookup throw Resources.NotFoundException.
	 */
	public void setCardBackground(int colorRes) {
		cardView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), colorRes));
	}
}
