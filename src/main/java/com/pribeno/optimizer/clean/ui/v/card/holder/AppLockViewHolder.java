/*
 * Reuses BaseCardViewHolder unchanged, so its content is set through the inherited setCardContent.
 */
package com.pribeno.optimizer.clean.ui.v.card.holder;

import android.view.View;

/**
 * The app lock card. Its layout is shared with the promo card.
 */
public class AppLockViewHolder extends BaseCardViewHolder {

	public AppLockViewHolder(View itemView) {
		super(itemView);
	}
}
