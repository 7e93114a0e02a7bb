/*
 * Finds the icon, name and checkbox once when the holder is created, so the adapter can rebind
 * rows without searching again. The fields are public for the adapter to fill.
 */
package com.pribeno.optimizer.clean.ui.adp.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribeno.optimizer.R;

/**
 * One battery-usage app in SelectableItemAdapter: icon, name and its checkbox.
 */
public class SelectableItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView iconView;
    public TextView nameView;
    public CheckBox checkBox;

    public SelectableItemViewHolder(View itemView) {
        super(itemView);
        // These ids must exist in the item layout; findViewById returns null for a missing one.
        iconView = itemView.findViewById(R.id.item_icon);
        nameView = itemView.findViewById(R.id.item_name);
        checkBox = itemView.findViewById(R.id.item_check);
    }
}
