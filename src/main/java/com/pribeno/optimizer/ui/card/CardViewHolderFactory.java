/*
 * Maps an integer card view type to a holder class and a freshly inflated layout for the card
 * list. Several types share a holder and layout: 9, 11 and 12 all give a MemoryViewHolder, and
 * 100, 101, 103, 104, 105 and 107 all give a plain BaseCardViewHolder on one layout. Each layout
 * is inflated against the parent with attachToRoot false, which RecyclerView expects.
 */
package com.pribeno.optimizer.ui.card;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pribeno.optimizer.clean.ui.adp.holder.PromoCardViewHolder;
import com.pribeno.optimizer.clean.ui.adp.holder.WemobCardViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.AdmobUnifiedViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.AppLockViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.AppnextViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.BaseCardViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.HeaderViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.ListCardViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.MemoryViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.NetInfoViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.ShortcutViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.SpaceViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.TipViewHolder;

public class CardViewHolderFactory {
	
	// Picks the holder class and layout for a card view type; unknown types give null.
	public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int type) {
		// Inflating from the parent's context lets the parent's theme apply to every card layout.
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		
		if (type == -1) {
			return new HeaderViewHolder(inflater.inflate(2131427411, parent, false));
		}
		
		if (type == 2) {
			return new NetInfoViewHolder(inflater.inflate(2131427409, parent, false));
		}
		
		if (type == 0) {
			return new SpaceViewHolder(inflater.inflate(2131427556, parent, false));
		}
		
		if (type == 9
				|| type == 11
				|| type == 12) {
			return new MemoryViewHolder(inflater.inflate(2131427410, parent, false));
		}
		
		// Types 4 and 1004 share a layout, while type 3 uses a different one with the same holder
		// class.
		if (type == 4 || type == 1004) {
			return new ListCardViewHolder(inflater.inflate(2131427417, parent, false));
		}
		
		if (type == 3) {
			return new ListCardViewHolder(inflater.inflate(2131427419, parent, false));
		}
		
		if (type == 100) {
			return new BaseCardViewHolder(inflater.inflate(2131427407, parent, false));
		}
		
		if (type == 101) {
			return new BaseCardViewHolder(inflater.inflate(2131427407, parent, false));
		}
		
		if (type == 102) {
			// AppLockViewHolder and the PromoCardViewHolder for type 106 inflate the same layout.
			return new AppLockViewHolder(inflater.inflate(2131427408, parent, false));
		}
		
		if (type == 103) {
			return new BaseCardViewHolder(inflater.inflate(2131427407, parent, false));
		}
		
		if (type == 105) {
			return new BaseCardViewHolder(inflater.inflate(2131427407, parent, false));
		}
		
		if (type == 104) {
			return new BaseCardViewHolder(inflater.inflate(2131427407, parent, false));
		}
		
		if (type == 8 || type == 1008) {
			return new ShortcutViewHolder(inflater.inflate(2131427413, parent, false));
		}
		
		if (type == 15) {
			return new ListCardViewHolder(inflater.inflate(2131427414, parent, false));
		}
		
		if (type == 106) {
			return new PromoCardViewHolder(inflater.inflate(2131427408, parent, false));
		}
		
		// The tip card and the wemob ad card for types 18 and 19 inflate the same layout with
		// different holders.
		if (type == 10) {
			return new TipViewHolder(inflater.inflate(2131427412, parent, false));
		}
		
		if (type == 107) {
			return new BaseCardViewHolder(inflater.inflate(2131427407, parent, false));
		}
		
		if (type == 16 || type == 17) {
			return new AppnextViewHolder(inflater.inflate(2131427403, parent, false));
		}
		
		if (type == 25
				|| type == 26) {
			return new AdmobUnifiedViewHolder(inflater.inflate(2131427388, parent, false));
		}
		
		if (type == 18
				|| type == 19) {
			return new WemobCardViewHolder(inflater.inflate(2131427412, parent, false));
		}
		
		// Any type not listed here yields null, so callers must never pass other types or must
		// handle the null.
		return null;
	}
}
