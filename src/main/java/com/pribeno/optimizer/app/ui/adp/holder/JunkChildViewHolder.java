/*
 * Finds one junk item row's views once, when the holder is built. It gives its check box to the
 * checkable expandable list library as the row's Checkable, so the library's check state drives
 * the box.
 */
package com.pribeno.optimizer.app.ui.adp.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;

/**
 * A junk item's row: icon, name, size and check box.
 */
public class JunkChildViewHolder extends CheckableChildViewHolder {

    public View rootView;
    public TextView nameText;
    public TextView sizeText;
    public CheckBox checkBox;

    public JunkChildViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        // findViewById returns null rather than throwing when an id is missing from the layout, so
        // these fields can be null.
        nameText = itemView.findViewById(R.id.junk_name);
        sizeText = itemView.findViewById(R.id.junk_size);
        checkBox = itemView.findViewById(R.id.junk_check);
    }

    @Override
    public Checkable getCheckable() {
        // Returning the check box lets the library set and read this row's checked state through
        // it.
        return checkBox;
    }
}
