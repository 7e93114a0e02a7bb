// Stand-in for thoughtbot's expandable-recycler-view's GroupViewHolder (the group view holder the app
// extends):
// the adapter makes a tap on its row expand or collapse the group.
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * It lacks the expand and collapse hooks of thoughtbot's holder.
 */
public class GroupViewHolder extends RecyclerView.ViewHolder {

    public GroupViewHolder(View itemView) {
        super(itemView);
    }
}
