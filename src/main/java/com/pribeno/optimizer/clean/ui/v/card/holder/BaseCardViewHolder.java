/*
 * Fills a feature card from resource ids. The int overload resolves the description resource to
 * text and delegates to the CharSequence overload, which sets the icon, its background colour, the
 * title, the description and the action label.
 */
package com.pribeno.optimizer.clean.ui.v.card.holder;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribeno.optimizer.R;

/**
 * A feature card: icon on a coloured panel, title, description and an action label.
 */
public class BaseCardViewHolder extends RecyclerView.ViewHolder {
	public ImageView iconView;
	public TextView titleView;
	public TextView descView;
	public TextView actionView;

	public BaseCardViewHolder(View itemView) {
		super(itemView);
		iconView = itemView.findViewById(R.id.card_icon);
		titleView = itemView.findViewById(R.id.card_title);
		descView = itemView.findViewById(R.id.card_desc);
		actionView = itemView.findViewById(R.id.card_action);
	}

	/**
	 * getText keeps any styling in the string resource, unlike getString.
	 */
	public void setCardContent(int iconRes, int colorRes, int titleRes, int descRes, int actionRes) {
		setCardContent(iconRes, colorRes, titleRes, itemView.getContext().getText(descRes), actionRes);
	}

	/**
	 * Takes the description as text so callers can pass built or formatted strings. colorRes is a
	 * colour resource id, not a colour value, and is resolved through ContextCompat before it
	 * paints the icon's background.
	 */
	public void setCardContent(int iconRes, int colorRes, int titleRes, CharSequence desc, int actionRes) {
		iconView.setImageResource(iconRes);
		iconView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), colorRes));
		titleView.setText(titleRes);
		descView.setText(desc);
		actionView.setText(actionRes);
	}
}
