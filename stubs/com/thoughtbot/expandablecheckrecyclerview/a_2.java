// Stand-in for thoughtbot's expandable-check-recycler-view (obfuscated CheckableChildRecyclerViewAdapter
// the app extends): lists each group's row followed, while it is expanded, by its children's rows;
// a tap on a group row expands or collapses it and tells the listener.
package com.thoughtbot.expandablecheckrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public abstract class a_2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_CHILD = 1;
    private static final int TYPE_GROUP = 2;

    private final List<? extends ExpandableGroup> groups;
    private final boolean[] expanded;
    private com.thoughtbot.expandablerecyclerview.a.b_2 listener;

    public a_2(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    /** Sets the expand/collapse listener. */
    public void a(com.thoughtbot.expandablerecyclerview.a.b_2 listener) {
        this.listener = listener;
    }

    public abstract void a(com.thoughtbot.expandablecheckrecyclerview.b.a_2 holder, int flatPosition, CheckedExpandableGroup group, int childIndex);

    public abstract void a(com.thoughtbot.expandablerecyclerview.b.b_2 holder, int flatPosition, ExpandableGroup group);

    public abstract com.thoughtbot.expandablecheckrecyclerview.b.a_2 c(ViewGroup parent, int viewType);

    public abstract com.thoughtbot.expandablerecyclerview.b.b_2 d(ViewGroup parent, int viewType);

    /** A hook that subclasses may override; the stand-in itself never calls it. */
    public void a(int position, int payloadGroupIndex) {
    }

    /** {group index, child index or -1 for the group row} of a flat position. */
    private int[] unflatten(int flatPosition) {
        int position = flatPosition;
        for (int g = 0; g < groups.size(); g++) {
            if (position == 0) {
                return new int[]{g, -1};
            }
            position--;
            int shown = expanded[g] ? groups.get(g).d().size() : 0;
            if (position < shown) {
                return new int[]{g, position};
            }
            position -= shown;
        }
        throw new IndexOutOfBoundsException("position " + flatPosition);
    }

    @Override
    public int getItemCount() {
        int count = groups.size();
        for (int g = 0; g < groups.size(); g++) {
            if (expanded[g]) {
                count += groups.get(g).d().size();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return unflatten(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CHILD) {
            return c(parent, viewType);
        }
        final com.thoughtbot.expandablerecyclerview.b.b_2 holder = d(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    toggleGroup(unflatten(position)[0]);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = unflatten(position);
        ExpandableGroup group = groups.get(at[0]);
        if (at[1] < 0) {
            a((com.thoughtbot.expandablerecyclerview.b.b_2) holder, position, group);
        } else {
            a((com.thoughtbot.expandablecheckrecyclerview.b.a_2) holder, position, (CheckedExpandableGroup) group, at[1]);
        }
    }

    /**
     * Expands a collapsed group or collapses an expanded one. Every row is bound again, so the
     * positions the rows were bound with stay right.
     */
    private void toggleGroup(int groupIndex) {
        expanded[groupIndex] = !expanded[groupIndex];
        notifyDataSetChanged();
        if (listener != null) {
            if (expanded[groupIndex]) {
                listener.a(groups.get(groupIndex));
            } else {
                listener.b(groups.get(groupIndex));
            }
        }
    }
}
