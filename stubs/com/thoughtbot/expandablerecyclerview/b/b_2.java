// Stand-in for thoughtbot's expandable-recycler-view (obfuscated group view holder the app extends):
// the adapter makes a tap on its row expand or collapse the group.
package com.thoughtbot.expandablerecyclerview.b;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class b_2 extends RecyclerView.ViewHolder {

    public b_2(View itemView) {
        super(itemView);
    }
}
