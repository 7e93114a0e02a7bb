/*
 * Holds the views of the home dashboard row, found once by id in the constructor. gaugeView and
 * scanDots are the app's own widget types, and no binding logic lives here.
 */
package com.pribeno.optimizer.clean.ui.v.card.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.ui.v.widgets.GaugeView;
import com.pribeno.optimizer.app.ui.v.widgets.ScanDots;

/**
 * The home dashboard: memory gauge and status, temperature, the clean / boost / cooler tiles and
 * the two action buttons.
 */
public class SpaceViewHolder extends RecyclerView.ViewHolder {
	public GaugeView gaugeView;
	public TextView percentText;
	public TextView memoryText;
	public TextView statusText;
	public TextView temperatureText;
	public ScanDots scanDots;
	/**
	 * Kept as plain View fields, so a caller can animate them or attach listeners without a cast.
	 */
	public View zoomInView;
	public View zoomOutView;
	/**
	 * The three tiles are plain Views, so click handling is attached by whoever binds this holder.
	 */
	public View cleanCard;
	public View boostCard;
	public View coolerCard;
	/**
	 * These are found under the ids fb_a_m and fb_b_m; only their View type is known here.
	 */
	public View actionButtonOne;
	public View actionButtonTwo;

	public SpaceViewHolder(View itemView) {
		super(itemView);
		gaugeView = itemView.findViewById(R.id.gauge_view);
		percentText = itemView.findViewById(R.id.percent_text);
		memoryText = itemView.findViewById(R.id.memory_text);
		statusText = itemView.findViewById(R.id.status_text);
		temperatureText = itemView.findViewById(R.id.temperature_text);
		scanDots = itemView.findViewById(R.id.scan_dots);
		zoomInView = itemView.findViewById(R.id.zoom_in_view);
		zoomOutView = itemView.findViewById(R.id.zoom_out_view);
		cleanCard = itemView.findViewById(R.id.clean_card);
		boostCard = itemView.findViewById(R.id.boost_card);
		coolerCard = itemView.findViewById(R.id.cooler_card);
		actionButtonOne = itemView.findViewById(R.id.fb_a_m);
		actionButtonTwo = itemView.findViewById(R.id.fb_b_m);
	}
}
