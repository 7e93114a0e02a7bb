// Stand-in for thoughtbot's expandable-check-recycler-view's CheckableChildViewHolder (the child view
// holder the app extends): a tap on the child row acts as a tap on its check box.
package com.thoughtbot.expandablecheckrecyclerview.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Checkable;

public abstract class CheckableChildViewHolder extends RecyclerView.ViewHolder {

    public CheckableChildViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only clicks the Checkable view; thoughtbot's holder toggles it itself and
                // reports the change to the adapter.
                Checkable checkable = getCheckable();
                if (checkable instanceof View && v != checkable) {
                    ((View) checkable).performClick();
                }
            }
        });
    }

    public abstract Checkable getCheckable();
}
