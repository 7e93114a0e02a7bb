/*
 * Wraps the row view of a Wemob native ad and hands its child views to the ad SDK. The constructor
 * looks up the six views once by id, so a recycled row needs no further lookups. bindAd then
 * registers the row and its clickable children with the ad; a layout missing one of these ids
 * leaves that field null.
 */
package com.pribeno.optimizer.clean.ui.adp.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.wemob.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * A Wemob native ad card: title, subtitle, body, call to action, cover and icon.
 */
public class WemobCardViewHolder extends RecyclerView.ViewHolder {
	public TextView titleView;
	public TextView subtitleView;
	public TextView bodyView;
	public TextView ctaView;
	public ImageView coverView;
	public ImageView iconView;

	public WemobCardViewHolder(View itemView) {
		super(itemView);
		titleView = itemView.findViewById(R.id.title);
		subtitleView = itemView.findViewById(R.id.subtitle);
		bodyView = itemView.findViewById(R.id.description);
		ctaView = itemView.findViewById(R.id.call_to_action);
		coverView = itemView.findViewById(R.id.image);
		iconView = itemView.findViewById(R.id.icon);
	}

	/**
	 * Makes the card's views open the ad. The position is the corner code of the ad's privacy
	 * icon, which this network draws itself.
	 */
	public void bindAd(NativeAd nativeAd, int position) {
		List<View> clickableViews = new ArrayList<>();
		clickableViews.add(titleView);
		clickableViews.add(coverView);
		clickableViews.add(iconView);
		clickableViews.add(bodyView);
		clickableViews.add(ctaView);
		// The whole row is passed as the container, and the list names the children that count as
		// ad clicks; the subtitle is not among them.
		nativeAd.registerViewForInteraction(itemView, clickableViews);
	}
}
