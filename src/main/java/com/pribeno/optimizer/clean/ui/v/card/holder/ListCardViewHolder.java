/*
 * Holds the views of a Facebook native ad row and registers them with the ad. The constructor
 * finds all eight views once. bindNativeAd then chooses how much of the row reacts to taps, based
 * on the highCtr flag the caller passes in.
 */
package com.pribeno.optimizer.clean.ui.v.card.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.pribeno.optimizer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A Facebook native ad card: icon, media, AdChoices corner, title, subtitle, body, social context
 * and call to action.
 */
public class ListCardViewHolder extends RecyclerView.ViewHolder {
	public ImageView iconView;
	public MediaView mediaView;
	public ViewGroup adChoicesContainer;
	public TextView titleView;
	public TextView subtitleView;
	public TextView bodyView;
	public TextView socialContextView;
	public TextView callToActionView;

	public ListCardViewHolder(View itemView) {
		super(itemView);
		iconView = itemView.findViewById(R.id.icon);
		mediaView = itemView.findViewById(R.id.media_view);
		// Looked up here but not touched by bindNativeAd.
		adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);
		titleView = itemView.findViewById(R.id.title);
		subtitleView = itemView.findViewById(R.id.subtitle);
		bodyView = itemView.findViewById(R.id.description);
		socialContextView = itemView.findViewById(R.id.social_context);
		callToActionView = itemView.findViewById(R.id.call_to_action);
	}

	/**
	 * Registers the card for clicks: with a high CTR the title, icon, body and button open the
	 * ad, otherwise only the button does.
	 */
	public void bindNativeAd(NativeAd nativeAd, boolean highCtr) {
		if (highCtr) {
			List<View> clickableViews = new ArrayList<>();
			clickableViews.add(titleView);
			clickableViews.add(iconView);
			clickableViews.add(bodyView);
			clickableViews.add(callToActionView);
			// The row is registered as the ad view with an explicit click list; the media,
			// subtitle and social context views are not in it.
			nativeAd.registerViewForInteraction(itemView, clickableViews);
		} else {
			// The single-view overload makes the call-to-action view the only registered target.
			nativeAd.registerViewForInteraction(callToActionView);
		}
	}
}
