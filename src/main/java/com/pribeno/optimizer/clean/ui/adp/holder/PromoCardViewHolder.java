/*
 * Adds nothing to BaseCardViewHolder; it only gives the promo card its own holder type.
 */
package com.pribeno.optimizer.clean.ui.adp.holder;

import android.view.View;

import com.pribeno.optimizer.clean.ui.v.card.holder.BaseCardViewHolder;

/**
 * The game promo card: a feature card whose description is built text (the game count).
 */
public class PromoCardViewHolder extends BaseCardViewHolder {

	public PromoCardViewHolder(View itemView) {
		super(itemView);
	}
}
