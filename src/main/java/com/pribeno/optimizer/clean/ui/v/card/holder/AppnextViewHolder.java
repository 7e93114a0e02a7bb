/*
 * Holds the views of an Appnext native ad row and binds the ad to them. The constructor finds the
 * NativeAdView container, the media view and the text and image views once by id. bindAd then
 * tells the ad where to draw its privacy icon and which views take clicks.
 */
package com.pribeno.optimizer.clean.ui.v.card.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnext.nativeads.MediaView;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdView;
import com.pribeno.optimizer.R;

import java.util.ArrayList;

/**
 * An Appnext native ad card.
 */
public class AppnextViewHolder extends RecyclerView.ViewHolder {
	public NativeAdView adView;
	public ImageView iconView;
	public TextView titleView;
	public MediaView mediaView;
	public ImageView coverView;
	public TextView ratingView;
	public TextView bodyView;
	public TextView ctaView;

	public AppnextViewHolder(View itemView) {
		super(itemView);
		adView = itemView.findViewById(R.id.ad_native_view);
		iconView = itemView.findViewById(R.id.icon);
		titleView = itemView.findViewById(R.id.title);
		mediaView = itemView.findViewById(R.id.media_view);
		coverView = itemView.findViewById(R.id.image);
		ratingView = itemView.findViewById(R.id.rating);
		bodyView = itemView.findViewById(R.id.description);
		ctaView = itemView.findViewById(R.id.call_to_action);
	}

	/**
	 * Puts the privacy icon at the given corner and makes the title, icon, body and button open
	 * the ad.
	 */
	public void bindAd(NativeAd nativeAd, int position) {
		// This is set before the clickable views are registered, and position goes to the SDK
		// unchanged.
		nativeAd.setPrivacyPolicyPosition(position);
		// The cover, media, rating and adView itself are left out of this list.
		ArrayList<View> clickableViews = new ArrayList<>();
		clickableViews.add(titleView);
		clickableViews.add(iconView);
		clickableViews.add(bodyView);
		clickableViews.add(ctaView);
		nativeAd.registerClickableViews(clickableViews);
	}
}
