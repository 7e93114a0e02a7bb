/*
 * Holds the views of the network card, found once by id in the constructor. A helper tints the
 * inner card_view from a colour resource id.
 */
package com.pribeno.optimizer.clean.ui.v.card.holder;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribeno.optimizer.R;

/**
 * The network card: network name and detail, with an action label.
 */
public class NetInfoViewHolder extends RecyclerView.ViewHolder {
	public View cardView;
	public ImageView iconView;
	public TextView titleView;
	public TextView actionView;
	/**
	 * nameView and detailView come from net_name and net_detail, ids that no other card here looks
	 * up.
	 */
	public TextView nameView;
	public TextView detailView;

	public NetInfoViewHolder(View itemView) {
		super(itemView);
		cardView = itemView.findViewById(R.id.card_view);
		iconView = itemView.findViewById(R.id.card_icon);
		titleView = itemView.findViewById(R.id.card_title);
		actionView = itemView.findViewById(R.id.card_action);
		nameView = itemView.findViewById(R.id.net_name);
		detailView = itemView.findViewById(R.id.net_detail);
	}

	public void setCardBackground(int colorRes) {
		cardView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), colorRes));
	}
}
