/*
 * Finds a junk type header row's views once, when the holder is built. The fields are public so
 * the adapter can fill in the title, count, size and check state, while the expandable list
 * library's GroupViewHolder base provides the holder's group behaviour.
 */
package com.pribeno.optimizer.app.ui.adp.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

/**
 * A junk type's row: title, item count, total size and a check box for all its items.
 */
public class JunkGroupViewHolder extends GroupViewHolder {

    public TextView titleText;
    public TextView countText;
    public TextView sizeText;
    public CheckBox checkBox;

    public JunkGroupViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null rather than throwing when an id is missing from the layout.
        titleText = itemView.findViewById(R.id.junk_group_title);
        countText = itemView.findViewById(R.id.junk_group_count);
        sizeText = itemView.findViewById(R.id.junk_group_size);
        checkBox = itemView.findViewById(R.id.junk_group_check);
    }
}
