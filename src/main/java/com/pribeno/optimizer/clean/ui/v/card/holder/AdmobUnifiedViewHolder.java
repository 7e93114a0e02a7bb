/*
 * Holds the child views of an AdMob unified native ad row, including a star rating, found once by
 * id in the constructor. No binding logic lives here, so the caller fills the views and registers
 * them with the ad.
 */
package com.pribeno.optimizer.clean.ui.v.card.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.pribeno.optimizer.R;

/**
 * An AdMob unified native ad card; its root view is the UnifiedNativeAdView.
 */
public class AdmobUnifiedViewHolder extends RecyclerView.ViewHolder {
	public TextView headlineView;
	public TextView bodyView;
	public Button ctaView;
	public ImageView iconView;
	/**
	 * The only view this card has beyond those of AdmobSimpleViewHolder.
	 */
	public RatingBar ratingView;
	public MediaView mediaView;

	public AdmobUnifiedViewHolder(View itemView) {
		super(itemView);
		headlineView = itemView.findViewById(R.id.ad_headline);
		bodyView = itemView.findViewById(R.id.ad_body);
		ctaView = itemView.findViewById(R.id.ad_call_to_action);
		iconView = itemView.findViewById(R.id.ad_icon);
		ratingView = itemView.findViewById(R.id.ad_stars);
		mediaView = itemView.findViewById(R.id.ad_media);
	}
}
